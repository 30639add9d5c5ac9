/*
 * Lays out and draws a scrollable grid of item stacks, handling clicks and wheel scrolling over
 * it. measure copies the supplier's list into cachedItems, fits the cell size to the available
 * width and derives maxScroll; if the content overflows, it reserves room for a scrollbar and
 * recomputes. render, onClick and onMouseScrolled all reuse cachedItems, scrollOffset and
 * maxScroll from the last measure, so measure must run before them for slots to line up with the
 * current items. render draws slot panels through UiRenderService and item icons and counts
 * through GuiGraphics inside a scissor, then the scrollbar and the hovered stack's tooltip.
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
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

@ApiStatus(ApiStability.EXPERIMENTAL)
public class InventoryGrid extends UINode implements UiRenderContributor {
    /**
     * Where renderCount places the stack-size text relative to the drawn item icon; CENTER centres
     * it on both axes.
     */
    public enum CountPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER
    }

    @FunctionalInterface
    public interface SlotClickHandler {
        /**
         * Receives the slot index, the stack at that index in cachedItems, and the mouse button
         * passed to onClick.
         */
        void onClick(int index, ItemStack stack, int button);
    }

    /**
     * Pixels moved per wheel event; onMouseScrolled uses only the sign of delta, so each event
     * moves exactly scrollStep.
     */
    private static final int DEFAULT_SCROLL_STEP = 12;
    /**
     * Together with SCROLLBAR_GAP, 8 pixels are taken off the content width whenever maxScroll is
     * positive.
     */
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLLBAR_GAP = 4;

    private final int columns;
    private final int gap;
    /**
     * Requested height inside the padding; measure lets minHeight enlarge the real viewport beyond
     * this.
     */
    private final int viewportHeight;

    private Supplier<? extends List<ItemStack>> itemsSupplier = List::of;
    private SlotClickHandler slotClickHandler = (index, stack, button) -> {};
    private Consumer<Integer> selectionChanged = index -> {};

    /**
     * Snapshot copied in measure; drawing and hit testing index into this copy, never the supplier
     * directly.
     */
    private List<ItemStack> cachedItems = List.of();
    /**
     * -1 means no selection; no range check is made, so an out-of-range value simply highlights no
     * slot.
     */
    private int selectedIndex = -1;
    /**
     * Upper bound on the cell size; computeCellSize shrinks cells toward 16 when the width is too
     * narrow.
     */
    private int slotSize = 18;
    private int itemRenderSize = 16;
    private boolean showCount = true;
    private boolean showTooltip = true;
    private CountPosition countPosition = CountPosition.BOTTOM_RIGHT;
    /**
     * -1 marks "no background"; contributeRender treats any color equal to -1 as unset.
     */
    private int backgroundColor = -1;
    private int borderColor = -1;
    /**
     * Set only by border(); a border is drawn only when this is true and borderColor is not -1.
     */
    private boolean hasBorder = false;

    /**
     * Pixels the content is shifted up; measure and onMouseScrolled keep it within 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int scrollStep = DEFAULT_SCROLL_STEP;

    /**
     * Negative gaps become 0 and the viewport height is at least 1; only a non-positive column
     * count is rejected.
     */
    public InventoryGrid(int columns, int gap, int viewportHeight) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns must be > 0");
        }
        this.columns = columns;
        this.gap = Math.max(0, gap);
        this.viewportHeight = Math.max(1, viewportHeight);
    }

    public InventoryGrid items(List<ItemStack> items) {
        Objects.requireNonNull(items, "items");
        // Captures the list itself, so later edits to it are seen because measure copies it afresh
        // each pass.
        this.itemsSupplier = () -> items;
        // Item count decides the row count and maxScroll, so layout must be redone, not only
        // redrawn.
        invalidateMeasure();
        return this;
    }

    public InventoryGrid itemsSupplier(Supplier<? extends List<ItemStack>> itemsSupplier) {
        this.itemsSupplier = Objects.requireNonNull(itemsSupplier, "itemsSupplier");
        invalidateMeasure();
        return this;
    }

    public InventoryGrid onSlotClick(SlotClickHandler slotClickHandler) {
        this.slotClickHandler = Objects.requireNonNull(slotClickHandler, "slotClickHandler");
        return this;
    }

    public InventoryGrid onSelectionChanged(Consumer<Integer> selectionChanged) {
        this.selectionChanged = Objects.requireNonNull(selectionChanged, "selectionChanged");
        return this;
    }

    /**
     * Sets the highlight without calling selectionChanged; only onClick fires that callback.
     */
    public InventoryGrid selectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidateRender();
        return this;
    }

    public InventoryGrid slotSize(int slotSize) {
        this.slotSize = Math.max(16, slotSize);
        // Keeps the icon no larger than the slot; slotSize(10) becomes 16 and an itemRenderSize of
        // 20 drops to 16.
        this.itemRenderSize = Math.min(itemRenderSize, this.slotSize);
        invalidateMeasure();
        return this;
    }

    public InventoryGrid itemRenderSize(int itemRenderSize) {
        // May exceed slotSize here; render still clamps the drawn size to the actual cell size.
        this.itemRenderSize = Math.max(8, itemRenderSize);
        invalidateRender();
        return this;
    }

    public InventoryGrid showCount(boolean showCount) {
        this.showCount = showCount;
        invalidateRender();
        return this;
    }

    public InventoryGrid showTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        invalidateRender();
        return this;
    }

    public InventoryGrid countPosition(CountPosition countPosition) {
        // Null falls back to the default corner instead of failing in renderCount's switch.
        this.countPosition = countPosition == null ? CountPosition.BOTTOM_RIGHT : countPosition;
        invalidateRender();
        return this;
    }

    public InventoryGrid background(int color) {
        this.backgroundColor = color;
        invalidateRender();
        return this;
    }

    public InventoryGrid border(int color) {
        this.borderColor = color;
        this.hasBorder = true;
        invalidateRender();
        return this;
    }

    public InventoryGrid scrollStep(int scrollStep) {
        this.scrollStep = Math.max(1, scrollStep);
        invalidateRender();
        return this;
    }

    /**
     * Re-declared with an InventoryGrid return type so chained builder calls keep the concrete
     * type.
     */
    @Override
    public InventoryGrid margin(int all) {
        return super.margin(all);
    }

    @Override
    public InventoryGrid margin(int vertical, int horizontal) {
        return super.margin(vertical, horizontal);
    }

    @Override
    public InventoryGrid padding(int all) {
        return super.padding(all);
    }

    @Override
    public InventoryGrid padding(int vertical, int horizontal) {
        return super.padding(vertical, horizontal);
    }

    @Override
    public InventoryGrid minWidth(int min) {
        return super.minWidth(min);
    }

    @Override
    public InventoryGrid minHeight(int min) {
        return super.minHeight(min);
    }

    @Override
    public InventoryGrid maxWidth(int max) {
        return super.maxWidth(max);
    }

    @Override
    public InventoryGrid maxHeight(int max) {
        return super.maxHeight(max);
    }

    @Override
    public InventoryGrid visible(boolean visible) {
        return super.visible(visible);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getColumns() {
        return columns;
    }

    public int getGap() {
        return gap;
    }

    public int getViewportHeightValue() {
        return viewportHeight;
    }

    public int getSlotSize() {
        return slotSize;
    }

    public int getItemRenderSize() {
        return itemRenderSize;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public CountPosition getCountPosition() {
        return countPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    public int getScrollStep() {
        return scrollStep;
    }

    public int getItemCount() {
        return cachedItems.size();
    }

    /**
     * Slots are drawn directly rather than built as child nodes, so there are none to return.
     */
    public List<UINode> getSlots() {
        return List.of();
    }

    @Override
    public void measure(int availableWidth) {
        // Copied so the supplier's list can change without altering the indices used by render and
        // onClick.
        this.cachedItems = new ArrayList<>(itemsSupplier.get());
        this.measuredWidth = Math.max(0, availableWidth - marginLeft - marginRight);
        this.measuredHeight = viewportHeight + paddingTop + paddingBottom;
        this.measuredWidth = Math.max(this.measuredWidth, minWidth);
        this.measuredHeight = Math.max(this.measuredHeight, minHeight);

        // First pass assumes no scrollbar; content width equals the whole viewport width.
        int viewportWidth = Math.max(0, measuredWidth - paddingLeft - paddingRight);
        int contentWidth = viewportWidth;
        int cellSize = computeCellSize(contentWidth);
        int contentHeight = getContentHeight(cellSize);
        // The viewport is what the measured height leaves inside the padding, minHeight included.
        int viewportHeight = Math.max(0, measuredHeight - paddingTop - paddingBottom);

        // Example: 9 columns, gap 2, slotSize 18, width 170 gives cell min(18, max(16, 154/9=17))
        // = 17; 40 items make 5 rows, 5*17+4*2 = 93, so a 60-pixel viewport gives maxScroll 33.
        this.maxScroll = Math.max(0, contentHeight - viewportHeight);
        if (maxScroll > 0) {
            // With the scrollbar reserved the example width drops to 162, cell (162-16)/9 = 16,
            // height 5*16+8 = 88 and maxScroll 28.
            contentWidth = Math.max(0, viewportWidth - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
            cellSize = computeCellSize(contentWidth);
            contentHeight = getContentHeight(cellSize);
            this.maxScroll = Math.max(0, contentHeight - viewportHeight);
        }
        // Content may have shrunk since the last pass, so the old offset is pulled back into the
        // new range.
        this.scrollOffset = clamp(scrollOffset, 0, maxScroll);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }

        UiRenderService renderService = UiRenderService.getInstance();
        // The background goes first so slot panels and items land on top of it.
        contributeRender(renderService);

        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        int viewportWidth = getViewportWidth();
        int viewportHeight = getViewportHeight();
        // Uses maxScroll from measure, so this reproduces the same scrollbar reservation and cell
        // size that measure computed.
        int contentWidth = getContentWidth();
        int cellSize = computeCellSize(contentWidth);

        Minecraft minecraft = Minecraft.getInstance();
        ItemStack hoveredStack = ItemStack.EMPTY;

        // Clips slots that are only partly scrolled into view; items drawn through GuiGraphics are
        // cut at the viewport edge.
        graphics.enableScissor(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        for (int index = 0; index < cachedItems.size(); index++) {
            SlotBounds bounds = slotBounds(index, viewportX, viewportY, cellSize);
            // Slots wholly outside the viewport are skipped entirely, including their panel and
            // tooltip check.
            if (!intersectsViewport(bounds, viewportX, viewportY, viewportWidth, viewportHeight)) {
                continue;
            }

            int fillColor;
            // Selection wins over hover, so a hovered selected slot keeps the accent color.
            if (index == selectedIndex) {
                fillColor = Theme.accentDimColor();
            } else if (isMouseInside(bounds, mouseX, mouseY)) {
                fillColor = Theme.surfaceHoverColor();
            } else {
                fillColor = Theme.surfaceColor();
            }

            renderService.render(new UiShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    resolveShaderVariant("default"),
                    UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                    bounds.x,
                    bounds.y,
                    bounds.size,
                    bounds.size,
                    fillColor,
                    Theme.borderBrightColor(),
                    resolveRenderBorderThickness(1),
                    resolveCornerStyle("rounded")
            ));

            ItemStack stack = cachedItems.get(index);
            // Empty stacks still get a slot panel; icons, counts and tooltips also need a client
            // with a font.
            if (stack.isEmpty() || minecraft == null || minecraft.font == null) {
                continue;
            }

            int actualItemSize = Math.min(itemRenderSize, bounds.size);
            // renderItem draws at 16 pixels, so itemRenderSize 12 scales by 0.75 and, in a
            // 17-pixel cell, is offset (17-12)/2 = 2 pixels to centre it.
            float scale = actualItemSize / 16.0F;
            int itemX = bounds.x + Math.max(0, (bounds.size - actualItemSize) / 2);
            int itemY = bounds.y + Math.max(0, (bounds.size - actualItemSize) / 2);

            graphics.pose().pushPose();
            graphics.pose().translate(itemX, itemY, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popPose();

            // Counts appear only for stacks above one drawn at 16 pixels or more, where the text
            // fits.
            if (showCount && stack.getCount() > 1 && showDecorations(actualItemSize)) {
                renderCount(graphics, minecraft, stack, itemX, itemY, actualItemSize);
            }

            // The viewport check stops a slot that is clipped away from claiming the tooltip; with
            // overlapping bounds the later index wins.
            if (showTooltip && isMouseInside(bounds, mouseX, mouseY) && isPointInsideViewport(mouseX, mouseY)) {
                hoveredStack = stack;
            }
        }
        // Scissor is turned off before the scrollbar and tooltip so neither is clipped by the
        // viewport.
        graphics.disableScissor();

        renderScrollbar(renderService, viewportX, viewportY, viewportWidth, viewportHeight);

        // The tooltip is drawn last so it sits above the grid and scrollbar.
        if (showTooltip && !hoveredStack.isEmpty() && minecraft != null && minecraft.font != null) {
            graphics.renderTooltip(minecraft.font, hoveredStack, mouseX, mouseY);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // An unset background becomes 0, which has zero alpha, so it counts as no fill.
        int fillColor = backgroundColor == -1 ? 0 : resolveRenderFillColor(backgroundColor);
        int strokeColor = hasBorder && borderColor != -1 ? resolveRenderBorderColor(borderColor) : 0;
        int stroke = hasBorder && borderColor != -1 ? resolveRenderBorderThickness(1) : 0;
        // Skips the command when the fill's alpha byte is zero and no border stroke would be
        // drawn.
        if ((fillColor >>> 24) == 0 && stroke <= 0) {
            return;
        }

        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                fillColor,
                strokeColor,
                stroke,
                resolveCornerStyle("rounded")
        ));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Clicks on the padding are ignored; the scrollbar strip lies inside the viewport but
        // holds no slots.
        if (!isPointInsideViewport(mouseX, mouseY)) {
            return false;
        }

        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        int cellSize = computeCellSize(getContentWidth());

        // First slot containing the point wins; since edges are inclusive, with gap 0 a shared
        // edge goes to the lower index.
        for (int index = 0; index < cachedItems.size(); index++) {
            SlotBounds bounds = slotBounds(index, viewportX, viewportY, cellSize);
            if (isMouseInside(bounds, mouseX, mouseY)) {
                // Selection is stored before either callback runs, so handlers calling
                // getSelectedIndex see the new value; selectionChanged runs before
                // slotClickHandler.
                selectedIndex = index;
                invalidateRender();
                selectionChanged.accept(index);
                slotClickHandler.onClick(index, cachedItems.get(index), button);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        // Nothing to do when the pointer is outside, the content fits, or the wheel did not move.
        if (!isPointInsideViewport((int) mouseX, (int) mouseY) || maxScroll <= 0 || delta == 0.0) {
            return false;
        }

        // Positive delta scrolls up; with step 12, offset 5 and delta +1 the result clamps from -7
        // to 0.
        int nextOffset = clamp(scrollOffset - ((int) Math.signum(delta) * scrollStep), 0, maxScroll);
        // At either end the event is reported as unhandled so nothing is redrawn.
        if (nextOffset == scrollOffset) {
            return false;
        }

        scrollOffset = nextOffset;
        invalidateRender();
        return true;
    }

    private int getViewportWidth() {
        return Math.max(0, width - paddingLeft - paddingRight);
    }

    private int getViewportHeight() {
        return Math.max(0, height - paddingTop - paddingBottom);
    }

    /**
     * Mirrors measure's scrollbar reservation; both must stay in step or clicks miss drawn slots.
     */
    private int getContentWidth() {
        int viewportWidth = getViewportWidth();
        if (maxScroll > 0) {
            return Math.max(0, viewportWidth - SCROLLBAR_WIDTH - SCROLLBAR_GAP);
        }
        return viewportWidth;
    }

    private int getContentHeight(int cellSize) {
        if (cachedItems.isEmpty()) {
            return 0;
        }
        // Ceiling division: 10 items in 9 columns make 2 rows; gaps only sit between rows.
        int rows = (cachedItems.size() + columns - 1) / columns;
        return rows * cellSize + Math.max(0, rows - 1) * gap;
    }

    private int computeCellSize(int contentWidth) {
        int drawColumns = Math.max(1, columns);
        int width = contentWidth - gap * Math.max(0, drawColumns - 1);
        // Width left after the gaps is split evenly, floored at 16 and capped at slotSize; at
        // narrow widths 16-pixel cells can overflow the content width.
        return Math.min(slotSize, Math.max(16, width / drawColumns));
    }

    private SlotBounds slotBounds(int index, int viewportX, int viewportY, int cellSize) {
        int row = index / columns;
        int column = index % columns;
        int x = viewportX + column * (cellSize + gap);
        // Scrolling shifts every row up by scrollOffset, so hit tests and drawing share the same
        // offset.
        int y = viewportY + row * (cellSize + gap) - scrollOffset;
        return new SlotBounds(x, y, cellSize);
    }

    private boolean intersectsViewport(SlotBounds bounds, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        int right = bounds.x + bounds.size;
        int bottom = bounds.y + bounds.size;
        int viewportRight = viewportX + viewportWidth;
        int viewportBottom = viewportY + viewportHeight;
        // Strict comparisons, so a slot merely touching the viewport edge counts as outside.
        return right > viewportX && bounds.x < viewportRight && bottom > viewportY && bounds.y < viewportBottom;
    }

    private boolean showDecorations(int actualItemSize) {
        return actualItemSize >= 16;
    }

    private void renderCount(GuiGraphics graphics, Minecraft minecraft, ItemStack stack, int itemX, int itemY, int actualItemSize) {
        String text = String.valueOf(stack.getCount());
        int textWidth = minecraft.font.width(text);
        int textHeight = minecraft.font.lineHeight;
        int x;
        int y;
        switch (countPosition) {
            case TOP_LEFT -> {
                x = itemX + 1;
                y = itemY + 1;
            }
            case TOP_RIGHT -> {
                x = itemX + actualItemSize - textWidth - 1;
                y = itemY + 1;
            }
            case BOTTOM_LEFT -> {
                x = itemX + 1;
                y = itemY + actualItemSize - textHeight - 1;
            }
            case BOTTOM_RIGHT -> {
                x = itemX + actualItemSize - textWidth - 1;
                y = itemY + actualItemSize - textHeight - 1;
            }
            case CENTER -> {
                x = itemX + Math.max(0, (actualItemSize - textWidth) / 2);
                y = itemY + Math.max(0, (actualItemSize - textHeight) / 2);
            }
            default -> throw new IllegalStateException("Unexpected count position: " + countPosition);
        }

        graphics.pose().pushPose();
        // Lifts the text above the item model so the count is not hidden by it.
        graphics.pose().translate(0.0F, 0.0F, 200.0F);
        graphics.drawString(minecraft.font, text, x, y, 0xFFFFFF, true);
        graphics.pose().popPose();
    }

    private boolean isPointInsideViewport(int mouseX, int mouseY) {
        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        // Inclusive on all sides, so the pixel just past the right or bottom edge still counts as
        // inside.
        return mouseX >= viewportX
                && mouseX <= viewportX + getViewportWidth()
                && mouseY >= viewportY
                && mouseY <= viewportY + getViewportHeight();
    }

    private static boolean isMouseInside(SlotBounds bounds, int mouseX, int mouseY) {
        return mouseX >= bounds.x
                && mouseX <= bounds.x + bounds.size
                && mouseY >= bounds.y
                && mouseY <= bounds.y + bounds.size;
    }

    private void renderScrollbar(UiRenderService renderService, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (maxScroll <= 0) {
            return;
        }

        // The track sits at the viewport's right edge, in the strip freed by the narrower content
        // width.
        int trackX = viewportX + viewportWidth - SCROLLBAR_WIDTH;
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                trackX,
                viewportY,
                SCROLLBAR_WIDTH,
                viewportHeight,
                Theme.progressBackgroundColor(),
                0,
                0.0F,
                "sharp"
        ));

        // Thumb length is proportional to the visible share: viewport 60 over content 88 gives
        // 60*60/88 = 40, never below 12 pixels.
        int thumbHeight = Math.max(12, viewportHeight * viewportHeight / Math.max(getContentHeight(computeCellSize(getContentWidth())), 1));
        int travel = Math.max(0, viewportHeight - thumbHeight);
        // Position scales offset over maxScroll onto the free travel; in the example travel is 20,
        // so offset 14 of 28 places the thumb 10 pixels down.
        int thumbY = viewportY + (travel * scrollOffset) / Math.max(maxScroll, 1);
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                trackX,
                thumbY,
                SCROLLBAR_WIDTH,
                thumbHeight,
                Theme.accentColor(),
                0,
                0.0F,
                "sharp"
        ));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Falls back to the base layer when no render context is active.
     */
    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        return renderService.currentContext() == null
                ? UiRenderLayer.BASE
                : renderService.currentContext().layer();
    }

    private record SlotBounds(int x, int y, int size) {
    }
}
