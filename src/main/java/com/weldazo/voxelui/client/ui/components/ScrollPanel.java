/*
 * Implements a scrollable container that wraps one inner Panel, measures it against a fixed
 * viewport height, and shows only the slice that falls inside the viewport. Input handlers (wheel,
 * arrow keys, clicks and drags on a scrollbar) only change the integer target scrollOffset. tick()
 * then eases animatedScrollOffset toward that target with a damped spring, and render()
 * interpolates between the last two animated values by partialTick. relayoutContent shifts the
 * inner panel by the rounded offset, and the viewport is clipped with a scissor and a text clip.
 * measure() must run before layout() and render(), because it sets maxScroll, which decides the
 * scrollbar, the content width and the scroll limits.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.animation.UiAnimationMath;
import com.weldazo.voxelui.client.ui.core.Alignment;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.theme.UiScale;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

@ApiStatus(ApiStability.BETA)
public class ScrollPanel extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * The spring constants act once per tick(): velocity gains 22% of the remaining distance, then
     * keeps 72% of itself; the two snap thresholds end the motion once it is both close to the
     * target and slow.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int DEFAULT_SCROLL_STEP = 12;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final float SCROLL_SPRING_STRENGTH = 0.22F;
    private static final float SCROLL_DAMPING = 0.72F;
    private static final float SCROLL_SNAP_DISTANCE = 0.05F;
    private static final float SCROLL_SNAP_VELOCITY = 0.05F;

    /**
     * Every child passed to add/addAll goes into this panel, so its direction and gap set the
     * scroll axis and its measured size sets maxScroll.
     */
    private final Panel content;

    /**
     * Scaled once in the constructor, so the later arithmetic in measure() and the style list
     * already works in scaled pixels.
     */
    private final int viewportHeight;

    private int backgroundColor = -1;
    private int borderColor = -1;
    private boolean hasBorder = false;
    private boolean showScrollbar = true;

    /**
     * scrollOffset is the integer target in [0, maxScroll] that input writes. animatedScrollOffset
     * is the eased position used for layout, and previousAnimatedScrollOffset is its value one
     * tick earlier, kept for render interpolation.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int scrollStep = DEFAULT_SCROLL_STEP;
    private boolean layoutLogged = false;
    private float animatedScrollOffset = 0.0F;
    private float previousAnimatedScrollOffset = 0.0F;
    private float animatedScrollVelocity = 0.0F;
    /**
     * While true, the animated offset is snapped to scrollOffset so the first frame does not glide
     * in from zero; clear() sets it again.
     */
    private boolean firstLayout = true;
    private boolean draggingScrollbar = false;
    /**
     * Pointer coordinate and scrollOffset captured when a thumb or track press starts a drag;
     * onMouseDragged measures pointer movement from this anchor.
     */
    private int scrollbarDragAnchor = 0;
    private int scrollbarDragStartOffset = 0;

    public ScrollPanel(Direction direction, int gap, int viewportHeight) {
        this.content = new Panel(direction, gap);
        // The content is parented to this panel, so it is reached only through the ScrollPanel's
        // own methods and not as a separate sibling.
        this.content.setParent(this);
        this.viewportHeight = UiScale.scale(viewportHeight);
    }

    public ScrollPanel background(int color) {
        this.backgroundColor = color;
        invalidateRender();
        return this;
    }

    public ScrollPanel border(int color) {
        this.borderColor = color;
        this.hasBorder = true;
        invalidateRender();
        return this;
    }

    public ScrollPanel alignment(Alignment alignment) {
        this.content.alignment(alignment);
        invalidateLayout();
        return this;
    }

    public ScrollPanel scrollStep(int scrollStep) {
        // The step is scaled and kept at least 1, so wheel and arrow input always moves by a
        // nonzero amount until it reaches an end.
        this.scrollStep = Math.max(1, UiScale.scale(scrollStep));
        invalidateRender();
        return this;
    }

    public ScrollPanel showScrollbar(boolean showScrollbar) {
        this.showScrollbar = showScrollbar;
        // Hiding or showing the scrollbar changes the content width on the vertical axis, so it
        // needs a new measure pass, not just a repaint.
        invalidateMeasure();
        return this;
    }

    @Override public ScrollPanel margin(int all) { return super.margin(all); }
    @Override public ScrollPanel margin(int vertical, int horizontal) { return super.margin(vertical, horizontal); }
    @Override public ScrollPanel padding(int all) { return super.padding(all); }
    @Override public ScrollPanel padding(int vertical, int horizontal) { return super.padding(vertical, horizontal); }
    @Override public ScrollPanel minWidth(int min) { return super.minWidth(min); }
    @Override public ScrollPanel minHeight(int min) { return super.minHeight(min); }
    @Override public ScrollPanel maxWidth(int max) { return super.maxWidth(max); }
    @Override public ScrollPanel maxHeight(int max) { return super.maxHeight(max); }
    @Override public ScrollPanel visible(boolean v) { return super.visible(v); }

    public ScrollPanel add(UINode node) {
        content.add(node);
        invalidateMeasure();
        return this;
    }

    public ScrollPanel addAll(List<UINode> nodes) {
        content.addAll(nodes);
        return this;
    }

    /**
     * Besides removing the children, this resets every scroll and animation field and sets
     * firstLayout, so new content starts at the top without animating from the old position.
     */
    public ScrollPanel clear() {
        content.clear();
        scrollOffset = 0;
        maxScroll = 0;
        animatedScrollOffset = 0.0F;
        previousAnimatedScrollOffset = 0.0F;
        animatedScrollVelocity = 0.0F;
        firstLayout = true;
        draggingScrollbar = false;
        invalidateMeasure();
        return this;
    }

    public List<UINode> getChildren() {
        return content.getChildren();
    }
    
    @Override
    public List<UINode> getLifecycleChildren() {
        return content.getChildren();
    }

    public Direction getDirection() {
        return content.getDirection();
    }

    public int getGap() {
        return content.getGap();
    }

    @Override
    public void measure(int availableWidth) {
        // Measures the content at the full inner width first; the width shrinks only if that pass
        // shows the content overflows and a scrollbar will take space beside it.
        int baseViewportWidth = Math.max(0, availableWidth - marginLeft - marginRight - paddingLeft - paddingRight);

        int contentWidth = baseViewportWidth;
        content.measure(contentWidth);

        // The panel fills the available width and has a fixed height of viewport plus padding,
        // whatever the content size; the scroll range absorbs the difference.
        measuredWidth = Math.max(0, availableWidth - marginLeft - marginRight);
        measuredHeight = viewportHeight + paddingTop + paddingBottom;

        measuredWidth = Math.max(measuredWidth, minWidth);
        measuredHeight = Math.max(measuredHeight, minHeight);

        if (isVertical()) {
            // Example: a viewport of 100 and content 250 tall give maxScroll 150. With a visible
            // scrollbar, the content is measured again narrower by scrollbar width plus gap.
            // Narrower content can wrap taller, so maxScroll is computed again from the second
            // pass.
            maxScroll = Math.max(0, content.getMeasuredHeight() - viewportHeight);

            if (shouldRenderScrollbar() && maxScroll > 0) {
                contentWidth = Math.max(0, baseViewportWidth - scrollbarWidth() - scrollbarGap());
                content.measure(contentWidth);
                maxScroll = Math.max(0, content.getMeasuredHeight() - viewportHeight);
            }
        } else {
            // The horizontal scrollbar takes height, not width, so the whole viewport width shows
            // content.
            maxScroll = Math.max(0, content.getMeasuredWidth() - baseViewportWidth);
        }

        // A smaller maxScroll after content changes pulls the target, the animated pair and the
        // velocity back into range; a velocity that is NaN or infinite is reset to zero.
        scrollOffset = clamp(scrollOffset, 0, maxScroll);
        animatedScrollOffset = Math.max(0.0F, Math.min(animatedScrollOffset, maxScroll));
        previousAnimatedScrollOffset = Math.max(0.0F, Math.min(previousAnimatedScrollOffset, maxScroll));
        animatedScrollVelocity = clampAnimatedVelocity(animatedScrollVelocity);
        if (firstLayout) {
            animatedScrollOffset = scrollOffset;
            previousAnimatedScrollOffset = scrollOffset;
            animatedScrollVelocity = 0.0F;
        }
    }

    @Override
    public void layout(int x, int y, int width) {
        layout(x, y, width, getOuterHeight());
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        // Takes the first real position as the start of the animation so that tick() has nothing
        // to ease toward.
        if (firstLayout) {
            animatedScrollOffset = scrollOffset;
            previousAnimatedScrollOffset = scrollOffset;
            animatedScrollVelocity = 0.0F;
            firstLayout = false;
        }
        
        // Places the content at the current animated offset right after this node's bounds change.
        relayoutContent();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden panel draws nothing, neither its background nor its content or scrollbar.
        if (!visible) return;

        UiRenderService renderService = UiRenderService.getInstance();
        contributeRender(renderService);

        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        int viewportWidth = getContentViewportWidth();
        int viewportHeight = getContentViewportHeight();
        // Blends the offset from the previous tick into the current one. For example, 40 and 50 at
        // partialTick 0.5 give 45, so scrolling moves smoothly between ticks.
        float visualScrollOffset = UiAnimationMath.lerp(
            previousAnimatedScrollOffset,
            animatedScrollOffset,
            partialTick
        );
        relayoutContent(Math.round(visualScrollOffset));

        // Both the graphics scissor and the text clip cover only the content viewport, which
        // excludes the scrollbar strip, so children shifted above or beyond it stay hidden. Push
        // and pop wrap only the content render.
        graphics.enableScissor(
            viewportX,
            viewportY,
            viewportX + viewportWidth,
            viewportY + viewportHeight
        );

        UiTextRenderService.getInstance()
            .pushClip(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        content.render(graphics, mouseX, mouseY, partialTick);
        UiTextRenderService.getInstance().popClip();

        graphics.disableScissor();

        // Drawn after the scissor is disabled, because the track lies outside the clipped
        // viewport.
        renderScrollbar(renderService, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // An unset background (-1) gives a fill of 0, and a border draws only when a real color
        // was given. If the fill's alpha byte is zero and no border thickness results, no shape is
        // submitted.
        int fillColor = backgroundColor == -1 ? 0 : resolveRenderFillColor(backgroundColor);
        int resolvedBorderColor = hasBorder ? resolveRenderBorderColor(borderColor) : 0;
        int borderThickness = hasBorder && borderColor != -1 ? resolveRenderBorderThickness(1) : 0;
        if ((fillColor >>> 24) == 0 && borderThickness <= 0) return;

        String corner = resolveCornerStyle("sharp");
        // Any corner style other than "rounded" (case ignored) is drawn as a plain rectangle.
        UiShapeType shapeType = "rounded".equalsIgnoreCase(corner)
            ? UiShapeType.ROUNDED_RECTANGLE
            : UiShapeType.RECTANGLE;
        renderService.render(new UiShapeCommand(
            UiRenderPrimitive.PANEL_SHAPE,
            UiRenderLayer.BASE,
            resolveShaderVariant("default"),
            shapeType,
            x,
            y,
            width,
            height,
            fillColor,
            resolvedBorderColor,
            borderThickness,
            corner
        ));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // The thumb is tested before the track because the thumb lies inside the track; a thumb
        // hit starts a drag from the current offset without moving.
        if (button == 0 && maxScroll > 0 && shouldRenderScrollbar()) {
            ScrollbarGeometry geometry = getScrollbarGeometry();
            if (geometry != null && geometry.isInsideThumb(mouseX, mouseY)) {
                draggingScrollbar = true;
                scrollbarDragAnchor = isVertical() ? mouseY : mouseX;
                scrollbarDragStartOffset = scrollOffset;
                return true;
            }

            if (geometry != null && geometry.isInsideTrack(mouseX, mouseY)) {
                // A click on the track moves the thumb so its centre sits under the pointer, then
                // starts a drag from there, so holding the button and moving keeps scrolling.
                scrollOffset = geometry.scrollOffsetForTrackPosition(
                    isVertical() ? mouseY : mouseX
                );
                draggingScrollbar = true;
                scrollbarDragAnchor = isVertical() ? mouseY : mouseX;
                scrollbarDragStartOffset = scrollOffset;
                return true;
            }
        }

        // Clicks outside the content viewport, including the padding and scrollbar gap, are never
        // passed to children, even if a child's shifted bounds extend there.
        if (!isPointInsideContentViewport(mouseX, mouseY)) return false;
        return content.onClick(mouseX, mouseY, button);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Children get the key first, so a focused field can use the arrow keys itself before they
        // scroll the panel.
        if (content.onKeyPressed(keyCode, scanCode, modifiers)) return true;
        return handleKeyboardScroll(keyCode);
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        return content.onCharTyped(codePoint, modifiers);
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        // Wheel input counts only over the content viewport. Nested scrollable children get the
        // first chance, and this panel scrolls only if they decline.
        if (!isPointInsideContentViewport((int) mouseX, (int) mouseY) || delta == 0.0D) {
            return false;
        }

        if (content.onMouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }

        if (maxScroll <= 0) return false;

        // Only the sign of delta matters: a positive delta (wheel up) lowers the offset by one
        // scrollStep, whatever the wheel magnitude. Returning false at an end lets a parent handle
        // the event.
        int nextOffset = clamp(scrollOffset - ((int) Math.signum(delta) * scrollStep), 0, maxScroll);
        if (nextOffset == scrollOffset) return false;

        scrollOffset = nextOffset;
        return true;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == 0) {
            ScrollbarGeometry geometry = getScrollbarGeometry();
            // Maps pointer movement onto the scroll range by maxScroll/travel. Example: travel 75,
            // maxScroll 300, pointer moved 10 px gives 10*300/75 = 40 added to the start offset.
            if (geometry != null && geometry.travel > 0) {
                int pointer = isVertical() ? (int) Math.round(mouseY) : (int) Math.round(mouseX);
                int deltaPixels = pointer - scrollbarDragAnchor;
                int nextOffset = clamp(
                    scrollbarDragStartOffset + Math.round((float) deltaPixels * maxScroll / geometry.travel),
                    0,
                    maxScroll
                );
                scrollOffset = nextOffset;
                return true;
            }
            // While a scrollbar drag is active, the drag is consumed even if no geometry is
            // available, so children never see it.
            return true;
        }

        return content.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // Ending a scrollbar drag consumes the release; otherwise the release goes to the content.
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }

        return content.onMouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void tick() {
        // Saves the old animated value first, so render() can interpolate across this tick.
        previousAnimatedScrollOffset = animatedScrollOffset;
        float delta = (float) scrollOffset - animatedScrollOffset;
        // Example: target 100, animated 0, velocity 0 gives velocity 22, damped to 15.84, so the
        // next animated offset is 15.84.
        animatedScrollVelocity += delta * SCROLL_SPRING_STRENGTH;
        animatedScrollVelocity *= SCROLL_DAMPING;

        float nextAnimatedOffset = animatedScrollOffset + animatedScrollVelocity;
        // If the step would cross the target, the offset lands exactly on it and stops, so the
        // spring never rings back and forth.
        boolean overshotTarget = (animatedScrollOffset < scrollOffset && nextAnimatedOffset > scrollOffset)
            || (animatedScrollOffset > scrollOffset && nextAnimatedOffset < scrollOffset);
        if (overshotTarget) {
            nextAnimatedOffset = scrollOffset;
            animatedScrollVelocity = 0.0F;
        }

        nextAnimatedOffset = Math.max(0.0F, Math.min(nextAnimatedOffset, maxScroll));

        // Hitting either end of the range stops the motion there.
        if (nextAnimatedOffset == 0.0F || nextAnimatedOffset == (float) maxScroll) {
            animatedScrollVelocity = 0.0F;
        }

        if (Math.abs(nextAnimatedOffset - (float) scrollOffset) < SCROLL_SNAP_DISTANCE
            && Math.abs(animatedScrollVelocity) < SCROLL_SNAP_VELOCITY) {
            nextAnimatedOffset = scrollOffset;
            animatedScrollVelocity = 0.0F;
        }

        animatedScrollOffset = nextAnimatedOffset;

        // The content is moved every tick so that hit testing and child ticks see the same offset
        // as the animation.
        relayoutContent();
        content.tick();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    public float getAnimatedScrollOffset() {
        return animatedScrollOffset;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public int getScrollStep() {
        return scrollStep;
    }

    public boolean isShowScrollbar() {
        return showScrollbar;
    }

    public Alignment getAlignment() {
        return content.getAlignment();
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
            new StyleValue("background", "unset", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
            new StyleValue("border", "unset", borderColor, StyleType.COLOR, StyleOrigin.component()),
            new StyleValue("viewportHeight", Integer.toString(viewportHeight), viewportHeight, StyleType.SIZE, StyleOrigin.component()),
            new StyleValue("scrollStep", Integer.toString(scrollStep), scrollStep, StyleType.NUMBER, StyleOrigin.component()),
            new StyleValue("showScrollbar", Boolean.toString(showScrollbar), showScrollbar, StyleType.FLAG, StyleOrigin.component()),
            new StyleValue("alignment", getAlignment().name(), getAlignment(), StyleType.ENUM, StyleOrigin.component())
        );
    }

    /**
     * The no-argument form follows the tick-based animated offset; render() passes its own
     * interpolated value.
     */
    private void relayoutContent() {
        relayoutContent(Math.round(animatedScrollOffset));
    }

    private void relayoutContent(int effectiveScrollOffset) {
        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        int contentWidth = getContentWidth();
        int contentHeight = getContentHeight();

        if (isVertical()) {
            // The content moves opposite to the offset: scrolling by 30 places it 30 px above (or
            // left of) the viewport origin.
            content.layout(viewportX, viewportY - effectiveScrollOffset, contentWidth, contentHeight);
        } else {
            content.layout(viewportX - effectiveScrollOffset, viewportY, contentWidth, contentHeight);
        }

        // Logs the viewport and up to three children only once per instance, on the first
        // relayout.
        if (!layoutLogged) {
            LOGGER.info(
                "[VoxelUI] ScrollPanel relayout viewport=({}, {}) {}x{}, contentWidth={}, children={}",
                viewportX,
                viewportY,
                getContentViewportWidth(),
                getContentViewportHeight(),
                contentWidth,
                content.getChildren().size()
            );

            for (int i = 0; i < Math.min(3, content.getChildren().size()); i++) {
                UINode child = content.getChildren().get(i);
                LOGGER.info(
                    "[VoxelUI] ScrollPanel child[{}]={} at ({}, {}) size={}x{} measured={}x{} visible={}",
                    i,
                    child.getClass().getSimpleName(),
                    child.getX(),
                    child.getY(),
                    child.getWidth(),
                    child.getHeight(),
                    child.getMeasuredWidth(),
                    child.getMeasuredHeight(),
                    child.isVisible()
                );
            }

            layoutLogged = true;
        }
    }

    private int getViewportWidth() {
        return Math.max(0, width - paddingLeft - paddingRight);
    }

    private int viewportHeightInner() {
        return Math.max(0, height - paddingTop - paddingBottom);
    }

    private int getViewportWidthWithoutScrollbar() {
        int viewportWidth = getViewportWidth();
        if (!isVertical() && shouldRenderScrollbar() && maxScroll > 0) {
            return Math.max(0, viewportWidth - scrollbarWidth() - scrollbarGap());
        }
        return viewportWidth;
    }

    private int getContentViewportWidth() {
        // On the vertical axis the scrollbar only takes width, and only when there is something to
        // scroll.
        if (isVertical() && shouldRenderScrollbar() && maxScroll > 0) {
            return Math.max(0, getViewportWidth() - scrollbarWidth() - scrollbarGap());
        }
        return getViewportWidth();
    }

    private int getContentViewportHeight() {
        // On the horizontal axis the scrollbar takes height from the viewport instead.
        if (!isVertical() && shouldRenderScrollbar() && maxScroll > 0) {
            return Math.max(0, viewportHeightInner() - scrollbarWidth() - scrollbarGap());
        }
        return viewportHeightInner();
    }

    private int getContentWidth() {
        if (isVertical()) {
            return getContentViewportWidth();
        }
        // On the horizontal axis the content gets at least the viewport width, or its own wider
        // measured width, so it can extend past the right edge.
        return Math.max(content.getMeasuredWidth(), getContentViewportWidth());
    }

    private int getContentHeight() {
        if (isVertical()) {
            // The content is laid out at least as tall as the viewport, even when it is shorter.
            return Math.max(content.getOuterHeight(), getContentViewportHeight());
        }
        return getContentViewportHeight();
    }

    private boolean isPointInsideContentViewport(int mouseX, int mouseY) {
        int viewportX = x + paddingLeft;
        int viewportY = y + paddingTop;
        int viewportWidth = getContentViewportWidth();
        int viewportHeight = getContentViewportHeight();
        // Edges count as inside, so the test covers one extra pixel on the right and bottom.
        return mouseX >= viewportX
            && mouseX <= viewportX + viewportWidth
            && mouseY >= viewportY
            && mouseY <= viewportY + viewportHeight;
    }

    private void renderScrollbar(UiRenderService renderService, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        // The same geometry used for hit testing is drawn here: the track in the theme's progress
        // background color, then the thumb in the accent color on top.
        ScrollbarGeometry geometry = getScrollbarGeometry(viewportX, viewportY, viewportWidth, viewportHeight);
        if (geometry == null) return;

        renderService.render(new UiShapeCommand(
            UiRenderPrimitive.PANEL_SHAPE,
            UiRenderLayer.BASE,
            resolveShaderVariant("default"),
            UiShapeType.RECTANGLE,
            geometry.trackX1,
            geometry.trackY1,
            geometry.trackX2 - geometry.trackX1,
            geometry.trackY2 - geometry.trackY1,
            Theme.progressBackgroundColor(),
            0,
            0.0F,
            "sharp"
        ));

        renderService.render(new UiShapeCommand(
            UiRenderPrimitive.PANEL_SHAPE,
            UiRenderLayer.BASE,
            resolveShaderVariant("default"),
            UiShapeType.RECTANGLE,
            geometry.thumbX1,
            geometry.thumbY1,
            geometry.thumbX2 - geometry.thumbX1,
            geometry.thumbY2 - geometry.thumbY1,
            Theme.accentColor(),
            0,
            0.0F,
            "sharp"
        ));
    }

    private boolean handleKeyboardScroll(int keyCode) {
        if (maxScroll <= 0) return false;

        // Only the arrows on the scroll axis act: on a vertical panel, left and right give 0 and
        // the key is not consumed.
        int delta = switch (keyCode) {
            case GLFW.GLFW_KEY_DOWN -> isVertical() ? scrollStep : 0;
            case GLFW.GLFW_KEY_UP -> isVertical() ? -scrollStep : 0;
            case GLFW.GLFW_KEY_RIGHT -> isVertical() ? 0 : scrollStep;
            case GLFW.GLFW_KEY_LEFT -> isVertical() ? 0 : -scrollStep;
            default -> 0;
        };

        if (delta == 0) return false;

        int nextOffset = clamp(scrollOffset + delta, 0, maxScroll);
        if (nextOffset == scrollOffset) return false;
        scrollOffset = nextOffset;
        return true;
    }

    private boolean isVertical() {
        // Any direction other than ROW counts as vertical scrolling.
        return content.getDirection() != Direction.ROW;
    }

    private boolean shouldRenderScrollbar() {
        return showScrollbar;
    }

    private float clampAnimatedVelocity(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 0.0F;
        }
        return value;
    }

    private ScrollbarGeometry getScrollbarGeometry() {
        return getScrollbarGeometry(
            x + paddingLeft,
            y + paddingTop,
            getContentViewportWidth(),
            getContentViewportHeight()
        );
    }

    private ScrollbarGeometry getScrollbarGeometry(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        // Returns null when there is nothing to scroll or the scrollbar is hidden; every caller
        // checks for null before using it.
        if (!shouldRenderScrollbar() || maxScroll <= 0) return null;

        if (isVertical()) {
            int trackX = viewportX + viewportWidth + scrollbarGap();
            // The thumb size follows the visible fraction of the content, with a scaled minimum of
            // 12. Example: viewport 100, content 400 gives 25, travel 75; at offset 150 of
            // maxScroll 300 the thumb starts 75*150/300 = 37 px down (integer division).
            int thumbHeight = Math.max(UiScale.scale(12), viewportHeight * viewportHeight / Math.max(content.getMeasuredHeight(), 1));
            int travel = Math.max(0, viewportHeight - thumbHeight);
            int thumbY = viewportY + (travel * scrollOffset / Math.max(maxScroll, 1));
            return new ScrollbarGeometry(
                trackX,
                viewportY,
                trackX + scrollbarWidth(),
                viewportY + viewportHeight,
                trackX,
                thumbY,
                trackX + scrollbarWidth(),
                thumbY + thumbHeight,
                travel
            );
        }

        // The horizontal track sits below the viewport, in the height that
        // getContentViewportHeight held back.
        int trackY = viewportY + viewportHeight + scrollbarGap();
        int thumbWidth = Math.max(UiScale.scale(12), viewportWidth * viewportWidth / Math.max(content.getMeasuredWidth(), 1));
        int travel = Math.max(0, viewportWidth - thumbWidth);
        int thumbX = viewportX + (travel * scrollOffset / Math.max(maxScroll, 1));
        return new ScrollbarGeometry(
            viewportX,
            trackY,
            viewportX + viewportWidth,
            trackY + scrollbarWidth(),
            thumbX,
            trackY,
            thumbX + thumbWidth,
            trackY + scrollbarWidth(),
            travel
        );
    }

    private static int scrollbarWidth() {
        return UiScale.scale(SCROLLBAR_WIDTH);
    }

    private static int scrollbarGap() {
        return Theme.gapSm();
    }

    /**
     * Assumes min <= max; the callers here always pass 0 and a non-negative maxScroll.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Not static: it reads the enclosing panel's axis and maxScroll, so it stays valid only until
     * the next measure changes them.
     */
    private final class ScrollbarGeometry {
        private final int trackX1;
        private final int trackY1;
        private final int trackX2;
        private final int trackY2;
        private final int thumbX1;
        private final int thumbY1;
        private final int thumbX2;
        private final int thumbY2;
        /**
         * The number of pixels the thumb can move along the track; a zero value blocks dragging
         * and track jumps.
         */
        private final int travel;

        private ScrollbarGeometry(
            int trackX1,
            int trackY1,
            int trackX2,
            int trackY2,
            int thumbX1,
            int thumbY1,
            int thumbX2,
            int thumbY2,
            int travel
        ) {
            this.trackX1 = trackX1;
            this.trackY1 = trackY1;
            this.trackX2 = trackX2;
            this.trackY2 = trackY2;
            this.thumbX1 = thumbX1;
            this.thumbY1 = thumbY1;
            this.thumbX2 = thumbX2;
            this.thumbY2 = thumbY2;
            this.travel = travel;
        }

        private boolean isInsideTrack(int mouseX, int mouseY) {
            return mouseX >= trackX1 && mouseX <= trackX2 && mouseY >= trackY1 && mouseY <= trackY2;
        }

        private boolean isInsideThumb(int mouseX, int mouseY) {
            return mouseX >= thumbX1 && mouseX <= thumbX2 && mouseY >= thumbY1 && mouseY <= thumbY2;
        }

        private int scrollOffsetForTrackPosition(int pointer) {
            if (travel <= 0) return 0;

            int thumbSize = isVertical() ? thumbY2 - thumbY1 : thumbX2 - thumbX1;
            int trackStart = isVertical() ? trackY1 : trackX1;
            // Example: thumb 25, pointer 50 px into the track gives a thumb start of 50-12 = 38,
            // clamped to [0, travel]; 38*300/75 = 152 when maxScroll is 300 and travel is 75.
            int desiredThumbStart = clamp(pointer - (thumbSize / 2), trackStart, trackStart + travel);
            int relative = desiredThumbStart - trackStart;
            return clamp(Math.round((float) relative * maxScroll / travel), 0, maxScroll);
        }
    }
}
