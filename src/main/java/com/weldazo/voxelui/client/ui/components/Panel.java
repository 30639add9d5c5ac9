/*
 * Arranges visible child nodes in a single column or row, with a gap scaled once at construction,
 * cross-axis alignment, per-child flexGrow and widthPercent, and an optional background and
 * border. A layout pass calls measure first, so each child and the panel get sizes. Then layout
 * places the children, giving leftover main-axis space to flex children. Then render submits the
 * panel shape and draws the children. An added Tooltip is held apart from the child list: it is
 * never measured, laid out, drawn or sent events here, only given the panel's bounds after layout.
 * Input events go to children in list order, and the first child that consumes one stops the rest.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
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
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public class Panel extends UINode implements StyleInspectable, UiRenderContributor {

    private final Direction direction;
    private final int gap;
    private final List<UINode> children = new ArrayList<>();

    private Alignment alignment = Alignment.START;
    /**
     * Set true only by a non-null call to alignment(). While it stays false, usesLegacyColumnWidth
     * can widen column children to the full inner width.
     */
    private boolean alignmentExplicit;

    /**
     * contributeRender reads exactly 0xFFFFFFFF as "no fill" and draws it transparent. The border
     * color only shows once border() has set hasBorder.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int borderColor = 0xFFFFFFFF;
    private boolean hasBorder = false;
    private Tooltip tooltipChild = null;

    public Panel(Direction direction, int gap) {
        this.direction = direction;
        // The gap is stored already scaled, so getGap, measure and layout all use scaled pixels.
        this.gap = UiScale.scale(gap);
    }

    public Panel background(int color) {
        backgroundColor = color;
        invalidateRender();
        return this;
    }

    public Panel border(int color) {
        borderColor = color;
        hasBorder = true;
        invalidateRender();
        return this;
    }

    public Panel alignment(Alignment alignment) {
        // A null argument falls back to START and clears the explicit flag, which restores the
        // default column width behavior.
        this.alignment = alignment == null ? Alignment.START : alignment;
        this.alignmentExplicit = alignment != null;
        invalidateLayout();
        return this;
    }

    @Override public Panel margin(int all) { return super.margin(all); }
    @Override public Panel margin(int vertical, int horizontal) { return super.margin(vertical, horizontal); }
    @Override public Panel padding(int all) { return super.padding(all); }
    @Override public Panel padding(int vertical, int horizontal) { return super.padding(vertical, horizontal); }
    @Override public Panel cornerStyle(String cornerStyle) { return super.cornerStyle(cornerStyle); }
    @Override public Panel minWidth(int min) { return super.minWidth(min); }
    @Override public Panel minHeight(int min) { return super.minHeight(min); }
    @Override public Panel maxWidth(int max) { return super.maxWidth(max); }
    @Override public Panel maxHeight(int max) { return super.maxHeight(max); }
    @Override public Panel visible(boolean v) { return super.visible(v); }
    @Override public Panel stretchCrossAxis(boolean stretch) { return super.stretchCrossAxis(stretch); }
    @Override public Panel flexGrow(double flexGrow) { return super.flexGrow(flexGrow); }
    @Override public Panel widthPercent(double widthPercent) { return super.widthPercent(widthPercent); }

    // --------------------------------------------------
    // Children
    // --------------------------------------------------

    public Panel add(UINode node) {
        // Only one tooltip is kept. A new one detaches the previous one, and neither goes into
        // children.
        if (node instanceof Tooltip t) {
            if (tooltipChild != null) tooltipChild.setParent(null);
            t.setParent(this);
            tooltipChild = t;
        } else {
            node.setParent(this);
            children.add(node);
        }
        invalidateMeasure();
        return this;
    }

    public Panel addAll(List<UINode> nodes) {
        for (UINode node : nodes) add(node);
        return this;
    }

    public Panel clear() {
        // Children are detached before the list is emptied so they no longer point back to this
        // panel.
        for (UINode c : children) c.setParent(null);
        children.clear();
        if (tooltipChild != null) {
            tooltipChild.setParent(null);
            tooltipChild = null;
        }
        invalidateMeasure();
        return this;
    }

    /**
     * Returns the backing list itself. Adding to or removing from it directly skips setParent and
     * invalidateMeasure.
     */
    public List<UINode> getChildren() {
        return children;
    }

    @Override
    public List<UINode> getLifecycleChildren() {
        // Without a tooltip the child list itself is returned. Otherwise a new list is built with
        // the tooltip last.
        if (tooltipChild == null) {
            return children;
        }

        List<UINode> lifecycleChildren = new ArrayList<>(children.size() + 1);
        lifecycleChildren.addAll(children);
        lifecycleChildren.add(tooltipChild);
        return lifecycleChildren;
    }

    public Tooltip getTooltip() {
        return tooltipChild;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getGap() {
        return gap;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("background", "unset", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("border", "unset", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("direction", direction.name(), direction, StyleType.ENUM, StyleOrigin.component()),
                new StyleValue("gap", Integer.toString(gap), gap, StyleType.SIZE, StyleOrigin.component()),
                new StyleValue("alignment", alignment.name(), alignment, StyleType.ENUM, StyleOrigin.component())
        );
    }

    // --------------------------------------------------
    // Layout
    // --------------------------------------------------

    @Override
    public void measure(int availableWidth) {
        // availableWidth is treated as the panel's outer width, so both padding and margin are
        // removed before children are measured.
        int innerWidth = availableWidth - paddingLeft - paddingRight - marginLeft - marginRight;

        for (UINode child : children) {
            if (!child.isVisible()) continue;
            // Percentage children are measured at their clamped share of innerWidth. All other
            // children are offered the whole inner width.
            child.measure(measureWidthForChild(child, innerWidth));
        }

        if (direction == Direction.COLUMN) {
            // Column: width = widest child; height = sum with gap
            int maxChildW = 0;
            int totalH = 0;
            boolean first = true;
            for (UINode child : children) {
                if (!child.isVisible()) continue;
                maxChildW = Math.max(maxChildW, child.getOuterWidth());
                if (!first) totalH += gap;
                totalH += child.getOuterHeight();
                first = false;
            }
            this.measuredWidth = maxChildW + paddingLeft + paddingRight;
            this.measuredHeight = totalH + paddingTop + paddingBottom;
        } else {
            List<UINode> visibleChildren = children.stream().filter(UINode::isVisible).toList();
            // Row space left after the gaps. For example, innerWidth 200 with gap 4 and three
            // visible children leaves 200 - 8 = 192.
            int mainAxisSpace = Math.max(0, innerWidth - (gap * Math.max(0, visibleChildren.size() - 1)));

            // Row: width = sum with gap; height = tallest child
            int totalW = 0;
            int maxChildH = 0;
            boolean first = true;
            for (UINode child : visibleChildren) {
                // Row children are measured again here. A 50% child in the 192 example gets
                // round(192 * 0.5) = 96, and a child without a percentage gets innerWidth.
                int measureWidth = child.getWidthPercent() >= 0
                        ? (int) Math.round(mainAxisSpace * (child.getWidthPercent() / 100.0))
                        : innerWidth;
                child.measure(measureWidth);

                if (!first) totalW += gap;
                // Row width sums preferred outer widths, not measured widths. A flex child
                // therefore adds only its margins plus minWidth, and its grown size is decided in
                // layout.
                totalW += preferredOuterWidth(child, mainAxisSpace);
                maxChildH = Math.max(maxChildH, child.getOuterHeight());
                first = false;
            }
            this.measuredWidth = totalW + paddingLeft + paddingRight;
            this.measuredHeight = maxChildH + paddingTop + paddingBottom;
        }

        // minWidth and minHeight only raise the size, after padding has been added.
        this.measuredWidth = Math.max(this.measuredWidth, minWidth);
        this.measuredHeight = Math.max(this.measuredHeight, minHeight);
    }

    @Override
    public void layout(int x, int y, int width) {
        // When no height is given, the panel's own measured outer height is used as the available
        // height.
        layout(x, y, width, getOuterHeight());
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        // The parent layout sets this.x, this.y, this.width and this.height, and every child
        // position below is computed from them.
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        int innerW = this.width - paddingLeft - paddingRight;
        List<UINode> visibleChildren = children.stream().filter(UINode::isVisible).toList();

        if (direction == Direction.COLUMN) {
            int cursor = this.y + paddingTop;
            int innerH = this.height - paddingTop - paddingBottom;
            // Free column height after children and gaps. For example, innerH 100 with children of
            // 30 and 20 and gap 5 gives 100 - 55 = 45 to share by flexGrow.
            int extraSpace = Math.max(0, innerH - totalOuterMainSize(visibleChildren));
            double totalFlexGrow = totalFlexGrow(visibleChildren);

            for (int i = 0; i < visibleChildren.size(); i++) {
                UINode child = visibleChildren.get(i);
                int extraHeight = allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow, false);
                int childOuterHeight = child.getOuterHeight() + extraHeight;

                int childOuterWidth = preferredColumnOuterWidth(child, innerW);
                int childX = alignedChildX(childOuterWidth, innerW);
                // A flex child is told to stretch along the main axis so it fills the extra height
                // it was given.
                child.layout(childX, cursor, childOuterWidth, childOuterHeight, child.getFlexGrow() > 0);
                // The cursor moves past the grown height plus the gap, so a later child starts
                // below an earlier child's added space.
                cursor += childOuterHeight + gap;
            }
        } else {
            int cursor = this.x + paddingLeft;
            int innerH = this.height - paddingTop - paddingBottom;

            int gapsWidth = gap * Math.max(0, visibleChildren.size() - 1);
            // Never negative, even when the gaps alone are wider than the inner width.
            int availableMainAxis = Math.max(0, innerW - gapsWidth);

            int baseUsed = 0;
            for (UINode child : visibleChildren) {
                baseUsed += preferredOuterWidth(child, availableMainAxis);
            }

            int extraSpace = Math.max(0, availableMainAxis - baseUsed);
            // Percentage children get no extra width, so their flexGrow is left out of the total.
            // Otherwise they would take part of the shares.
            double totalFlexGrow = totalFlexGrow(visibleChildren.stream()
                    .filter(child -> child.getWidthPercent() < 0)
                    .toList());

            for (int i = 0; i < visibleChildren.size(); i++) {
                UINode child = visibleChildren.get(i);
                int extraWidth = child.getWidthPercent() >= 0
                        ? 0
                        : allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow, true);
                int childOuterWidth = preferredOuterWidth(child, availableMainAxis) + extraWidth;
                // A stretching child fills the inner height, and alignedChildY then puts it at the
                // top for every alignment.
                int childOuterHeight = child.isStretchCrossAxis() ? innerH : child.getOuterHeight();
                int childY = alignedChildY(childOuterHeight, innerH);
                child.layout(cursor, childY, childOuterWidth, childOuterHeight);
                cursor += childOuterWidth + gap;
            }
        }

        // The tooltip's trigger area is the whole panel box, updated after each layout.
        if (tooltipChild != null) tooltipChild.setTriggerBounds(this.x, this.y, this.width, this.height);
    }

    // --------------------------------------------------
    // Rendering
    // --------------------------------------------------

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden panel submits no shape and draws none of its children.
        if (!visible) return;

        // The panel shape is submitted before any child render call is made.
        contributeRender(UiRenderService.getInstance());

        for (UINode child : children) {
            if (child.isVisible()) child.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // A border is drawn one pixel thick, or in a transparent color when border() was never
        // called.
        int fillStart = backgroundColor == 0xFFFFFFFF ? 0x00000000 : backgroundColor;
        int effectiveBorderColor = hasBorder ? borderColor : 0x00000000;
        int effectiveBorderThickness = 1;

        // The corner style falls back to "sharp". Only a case-insensitive "rounded" selects the
        // rounded shape.
        UiShapeType type =
                "rounded".equalsIgnoreCase(resolveCornerStyle("sharp"))
                        ? UiShapeType.ROUNDED_RECTANGLE
                        : UiShapeType.RECTANGLE;

        UiShapeCommand command =
                createStyledShapeCommand(
                        UiRenderPrimitive.PANEL_SHAPE,
                        UiRenderLayer.BASE,
                        type,
                        x,
                        y,
                        width,
                        height,
                        fillStart,
                        effectiveBorderColor,
                        effectiveBorderThickness,
                        "sharp");

        // Skip drawing when both fill and border are fully transparent (or the border has no thickness)
        if (((command.fillColorStart() | command.fillColorEnd()) >>> 24) != 0
                || ((command.borderColor() >>> 24) != 0 && !(command.borderThickness() <= 0f))) {
            renderService.render(command);
        }
    }

    // --------------------------------------------------
    // Events
    // --------------------------------------------------

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Clicks go only to visible children under the pointer. The first child that returns true
        // ends the search.
        for (UINode child : children) {
            if (child.isVisible() && child.isHovered(mouseX, mouseY)) {
                if (child.onClick(mouseX, mouseY, button)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Key presses go to every child in order, whether visible or hovered. Any focus check is
        // left to the child.
        for (UINode child : children) {
            if (child.onKeyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        for (UINode child : children) {
            if (child.onCharTyped(codePoint, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        for (UINode child : children) {
            // Scroll coordinates are cut to int only for the hover test. The child still receives
            // the double values.
            if (child.isVisible() && child.isHovered((int) mouseX, (int) mouseY)) {
                if (child.onMouseScrolled(mouseX, mouseY, delta)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // Releases go to every child without a hover check, so a child can finish a drag that
        // moved off it.
        for (UINode child : children) {
            if (child.onMouseReleased(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (UINode child : children) {
            if (child.onMouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        // Every child ticks, including hidden ones. The tooltip is not ticked here.
        for (UINode child : children) {
            child.tick();
        }
    }

    /**
     * Sums outer sizes along the main axis plus the gaps between them, and returns 0 for an empty
     * list. Only the column branch of layout calls it.
     */
    private int totalOuterMainSize(List<UINode> visibleChildren) {
        if (visibleChildren.isEmpty()) {
            return 0;
        }

        int total = gap * Math.max(0, visibleChildren.size() - 1);
        for (UINode child : visibleChildren) {
            total += direction == Direction.COLUMN ? child.getOuterHeight() : child.getOuterWidth();
        }
        return total;
    }

    private double totalFlexGrow(List<UINode> visibleChildren) {
        double total = 0.0;
        for (UINode child : visibleChildren) {
            total += child.getFlexGrow();
        }
        return total;
    }

    /**
     * Gives a child its share of extraSpace in proportion to its flexGrow. The last child gets the
     * remainder instead of its rounded share. It finds that remainder by recomputing every earlier
     * child's share, so the cost grows with the square of the child count.
     */
    private int allocatedExtra(List<UINode> visibleChildren,
                               int childIndex,
                               int extraSpace,
                               double totalFlexGrow,
                               boolean horizontal) {
        UINode child = visibleChildren.get(childIndex);
        // A zero or negative extraSpace, flexGrow or total flexGrow gives 0, so non-flex children
        // keep their base size.
        if (extraSpace <= 0 || child.getFlexGrow() <= 0.0 || totalFlexGrow <= 0.0) {
            return 0;
        }

        // The last child takes whatever is left so rounding never loses pixels
        if (childIndex == visibleChildren.size() - 1) {
            int consumed = 0;
            for (int i = 0; i < childIndex; i++) {
                // In a row, percentage children receive no extra, so they consume none.
                if (!horizontal || visibleChildren.get(i).getWidthPercent() < 0) {
                    consumed += allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow, horizontal);
                }
            }
            return Math.max(0, extraSpace - consumed);
        }

        // For example, extraSpace 45 with flexGrow 1 out of a total of 3 gives round(15.0) = 15.
        return (int) Math.round(extraSpace * (child.getFlexGrow() / totalFlexGrow));
    }

    private int alignedChildX(int childOuterWidth, int innerWidth) {
        int baseX = x + paddingLeft;

        return switch (alignment) {
            case START -> baseX;
            // Integer division rounds the offset down. For example, an inner width of 100 and a
            // child of 41 give an offset of 29. A child wider than the inner width starts at the
            // padding edge.
            case CENTER -> baseX + Math.max(0, (innerWidth - childOuterWidth) / 2);
            case END -> baseX + Math.max(0, innerWidth - childOuterWidth);
        };
    }

    private int alignedChildY(int childOuterHeight, int innerHeight) {
        int baseY = y + paddingTop;

        return switch (alignment) {
            case START -> baseY;
            case CENTER -> baseY + Math.max(0, (innerHeight - childOuterHeight) / 2);
            case END -> baseY + Math.max(0, innerHeight - childOuterHeight);
        };
    }

    /**
     * True only with the default START alignment, a child that does not stretch, and a child whose
     * measured outer width fits. In that case the column gives the child the full inner width.
     */
    private boolean usesLegacyColumnWidth(UINode child, int innerWidth) {
        return !alignmentExplicit
                && alignment == Alignment.START
                && !child.isStretchCrossAxis()
                && child.getOuterWidth() <= innerWidth;
    }

    /**
     * This is the base main-axis width in a row. A flex child starts from its margins plus
     * minWidth, a fixed child from its clamped measured width, and a percentage child from its
     * rounded percent of mainAxisSpace, without margins or min/max clamping.
     */
    private int preferredOuterWidth(UINode child, int mainAxisSpace) {
        if (child.getWidthPercent() < 0) {
            if (child.getFlexGrow() > 0) {
                return child.getMarginLeft() + child.getMarginRight() + child.getMinWidth();
            }

            return clampMeasuredOuterWidth(child, mainAxisSpace);
        }

        return (int) Math.round(mainAxisSpace * (child.getWidthPercent() / 100.0));
    }

    /**
     * The width offered to a child during the first measure pass in measure.
     */
    private int measureWidthForChild(UINode child, int innerWidth) {
        if (child.getWidthPercent() < 0) {
            return innerWidth;
        }

        return clampPercentWidth(child, innerWidth);
    }

    private int preferredColumnOuterWidth(UINode child, int innerWidth) {
        if (child.getWidthPercent() >= 0) {
            // Percentage column children get their margins added to the clamped percent width.
            // This sum can exceed innerWidth.
            return child.getMarginLeft() + child.getMarginRight() + clampPercentWidth(child, innerWidth);
        }

        // Other column children either take the full inner width, when usesLegacyColumnWidth
        // holds, or keep their outer width capped at innerWidth.
        return usesLegacyColumnWidth(child, innerWidth)
                ? innerWidth
                : Math.min(child.getOuterWidth(), innerWidth);
    }

    private int clampPercentWidth(UINode child, int innerWidth) {
        int percentWidth = (int) Math.round(innerWidth * (child.getWidthPercent() / 100.0));
        // Max is applied before min, so minWidth wins when they conflict. For example, min 50, max
        // 40 and a percent width of 30 give max(50, min(40, 30)) = 50.
        return Math.max(child.getMinWidth(), Math.min(child.getMaxWidth(), percentWidth));
    }

    /**
     * Caps content width at the row space left after margins, then applies min and max. For
     * example, space 100, margins 10 and measured width 120 give content min(120, 90) = 90 and a
     * result of 100.
     */
    private int clampMeasuredOuterWidth(UINode child, int mainAxisSpace) {
        int margins = child.getMarginLeft() + child.getMarginRight();
        int maxContentWidth = Math.max(0, mainAxisSpace - margins);
        int clampedContentWidth = Math.max(
                child.getMinWidth(),
                Math.min(child.getMaxWidth(), Math.min(child.getMeasuredWidth(), maxContentWidth)));
        return margins + clampedContentWidth;
    }
}
