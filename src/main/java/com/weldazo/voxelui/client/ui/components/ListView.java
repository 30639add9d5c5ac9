/*
 * ListView turns a list of items into a vertically stacked, scrollable column of child nodes. Each
 * measure pulls the current list from a supplier and calls a template for every item to rebuild
 * the children. It then reports a fixed height taken from the configured viewport height rather
 * than from its content. Layout measures the children again at the final width, works out how far
 * the content can scroll and shifts every child up by the scroll offset. Rendering draws the
 * panel, then the children clipped to the viewport, then a scrollbar. Input is forwarded to the
 * children first; an unconsumed wheel event moves the offset and re-runs layout.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.Logger;

@ApiStatus(ApiStability.BETA)
/**
 * Vertical scrolling list with optional viewport background and simple scrollbar.
 */
public class ListView<T> extends UINode implements UiRenderContributor {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pixels moved per wheel notch. Only the sign of the wheel delta is used, so one event moves
     * exactly one step.
     */
    private static final int DEFAULT_SCROLL_STEP = 12;
    /**
     * The content area gives up SCROLLBAR_WIDTH + SCROLLBAR_GAP = 8 pixels, but only while the
     * content overflows.
     */
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLLBAR_GAP = 4;
    /**
     * Upper bound for the gap between the node's padding box and the viewport. viewportInset()
     * lowers it for small nodes.
     */
    private static final int VIEWPORT_INSET = 8;

    private final int gap;
    private final int viewportHeight;

    /**
     * Starts as an empty list, so there are no rows until items or a supplier is set.
     */
    private Supplier<? extends List<? extends T>> itemsSupplier = List::of;
    private BiFunction<? super T, Integer, ? extends UINode> itemTemplate = (item, index) -> new Spacer(0);
    /**
     * Rebuilt by syncChildren on every measure. getChildren and getLifecycleChildren hand out this
     * same list.
     */
    private final List<UINode> children = new ArrayList<>();

    /**
     * 0xFFFFFFFF means "unset": contributeRender treats it as no fill or no border, so opaque
     * white cannot be drawn through these fields.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int borderColor = 0xFFFFFFFF;
    private boolean hasBorder = false;
    /**
     * Kept within [0, maxScroll] by the clamps in measure and layout.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int scrollStep = DEFAULT_SCROLL_STEP;
    /**
     * These fields only limit logging: a size is logged when it changes, and each phase is logged
     * once per instance.
     */
    private int lastLoggedSize = Integer.MIN_VALUE;
    private boolean measureLogged = false;
    private boolean layoutLogged = false;
    private boolean renderLogged = false;

    /**
     * gap is clamped to at least 0 and viewportHeight to at least 1. The visible area is smaller
     * than viewportHeight by the inset. For example, 100 with no padding gives a measured height
     * of 100, but only 84 visible rows of pixels after the 8-pixel inset on each side.
     */
    public ListView(int gap, int viewportHeight) {
        this.gap = Math.max(0, gap);
        this.viewportHeight = Math.max(1, viewportHeight);
    }

    /**
     * The supplier returns this same list reference, so later changes to the list show up at the
     * next measure.
     */
    public ListView<T> items(List<? extends T> items) {
        Objects.requireNonNull(items, "items");
        this.itemsSupplier = () -> items;
        this.invalidateMeasure();
        return this;
    }

    public ListView<T> itemsSupplier(Supplier<? extends List<? extends T>> itemsSupplier) {
        this.itemsSupplier = Objects.requireNonNull(itemsSupplier, "itemsSupplier");
        this.invalidateMeasure();
        return this;
    }

    public ListView<T> itemTemplate(BiFunction<? super T, Integer, ? extends UINode> itemTemplate) {
        this.itemTemplate = Objects.requireNonNull(itemTemplate, "itemTemplate");
        this.invalidateMeasure();
        return this;
    }

    /**
     * Adapts a template that ignores the index to the two-argument form.
     */
    public ListView<T> itemTemplate(Function<? super T, ? extends UINode> itemTemplate) {
        Objects.requireNonNull(itemTemplate, "itemTemplate");
        this.itemTemplate = (item, index) -> itemTemplate.apply(item);
        this.invalidateMeasure();
        return this;
    }

    /**
     * Background and border only affect drawing, so there is no re-measure here.
     */
    public ListView<T> background(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ListView<T> border(int color) {
        this.borderColor = color;
        this.hasBorder = true;
        return this;
    }

    public ListView<T> scrollStep(int scrollStep) {
        this.scrollStep = Math.max(1, scrollStep);
        return this;
    }

    /**
     * These overrides only narrow the return type, so fluent chains keep the ListView<T> type.
     */
    @Override
    public ListView<T> margin(int all) {
        return super.margin(all);
    }

    @Override
    public ListView<T> margin(int vertical, int horizontal) {
        return super.margin(vertical, horizontal);
    }

    @Override
    public ListView<T> padding(int all) {
        return super.padding(all);
    }

    @Override
    public ListView<T> padding(int vertical, int horizontal) {
        return super.padding(vertical, horizontal);
    }

    @Override
    public ListView<T> minWidth(int min) {
        return super.minWidth(min);
    }

    @Override
    public ListView<T> minHeight(int min) {
        return super.minHeight(min);
    }

    @Override
    public ListView<T> maxWidth(int max) {
        return super.maxWidth(max);
    }

    @Override
    public ListView<T> maxHeight(int max) {
        return super.maxHeight(max);
    }

    @Override
    public ListView<T> visible(boolean v) {
        return super.visible(v);
    }

    /**
     * Returns the live list, which is replaced wholesale on the next measure.
     */
    public List<UINode> getChildren() {
        return children;
    }

    @Override
    public List<UINode> getLifecycleChildren() {
        return children;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    public int getGap() {
        return gap;
    }

    /**
     * Returns the configured value, not the inset-reduced height that is actually visible.
     */
    public int getViewportHeightValue() {
        return viewportHeight;
    }

    public int getScrollStep() {
        return scrollStep;
    }

    @Override
    public void measure(int availableWidth) {
        // Children are recreated from the template on every measure, so anything held by the old
        // nodes is not carried over.
        syncChildren();

        // Only margins and padding are removed here, not the inset or the scrollbar. For example,
        // availableWidth 200 with padding 4 on each side gives 192. The real content width is
        // applied again in layout.
        int contentWidth = Math.max(0, availableWidth - marginLeft - marginRight - paddingLeft - paddingRight);
        int totalHeight = 0;

        for (int i = 0; i < children.size(); i++) {
            UINode child = children.get(i);
            child.measure(contentWidth);
            if (i > 0) {
                totalHeight += gap;
            }
            totalHeight += child.getOuterHeight();
        }

        measuredWidth = Math.max(0, availableWidth - marginLeft - marginRight);
        // The height is fixed by viewportHeight and does not depend on the rows' total height.
        measuredHeight = viewportHeight + paddingTop + paddingBottom;
        measuredWidth = Math.max(measuredWidth, minWidth);
        measuredHeight = Math.max(measuredHeight, minHeight);

        // getViewportHeight() reads the height from the latest layout, not measuredHeight, so this
        // maxScroll is provisional until layout recomputes it.
        maxScroll = Math.max(0, totalHeight - getViewportHeight());
        scrollOffset = clamp(scrollOffset, 0, maxScroll);
        if (!measureLogged) {
            LOGGER.info("[VoxelUI] ListView measure availableWidth={}, contentWidth={}, children={}, totalHeight={}, measured={}x{}, maxScroll={}",
                    availableWidth, contentWidth, children.size(), totalHeight, measuredWidth, measuredHeight, maxScroll);
            for (int i = 0; i < Math.min(3, children.size()); i++) {
                UINode child = children.get(i);
                LOGGER.info("[VoxelUI] ListView measured child[{}]={} measured={}x{} outer={}x{}",
                        i,
                        child.getClass().getSimpleName(),
                        child.getMeasuredWidth(),
                        child.getMeasuredHeight(),
                        child.getOuterWidth(),
                        child.getOuterHeight());
            }
            measureLogged = true;
        }
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        // Delegates with stretchMainAxis set to false.
        this.layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        super.layout(x, y, width, availableHeight, stretchMainAxis);
        // Recomputed here because measure ran before this node's size was assigned. Rows are
        // measured again at the width they are laid out at, less the scrollbar when they
        // overflow, so rows whose height depends on width get their real height. Clamping keeps
        // the offset valid when content shrank.
        maxScroll = 0;
        // Setting maxScroll to 0 first is what makes getContentWidth() return the full viewport
        // width for this pass. The second pass below runs at the narrower width, for example 184
        // becomes 176.
        children.forEach(child -> child.measure(getContentWidth()));
        maxScroll = Math.max(0, totalContentHeight() - getViewportHeight());
        if (maxScroll > 0) {
            children.forEach(child -> child.measure(getContentWidth()));
            maxScroll = Math.max(0, totalContentHeight() - getViewportHeight());
        }
        scrollOffset = clamp(scrollOffset, 0, maxScroll);

        int viewportX = getViewportX();
        // Content starts above the viewport top by the offset. With viewportY 50 and an offset of
        // 30, the first row lands at y 20 and is later cut off by the scissor.
        int cursorY = getViewportY() - scrollOffset;
        int contentWidth = getContentWidth();

        for (UINode child : children) {
            // Each child receives its own outer height as its available height, so rows never
            // stretch.
            child.layout(viewportX, cursorY, contentWidth, child.getOuterHeight());
            cursorY += child.getOuterHeight() + gap;
        }
        if (!layoutLogged) {
            LOGGER.info("[VoxelUI] ListView layout at ({}, {}) size={}x{}, viewport={}x{}, contentWidth={}, children={}",
                    this.x, this.y, this.width, height, getViewportWidth(), getViewportHeight(), contentWidth, children.size());
            for (int i = 0; i < Math.min(3, children.size()); i++) {
                UINode child = children.get(i);
                LOGGER.info("[VoxelUI] ListView child[{}]={} pos=({}, {}) size={}x{} hovered={}",
                        i,
                        child.getClass().getSimpleName(),
                        child.getX(),
                        child.getY(),
                        child.getWidth(),
                        child.getHeight(),
                        child.isHovered(child.getX(), child.getY()));
            }
            layoutLogged = true;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden list draws nothing, neither the background nor the scrollbar.
        if (!visible) {
            return;
        }

        UiRenderService renderService = UiRenderService.getInstance();
        // The panel is drawn before the scissor is set, so it covers the whole node bounds,
        // padding included.
        contributeRender(renderService);

        int viewportX = getViewportX();
        int viewportY = getViewportY();
        int viewportWidth = getViewportWidth();
        int viewportHeight = getViewportHeight();
        int renderedChildren = 0;

        // The graphics scissor and the text clip are pushed together and popped in reverse order.
        // Both must stay balanced around the child loop.
        graphics.enableScissor(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        UiTextRenderService.getInstance().pushClip(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        for (UINode child : children) {
            // Rows entirely outside the viewport are skipped, which keeps the cost tied to the
            // visible rows.
            if (child.isVisible() && intersectsViewport(child, viewportX, viewportY, viewportWidth, viewportHeight)) {
                renderedChildren++;
                child.render(graphics, mouseX, mouseY, partialTick);
            }
        }
        UiTextRenderService.getInstance().popClip();
        graphics.disableScissor();
        if (!renderLogged) {
            LOGGER.info("[VoxelUI] ListView render viewport=({}, {}) {}x{}, children={}, rendered={}",
                    viewportX, viewportY, viewportWidth, viewportHeight, children.size(), renderedChildren);
            renderLogged = true;
        }

        // The scrollbar is drawn after the scissor is released, inside the strip that
        // getContentWidth reserves.
        renderScrollbar(renderService, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // An unset color becomes 0. A border only counts when border() was called with a color
        // other than the sentinel.
        int fillColor = backgroundColor == 0xFFFFFFFF ? 0 : this.resolveRenderFillColor(backgroundColor);
        int strokeColor = hasBorder && borderColor != 0xFFFFFFFF ? this.resolveRenderBorderColor(borderColor) : 0;
        int stroke = hasBorder && borderColor != 0xFFFFFFFF ? this.resolveRenderBorderThickness(1) : 0;
        // Nothing is drawn when the fill's alpha byte is zero and there is no stroke, for example
        // with an unset background and no border.
        if ((fillColor >>> 24) == 0 && stroke <= 0) {
            return;
        }

        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                this.resolveShaderVariant("default"),
                UiShapeType.fromStyle(this.resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                fillColor,
                strokeColor,
                stroke,
                this.resolveCornerStyle("rounded")
        ));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Clicks are tested only inside the viewport, so the scrolled-out parts of a row cannot be
        // clicked. The first hovered, visible child that consumes the click wins.
        if (!isPointInsideViewport(mouseX, mouseY)) {
            return false;
        }

        for (UINode child : children) {
            if (child.isVisible() && child.isHovered(mouseX, mouseY) && child.onClick(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Key events reach every child in order, whatever the mouse position, until one of them
        // consumes the event.
        for (UINode child : children) {
            if (child.onKeyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        for (UINode child : children) {
            if (child.onCharTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        // The coordinates are truncated to ints for the viewport and hover tests.
        if (!isPointInsideViewport((int) mouseX, (int) mouseY)) {
            return false;
        }

        if (delta == 0.0) {
            return false;
        }

        // Hovered children get the wheel first, so a nested scrollable consumes it before this
        // list moves.
        for (UINode child : children) {
            if (child.isVisible() && child.isHovered((int) mouseX, (int) mouseY) && child.onMouseScrolled(mouseX, mouseY, delta)) {
                return true;
            }
        }

        if (maxScroll <= 0) {
            return false;
        }

        // A positive delta scrolls toward the top. With offset 20, step 12 and maxScroll 25: delta
        // 1 gives 8, and delta -1 gives 32, which is clamped to 25.
        int nextOffset = clamp(scrollOffset - (int) Math.signum(delta) * scrollStep, 0, maxScroll);
        // At either end the event is left unconsumed, so an enclosing node can handle it.
        if (nextOffset == scrollOffset) {
            return false;
        }

        scrollOffset = nextOffset;
        // The outer box is rebuilt from the current bounds plus the margins, so the children move
        // by the new offset right away, without waiting for the parent to lay out again.
        layout(x - marginLeft, y - marginTop,
                width + marginLeft + marginRight,
                height + marginTop + marginBottom);
        return true;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag and release go to every child in order without a viewport check, so a drag that
        // leaves the viewport still reaches its row.
        for (UINode child : children) {
            if (child.onMouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        for (UINode child : children) {
            if (child.onMouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        for (UINode child : children) {
            child.tick();
        }
    }

    private void syncChildren() {
        // A null list or a null node from the template throws IllegalStateException, and the
        // children list may be left partly rebuilt.
        List<? extends T> items = itemsSupplier.get();
        if (items == null) {
            throw new IllegalStateException("ListView itemsSupplier returned null");
        }

        // Old children are detached from this parent before the list is cleared. New nodes are
        // parented in item order, and the template gets each item's index.
        for (UINode child : children) {
            child.setParent(null);
        }
        children.clear();

        for (int i = 0; i < items.size(); i++) {
            UINode node = itemTemplate.apply(items.get(i), i);
            if (node == null) {
                throw new IllegalStateException("ListView itemTemplate returned null at index " + i);
            }
            node.setParent(this);
            children.add(node);
        }
        if (lastLoggedSize != items.size()) {
            LOGGER.info("[VoxelUI] ListView synced {} items into {} nodes", items.size(), children.size());
            lastLoggedSize = items.size();
        }
    }

    private int getViewportWidth() {
        // The width is the padding box minus the inset on both sides, never below 0.
        return Math.max(0, width - paddingLeft - paddingRight - viewportInset() * 2);
    }

    private int getViewportHeight() {
        return Math.max(0, height - paddingTop - paddingBottom - viewportInset() * 2);
    }

    /**
     * The result depends on the maxScroll value at call time, which is why layout resets maxScroll
     * before its first pass.
     */
    private int getContentWidth() {
        int viewportWidth = getViewportWidth();
        if (maxScroll > 0) {
            return Math.max(0, viewportWidth - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
        }
        return viewportWidth;
    }

    /**
     * The bounds are inclusive, so a point exactly on the right or bottom edge counts as inside.
     * intersectsViewport uses strict comparisons instead.
     */
    private boolean isPointInsideViewport(int mouseX, int mouseY) {
        int viewportX = getViewportX();
        int viewportY = getViewportY();
        return mouseX >= viewportX
                && mouseX <= viewportX + getViewportWidth()
                && mouseY >= viewportY
                && mouseY <= viewportY + getViewportHeight();
    }

    private int getViewportX() {
        return x + paddingLeft + viewportInset();
    }

    private int getViewportY() {
        return y + paddingTop + viewportInset();
    }

    private int viewportInset() {
        int baseInset = Math.max(0, VIEWPORT_INSET);
        // The inset is capped at a quarter of the inner size minus 2. An inner height of 30 gives
        // (30 - 2) / 4 = 7, so the inset is 7. A 200 by 100 inner box gives min(8, 49, 24) = 8.
        int maxHorizontalInset = Math.max(0, (Math.max(0, width - paddingLeft - paddingRight) - 2) / 4);
        int maxVerticalInset = Math.max(0, (Math.max(0, height - paddingTop - paddingBottom) - 2) / 4);
        return Math.min(baseInset, Math.min(maxHorizontalInset, maxVerticalInset));
    }

    /**
     * Children that only touch the viewport edge do not count as intersecting.
     */
    private boolean intersectsViewport(UINode child, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        int childRight = child.getX() + child.getWidth();
        int childBottom = child.getY() + child.getHeight();
        int viewportRight = viewportX + viewportWidth;
        int viewportBottom = viewportY + viewportHeight;
        return childRight > viewportX
                && child.getX() < viewportRight
                && childBottom > viewportY
                && child.getY() < viewportBottom;
    }

    private void renderScrollbar(UiRenderService renderService, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (maxScroll <= 0) {
            return;
        }

        // The track occupies the rightmost SCROLLBAR_WIDTH pixels of the viewport.
        int trackX = viewportX + viewportWidth - SCROLLBAR_WIDTH;
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                this.resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                trackX,
                viewportY,
                SCROLLBAR_WIDTH,
                viewportHeight,
                Theme.progressBackgroundColor(),
                0,
                0.0f,
                "sharp"
        ));

        // The thumb size is proportional to the visible share of the content, with a minimum of
        // 12. With viewport 84 and total 336, the thumb is 84 * 84 / 336 = 21, the travel is 63
        // and maxScroll is 252. At offset 126, thumbY is viewportY + 63 * 126 / 252 = viewportY +
        // 31.
        int thumbHeight = Math.max(12, (viewportHeight * viewportHeight) / Math.max(totalContentHeight(), 1));
        int travel = Math.max(0, viewportHeight - thumbHeight);
        int thumbY = viewportY + (travel * scrollOffset) / Math.max(maxScroll, 1);
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                this.resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                trackX,
                thumbY,
                SCROLLBAR_WIDTH,
                thumbHeight,
                Theme.accentColor(),
                0,
                0.0f,
                "sharp"
        ));
    }

    /**
     * Uses the outer heights from the children's latest measure, with gaps only between rows. An
     * empty list gives 0.
     */
    private int totalContentHeight() {
        if (children.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                total += gap;
            }
            total += children.get(i).getOuterHeight();
        }
        return total;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // Falls back to the BASE layer when the render service has no current context.
        return renderService.currentContext() == null ? UiRenderLayer.BASE : renderService.currentContext().layer();
    }
}
