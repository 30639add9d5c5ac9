/*
 * Rebuilds this container's children on every measure by running an item template over the list
 * its supplier returns, then sizes and places them as a column or a row. measure calls
 * syncChildren before measuring, so layout only sees children created by the most recent measure.
 * layout divides leftover main-axis space among children with positive flex grow, while row
 * children with a width percentage take a fixed share of the space left after gaps. Tooltip
 * results from the template are kept out of layout; after layout they receive this container's
 * whole box as trigger bounds. Rendering issues this node's panel shape before drawing children,
 * and input is offered to children in list order until one consumes it.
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

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Reactive container that builds its children from a supplied list.
 */
@ApiStatus(ApiStability.BETA)
public class ForEach<T> extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Checked non-null in the constructor; picks the column or row branch in measure and layout.
     */
    private final Direction direction;
    /**
     * Scaled once in the constructor, so every use in measure and layout, and getGap, is in
     * rendering units.
     */
    private final int gap;
    /** Internal children container for the items rendered by this dynamic container. */
    private final java.util.List<UINode> children = new java.util.ArrayList<>();

    /**
     * The default returns an empty list, so an unconfigured container measures to its padding and
     * minimum sizes only.
     */
    private Supplier<? extends java.util.List<? extends T>> itemsSupplier = java.util.List::of;
    private BiFunction<? super T, Integer, ? extends UINode> itemTemplate =
        (item, index) -> new Spacer(0);

    private Alignment alignment = Alignment.START;
    /**
     * True only after alignment(...) gets a non-null value; while false, usesLegacyColumnWidth can
     * give column children the full inner width.
     */
    private boolean alignmentExplicit;

    /**
     * -1 means unset and becomes a fully transparent fallback fill in contributeRender, so
     * background(-1) cannot choose that int as a colour.
     */
    private int backgroundColor = -1;
    private int borderColor = -1;
    /**
     * borderColor is passed as the fallback border only once border(...) has set this flag.
     */
    private boolean hasBorder = false;

    /**
     * Last Tooltip produced by the template in the latest sync; it is not in children, so it is
     * not measured, rendered or sent input here.
     */
    private Tooltip tooltipChild = null;

    /**
     * Creates a reactive container with the given layout direction and spacing.
     *
     * @param direction main-axis direction for child layout
     * @param gap spacing in logical pixels scaled by {@link UiScale}
     */
    public ForEach(Direction direction, int gap) {
        this.direction = java.util.Objects.requireNonNull(direction, "direction");
        this.gap = UiScale.scale(gap);
    }

    /**
     * Uses a caller-owned item list as the supplied item source.
     */
    public ForEach<T> items(java.util.List<? extends T> items) {
        java.util.Objects.requireNonNull(items, "items");
        // Captures the caller's list reference, so changes to that list show up at the next
        // measure, when syncChildren reads it again.
        this.itemsSupplier = () -> items;
        invalidateMeasure();
        return this;
    }

    /**
     * Sets the supplier used to resolve items during measure.
     */
    public ForEach<T> itemsSupplier(Supplier<? extends java.util.List<? extends T>> itemsSupplier) {
        this.itemsSupplier = java.util.Objects.requireNonNull(itemsSupplier, "itemsSupplier");
        invalidateMeasure();
        return this;
    }

    /**
     * Maps each item and index to a child node.
     */
    public ForEach<T> itemTemplate(BiFunction<? super T, Integer, ? extends UINode> itemTemplate) {
        this.itemTemplate = java.util.Objects.requireNonNull(itemTemplate, "itemTemplate");
        invalidateMeasure();
        return this;
    }

    /**
     * Convenience overload for item templates that do not need the row index.
     */
    public ForEach<T> itemTemplate(Function<? super T, ? extends UINode> itemTemplate) {
        java.util.Objects.requireNonNull(itemTemplate, "itemTemplate");
        // Wraps the one-argument template so it ignores the index.
        this.itemTemplate = (item, index) -> itemTemplate.apply(item);
        invalidateMeasure();
        return this;
    }

    /** Sets the background colour. */
    public ForEach<T> background(int color) {
        backgroundColor = color;
        invalidateRender();
        return this;
    }

    /** Sets the border colour. */
    public ForEach<T> border(int color) {
        borderColor = color;
        hasBorder = true;
        invalidateRender();
        return this;
    }

    /** Sets how children are aligned on the cross axis. */
    public ForEach<T> alignment(Alignment alignment) {
        // A null argument resets to START and clears alignmentExplicit, which re-enables the
        // full-width column rule in usesLegacyColumnWidth.
        this.alignment = alignment == null ? Alignment.START : alignment;
        this.alignmentExplicit = alignment != null;
        invalidateLayout();
        return this;
    }

    /**
     * Covariant overrides in this group only narrow the return type so chained calls keep the
     * ForEach<T> type.
     */
    @Override
    public ForEach<T> margin(int all) {
        return super.margin(all);
    }

    @Override
    public ForEach<T> margin(int vertical, int horizontal) {
        return super.margin(vertical, horizontal);
    }

    @Override
    public ForEach<T> padding(int all) {
        return super.padding(all);
    }

    @Override
    public ForEach<T> padding(int vertical, int horizontal) {
        return super.padding(vertical, horizontal);
    }

    @Override
    public ForEach<T> cornerStyle(String cornerStyle) {
        return super.cornerStyle(cornerStyle);
    }

    @Override
    public ForEach<T> minWidth(int min) {
        return super.minWidth(min);
    }

    @Override
    public ForEach<T> minHeight(int min) {
        return super.minHeight(min);
    }

    @Override
    public ForEach<T> maxWidth(int max) {
        return super.maxWidth(max);
    }

    @Override
    public ForEach<T> maxHeight(int max) {
        return super.maxHeight(max);
    }

    @Override
    public ForEach<T> visible(boolean visible) {
        return super.visible(visible);
    }

    @Override
    public ForEach<T> stretchCrossAxis(boolean stretch) {
        return super.stretchCrossAxis(stretch);
    }

    @Override
    public ForEach<T> flexGrow(double flexGrow) {
        return super.flexGrow(flexGrow);
    }

    @Override
    public ForEach<T> widthPercent(double widthPercent) {
        return super.widthPercent(widthPercent);
    }

    /** Returns the generated child nodes, excluding internally owned tooltip children. */
    public java.util.List<UINode> getChildren() {
        // Returns the internal list itself; its contents are replaced on every measure.
        return children;
    }

    /** Returns generated children plus the item-template tooltip owned by this container. */
    @Override
    public java.util.List<UINode> getLifecycleChildren() {
        if (tooltipChild == null) {
            return children;
        }

        // Builds a fresh list so the tooltip is never added to the layout children list.
        java.util.List<UINode> lifecycleChildren = new java.util.ArrayList<>(children.size() + 1);
        lifecycleChildren.addAll(children);
        lifecycleChildren.add(tooltipChild);
        return lifecycleChildren;
    }

    /** Returns the configured layout direction. */
    public Direction getDirection() { return direction; }

    /** Returns the configured child gap, already scaled for rendering. */
    public int getGap() { return gap; }

    /** Returns how children are aligned on the cross axis. */
    public Alignment getAlignment() { return alignment; }

    @Override
    public java.util.List<StyleValue> getDefaultStyles() {
        // background and border report their raw ints, which are -1 while unset.
        return java.util.List.of(
            new StyleValue("background", "unset", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
            new StyleValue("border", "unset", borderColor, StyleType.COLOR, StyleOrigin.component()),
            new StyleValue("direction", direction.name(), direction, StyleType.ENUM, StyleOrigin.component()),
            new StyleValue("gap", Integer.toString(gap), gap, StyleType.SIZE, StyleOrigin.component()),
            new StyleValue("alignment", alignment.name(), alignment, StyleType.ENUM, StyleOrigin.component())
        );
    }

    /**
     * Rebuilds item children and measures them according to the configured direction.
     *
     * <p>Column stacks visible children vertically after measuring each child against the inner width. Row re-measures
     * visible children, resolving percentage widths against the space left after gaps, and sums their preferred outer
     * widths while tracking the maximum child outer height.</p>
     */
    @Override
    public void measure(int availableWidth) {
        // Every measure discards the previous children and calls the template again for each item
        // before anything is measured.
        syncChildren();
        // Subtracts this node's margins as well as padding, so availableWidth is treated as the
        // outer width.
        int innerWidth = availableWidth - paddingLeft - paddingRight - marginLeft - marginRight;

        for (UINode child : children) {
            if (!child.isVisible())
                continue;
            // First pass: percentage children get their clamped percent of innerWidth, others get
            // innerWidth.
            child.measure(measureWidthForChild(child, innerWidth));
        }

        if (direction == Direction.COLUMN) {
            int maxChildW = 0;
            int totalH = 0;
            boolean first = true;
            for (UINode child : children) {
                if (!child.isVisible())
                    continue;
                maxChildW = Math.max(maxChildW, child.getOuterWidth());
                if (!first) {
                    // The gap goes only between visible children: heights 10, 20 and 30 with gap 4
                    // give totalH 68.
                    totalH += gap;
                }
                totalH += child.getOuterHeight();
                first = false;
            }
            // Padding is added back here; margins are not part of measuredWidth.
            measuredWidth = maxChildW + paddingLeft + paddingRight;
            measuredHeight = totalH + paddingTop + paddingBottom;
        } else {
            java.util.List<UINode> visibleChildren = children.stream().filter(UINode::isVisible).toList();
            // Space left for children after gaps, floored at 0: innerWidth 200, gap 4 and three
            // visible children give 192.
            int mainAxisSpace = Math.max(0, innerWidth - gap * Math.max(0, visibleChildren.size() - 1));
            int totalW = 0;
            int maxChildH = 0;
            boolean first = true;
            for (UINode child : visibleChildren) {
                // Row children are measured a second time; a percentage child now gets its share
                // of mainAxisSpace without min/max clamping, so 50% of 192 is 96.
                int measureWidth = child.getWidthPercent() >= 0.0
                    ? (int) Math.round(mainAxisSpace * (child.getWidthPercent() / 100.0))
                    : innerWidth;
                child.measure(measureWidth);
                if (!first) {
                    totalW += gap;
                }
                // A flex child contributes only its margins plus minWidth, so the measured row
                // width leaves out any growth.
                totalW += preferredOuterWidth(child, mainAxisSpace);
                maxChildH = Math.max(maxChildH, child.getOuterHeight());
                first = false;
            }
            measuredWidth = totalW + paddingLeft + paddingRight;
            measuredHeight = maxChildH + paddingTop + paddingBottom;
        }

        // Minimum sizes are applied last and include padding.
        measuredWidth = Math.max(measuredWidth, minWidth);
        measuredHeight = Math.max(measuredHeight, minHeight);
    }

    /** Arranges visible children within the measured outer height. */
    @Override
    public void layout(int x, int y, int width) {
        // Uses this node's own measured outer height as the available height.
        layout(x, y, width, getOuterHeight());
    }

    /** Arranges visible children within an explicit viewport height. */
    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    /**
     * Arranges visible children along the active direction and gives remaining space to children with positive flex
     * grow. Percentage children use explicit width assignment in row layout.
     */
    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        // Everything below is derived from this.x, this.y, this.width and this.height as they
        // stand after super.layout.
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        int innerW = this.width - paddingLeft - paddingRight;
        java.util.List<UINode> visibleChildren = children.stream().filter(UINode::isVisible).toList();

        if (direction == Direction.COLUMN) {
            int cursor = this.y + paddingTop;
            int innerH = this.height - paddingTop - paddingBottom;
            // Column leftover height after children and gaps, never negative; only flex children
            // share it.
            int extraSpace = Math.max(0, innerH - totalOuterMainSize(visibleChildren));
            double totalFlexGrow = totalFlexGrow(visibleChildren);

            for (int i = 0; i < visibleChildren.size(); i++) {
                UINode child = visibleChildren.get(i);
                int extraHeight = allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow);
                int childOuterHeight = child.getOuterHeight() + extraHeight;
                // Width comes from preferredColumnOuterWidth and the cross-axis position from
                // alignment; the flex flag is passed on as stretchMainAxis.
                int childOuterWidth = preferredColumnOuterWidth(child, innerW);
                int childX = alignedChildX(childOuterWidth, innerW);
                child.layout(childX, cursor, childOuterWidth, childOuterHeight, child.getFlexGrow() > 0.0);
                // Advances by the allocated height, extra space included, plus the gap.
                cursor += childOuterHeight + gap;
            }
        } else {
            int cursor = this.x + paddingLeft;
            int innerH = this.height - paddingTop - paddingBottom;
            int gapsWidth = gap * Math.max(0, visibleChildren.size() - 1);
            int availableMainAxis = Math.max(0, innerW - gapsWidth);
            int baseUsed = 0;
            for (UINode child : visibleChildren) {
                baseUsed += preferredOuterWidth(child, availableMainAxis);
            }
            // Example: innerW 200, two children, gap 4 gives 196; a fixed 60-wide child and a flex
            // child with minWidth 10 and no margins use 70, leaving 126, so the flex child is laid
            // out 136 wide.
            int extraSpace = Math.max(0, availableMainAxis - baseUsed);
            // Only non-percentage children count toward the flex total, matching the zero extra
            // given to percentage children below.
            double totalFlexGrow = totalFlexGrow(
                visibleChildren.stream().filter(child -> child.getWidthPercent() < 0.0).toList()
            );

            for (int i = 0; i < visibleChildren.size(); i++) {
                UINode child = visibleChildren.get(i);
                int extraWidth = child.getWidthPercent() >= 0.0
                    ? 0
                    : allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow);
                int childOuterWidth = preferredOuterWidth(child, availableMainAxis) + extraWidth;
                // Stretching children fill the inner height; others keep their measured outer
                // height and are placed by alignedChildY.
                int childOuterHeight = child.isStretchCrossAxis() ? innerH : child.getOuterHeight();
                int childY = alignedChildY(childOuterHeight, innerH);
                child.layout(cursor, childY, childOuterWidth, childOuterHeight);
                cursor += childOuterWidth + gap;
            }
        }

        if (tooltipChild != null) {
            // The tooltip's trigger area is this container's full box, padding included.
            tooltipChild.setTriggerBounds(this.x, this.y, this.width, this.height);
        }
    }

    /** Publishes this node's fill shape and renders visible children last. */
    @Override
    public void render(net.minecraft.client.gui.GuiGraphics ctx, int mouseX, int mouseY, float partialTick) {
        // A hidden container draws neither its panel nor its children.
        if (!visible)
            return;
        // The panel is issued before any child renders.
        contributeRender(UiRenderService.getInstance());
        for (UINode child : children) {
            if (child.isVisible())
                child.render(ctx, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // Fallback colours for createStyledShapeCommand: unset background and an unset border both
        // become fully transparent.
        int fallbackFill = backgroundColor == -1 ? 0x00000000 : backgroundColor;
        int fallbackBorder = hasBorder ? borderColor : 0x00000000;
        UiShapeCommand command = createStyledShapeCommand(
            UiRenderPrimitive.PANEL_SHAPE,
            UiRenderLayer.BASE,
            "rounded".equalsIgnoreCase(resolveCornerStyle("sharp"))
                ? UiShapeType.ROUNDED_RECTANGLE
                : UiShapeType.RECTANGLE,
            x,
            y,
            width,
            height,
            fallbackFill,
            fallbackBorder,
            1,
            "sharp"
        );
        // ORing both fill ends before taking the alpha byte is zero only if both are fully
        // transparent; for example 0x80FF0000 | 0 keeps alpha 0x80 and is drawn. Drawing is
        // skipped only when the border is also invisible or has no thickness.
        if (((command.fillColorStart() | command.fillColorEnd()) >>> 24) == 0
            && ((command.borderColor() >>> 24) == 0 || command.borderThickness() <= 0.0f)) {
            return;
        }

        renderService.render(command);
    }

    /** Dispatches to visible hovered children in order and consumes the event when any child handles it. */
    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Clicks reach only visible children under the pointer; earlier children in list order get
        // first chance.
        for (UINode child : children) {
            if (child.isVisible() && child.isHovered(mouseX, mouseY)) {
                if (child.onClick(mouseX, mouseY, button))
                    return true;
            }
        }
        return false;
    }

    /** Dispatches keyboard events to children in order. */
    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys go to every child, hidden or not, in list order until one returns true.
        for (UINode child : children) {
            if (child.onKeyPressed(keyCode, scanCode, modifiers))
                return true;
        }
        return false;
    }

    /** Dispatches character input to children in order. */
    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        for (UINode child : children) {
            if (child.onCharTyped(codePoint, modifiers))
                return true;
        }
        return false;
    }

    /** Dispatches wheel events to hovered children in order. */
    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        for (UINode child : children) {
            // Coordinates are truncated to int for the hover test but passed to the child
            // unchanged.
            if (child.isVisible() && child.isHovered((int) mouseX, (int) mouseY)) {
                if (child.onMouseScrolled(mouseX, mouseY, delta))
                    return true;
            }
        }
        return false;
    }

    /** Dispatches mouse button release events to children in order. */
    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // Release and drag events reach every child regardless of visibility or hover.
        for (UINode child : children) {
            if (child.onMouseReleased(mouseX, mouseY, button))
                return true;
        }
        return false;
    }

    /** Dispatches drag events to children in order. */
    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (UINode child : children) {
            if (child.onMouseDragged(mouseX, mouseY, button, dragX, dragY))
                return true;
        }
        return false;
    }

    /** Propagates {@link UINode#tick()} to generated children. */
    @Override
    public void tick() {
        // Ticks every child, hidden ones included; the tooltip is not ticked here.
        for (UINode child : children) {
            child.tick();
        }
    }

    /**
     * Materializes the current supplier result into child nodes parented to this container.
     *
     * <p>Previous generated children are parent-detached before the replacement list is rebuilt. The last
     * {@link Tooltip} produced by the item template becomes the lifecycle-owned tooltip for this container; all other
     * children are treated as normal layout children. A null supplier result or a null generated child is
     * rejected with {@link IllegalStateException}.</p>
     */
    private void syncChildren() {
        // Called on every sync; a null list fails before any existing child is touched.
        java.util.List<? extends T> items = itemsSupplier.get();
        if (items == null) {
            throw new IllegalStateException("ForEach itemsSupplier returned null");
        }

        // Old layout children are detached before the list is cleared and rebuilt.
        for (UINode child : children) {
            child.setParent(null);
        }
        children.clear();
        tooltipChild = null;

        for (int i = 0; i < items.size(); i++) {
            UINode node = itemTemplate.apply(items.get(i), i);
            if (node == null) {
                throw new IllegalStateException("ForEach itemTemplate returned null at index " + i);
            }
            // A Tooltip takes no slot in children, so later child positions no longer match item
            // indices; with several tooltips only the last is kept.
            if (node instanceof Tooltip tooltip) {
                tooltip.setParent(this);
                tooltipChild = tooltip;
                continue;
            }

            node.setParent(this);
            children.add(node);
        }
    }

    /**
     * Sums outer main sizes plus gaps between them; an empty list gives 0 rather than a negative
     * gap count.
     */
    private int totalOuterMainSize(java.util.List<UINode> visibleChildren) {
        if (visibleChildren.isEmpty()) {
            return 0;
        }

        int total = gap * Math.max(0, visibleChildren.size() - 1);
        for (UINode child : visibleChildren) {
            total += (direction == Direction.COLUMN) ? child.getOuterHeight() : child.getOuterWidth();
        }
        return total;
    }

    private double totalFlexGrow(java.util.List<UINode> visibleChildren) {
        double total = 0.0;
        for (UINode child : visibleChildren) {
            total += child.getFlexGrow();
        }
        return total;
    }

    /**
     * Gives a flex child its rounded proportional share of extraSpace. The last visible child
     * instead gets extraSpace minus the shares recomputed for the earlier indices, floored at 0,
     * which absorbs rounding when that child has positive flex: extra 5 split evenly gives 3 (2.5
     * rounded) then 2.
     */
    private int allocatedExtra(
        java.util.List<UINode> visibleChildren,
        int childIndex,
        int extraSpace,
        double totalFlexGrow
    ) {
        UINode child = visibleChildren.get(childIndex);
        // Non-flex children, no leftover space or a zero flex total yield nothing.
        if (extraSpace <= 0 || child.getFlexGrow() <= 0.0 || totalFlexGrow <= 0.0) {
            return 0;
        }

        if (childIndex == visibleChildren.size() - 1) {
            int consumed = 0;
            for (int i = 0; i < childIndex; i++) {
                consumed += allocatedExtra(visibleChildren, i, extraSpace, totalFlexGrow);
            }
            return Math.max(0, extraSpace - consumed);
        }

        return (int) Math.round(extraSpace * (child.getFlexGrow() / totalFlexGrow));
    }

    /**
     * Integer division floors the centre offset: inner width 100 and child 35 give baseX + 32. A
     * child wider than the inner width stays at the start.
     */
    private int alignedChildX(int childOuterWidth, int innerWidth) {
        int baseX = this.x + paddingLeft;
        return switch (alignment) {
            case START -> baseX;
            case CENTER -> baseX + Math.max(0, (innerWidth - childOuterWidth) / 2);
            case END -> baseX + Math.max(0, innerWidth - childOuterWidth);
        };
    }

    private int alignedChildY(int childOuterHeight, int innerHeight) {
        int baseY = this.y + paddingTop;
        return switch (alignment) {
            case START -> baseY;
            case CENTER -> baseY + Math.max(0, (innerHeight - childOuterHeight) / 2);
            case END -> baseY + Math.max(0, innerHeight - childOuterHeight);
        };
    }

    /**
     * True only when alignment was never set explicitly, is START, the child does not stretch and
     * it fits; such a column child is laid out at the full inner width.
     */
    private boolean usesLegacyColumnWidth(UINode child, int innerWidth) {
        return !alignmentExplicit
            && alignment == Alignment.START
            && !child.isStretchCrossAxis()
            && child.getOuterWidth() <= innerWidth;
    }

    /**
     * Row width a child claims before flex distribution. Flex children claim margins plus
     * minWidth, others their clamped measured width. Percentage children take a plain share of
     * mainAxisSpace with no margins or min/max, so 25% of 192 is 48.
     */
    private int preferredOuterWidth(UINode child, int mainAxisSpace) {
        if (child.getWidthPercent() < 0.0) {
            return child.getFlexGrow() > 0.0
                ? child.getMarginLeft() + child.getMarginRight() + child.getMinWidth()
                : clampMeasuredOuterWidth(child, mainAxisSpace);
        }
        return (int) Math.round(mainAxisSpace * (child.getWidthPercent() / 100.0));
    }

    /**
     * Non-percentage children measure against the full inner width; percentage children measure
     * against their clamped content width.
     */
    private int measureWidthForChild(UINode child, int innerWidth) {
        if (child.getWidthPercent() < 0.0) {
            return innerWidth;
        }

        return clampPercentWidth(child, innerWidth);
    }

    /**
     * Percentage columns add margins to their clamped share; other children take the full inner
     * width under the legacy rule, else their outer width capped at innerWidth.
     */
    private int preferredColumnOuterWidth(UINode child, int innerWidth) {
        if (child.getWidthPercent() >= 0.0) {
            return child.getMarginLeft()
                + child.getMarginRight()
                + clampPercentWidth(child, innerWidth);
        }

        return usesLegacyColumnWidth(child, innerWidth)
            ? innerWidth
            : Math.min(child.getOuterWidth(), innerWidth);
    }

    /**
     * Because max is taken last, minWidth wins when it exceeds maxWidth: 30% of 200 is 60, raised
     * to 80 when minWidth is 80.
     */
    private int clampPercentWidth(UINode child, int innerWidth) {
        int percentWidth = (int) Math.round(innerWidth * (child.getWidthPercent() / 100.0));
        return Math.max(child.getMinWidth(), Math.min(child.getMaxWidth(), percentWidth));
    }

    /**
     * Content is capped at the space left after margins, then raised to minWidth, which may exceed
     * that space: space 100, margins 10 and measured 120 give 90 content and 100 outer.
     */
    private int clampMeasuredOuterWidth(UINode child, int mainAxisSpace) {
        int margins = child.getMarginLeft() + child.getMarginRight();
        int maxContentWidth = Math.max(0, mainAxisSpace - margins);
        int clampedContentWidth = Math.max(
            child.getMinWidth(),
            Math.min(child.getMaxWidth(), Math.min(child.getMeasuredWidth(), maxContentWidth))
        );
        return margins + clampedContentWidth;
    }
}
