/*
 * Layers child nodes on top of one another inside one padded box, ordered by a z-index stored with
 * each child. Measuring sizes the stack to its largest visible child plus padding. Layout gives
 * every visible child the same origin and the full inner area, so the children overlap. Rendering
 * paints an optional panel first and then the children in ascending z-index, while input runs from
 * the highest z-index down and stops at the first child that consumes the event.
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public class Stack extends UINode implements UiRenderContributor {

    /**
     * Kept in insertion order; every pass sorts a fresh copy by zIndex, so this list itself is
     * never reordered.
     */
    private final List<StackChild> children = new ArrayList<>();

    /**
     * Opaque white marks a value as unset: contributeRender draws no fill for exactly this
     * background value, and gives the border zero thickness when the border color equals it.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int borderColor = 0xFFFFFFFF;
    private boolean hasBorder = false;

    /**
     * Only a repaint is requested, since colors do not change the measured size.
     */
    public Stack background(int color) {
        this.backgroundColor = color;
        invalidateRender();
        return this;
    }

    public Stack border(int color) {
        this.borderColor = color;
        this.hasBorder = true;
        invalidateRender();
        return this;
    }

    /**
     * These overrides only narrow the return type, so chained calls keep returning Stack.
     */
    @Override
    public Stack margin(int all) {
        return super.margin(all);
    }

    @Override
    public Stack margin(int vertical, int horizontal) {
        return super.margin(vertical, horizontal);
    }

    @Override
    public Stack padding(int all) {
        return super.padding(all);
    }

    @Override
    public Stack padding(int vertical, int horizontal) {
        return super.padding(vertical, horizontal);
    }

    @Override
    public Stack minWidth(int min) {
        return super.minWidth(min);
    }

    @Override
    public Stack minHeight(int min) {
        return super.minHeight(min);
    }

    @Override
    public Stack maxWidth(int max) {
        return super.maxWidth(max);
    }

    @Override
    public Stack maxHeight(int max) {
        return super.maxHeight(max);
    }

    @Override
    public Stack visible(boolean v) {
        return super.visible(v);
    }

    /**
     * The default zIndex is the current child count, e.g. the first child gets 0 and the third
     * gets 2; after add(node, 5), the next plain add still uses the count, so it sits below that
     * child.
     */
    public Stack add(UINode node) {
        return add(node, children.size());
    }

    public Stack add(UINode node, int zIndex) {
        // The parent is set before the child is stored, and the measure is invalidated because the
        // stack's size depends on its children.
        node.setParent(this);
        children.add(new StackChild(node, zIndex));
        invalidateMeasure();
        return this;
    }

    public Stack clear() {
        // Every child is detached before the list is emptied.
        for (StackChild child : children) {
            child.node().setParent(null);
        }
        children.clear();
        invalidateMeasure();
        return this;
    }

    public List<UINode> getChildren() {
        // Returns the children in insertion order, not z order.
        return children.stream().map(StackChild::node).toList();
    }

    @Override
    public List<UINode> getLifecycleChildren() {
        return getChildren();
    }

    @Override
    public void measure(int availableWidth) {
        // Example: available 200, margins 4 and 4 and padding 8 and 8 give each child 176; a
        // widest child of outer width 100 yields a measuredWidth of max(116, minWidth). Margins
        // are subtracted here but not added to measuredWidth.
        int innerWidth = Math.max(0, availableWidth - marginLeft - marginRight - paddingLeft - paddingRight);
        int maxWidth = 0;
        int maxHeight = 0;

        for (StackChild child : orderedChildren()) {
            if (!child.node().isVisible())
                continue;
            child.node().measure(innerWidth);
            maxWidth = Math.max(maxWidth, child.node().getOuterWidth());
            maxHeight = Math.max(maxHeight, child.node().getOuterHeight());
        }

        this.measuredWidth = Math.max(maxWidth + paddingLeft + paddingRight, minWidth);
        this.measuredHeight = Math.max(maxHeight + paddingTop + paddingBottom, minHeight);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        // this.width and this.height are the values just set by super.layout; every visible child
        // gets the same top-left corner and the whole inner box with stretching on.
        int innerWidth = Math.max(0, this.width - paddingLeft - paddingRight);
        int innerHeight = Math.max(0, this.height - paddingTop - paddingBottom);

        int childX = this.x + paddingLeft;
        int childY = this.y + paddingTop;

        for (StackChild child : orderedChildren()) {
            if (!child.node().isVisible())
                continue;
            child.node().layout(childX, childY, innerWidth, innerHeight, true);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible)
            return;

        // The panel is submitted before any child renders, so the children draw over it.
        contributeRender(UiRenderService.getInstance());

        for (StackChild child : orderedChildren()) {
            if (child.node().isVisible()) {
                child.node().render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int fillColor = backgroundColor == 0xFFFFFFFF ? 0x00000000 : resolveRenderFillColor(backgroundColor);
        int resolvedBorderColor = hasBorder ? resolveRenderBorderColor(borderColor) : 0x00000000;
        int borderThickness = hasBorder && borderColor != 0xFFFFFFFF ? resolveRenderBorderThickness(1) : 0;
        // fillColor >>> 24 is the alpha byte; with a transparent fill and no thickness there is
        // nothing to draw, e.g. border(0xFFFFFFFF) sets hasBorder but leaves the thickness at 0.
        if (fillColor >>> 24 == 0 && borderThickness <= 0) {
            return;
        }
        String corner = resolveCornerStyle("sharp");
        // Any corner style other than "rounded", compared without regard to case, gives a plain
        // rectangle; the style string itself is passed on unchanged.
        UiShapeType shapeType = "rounded".equalsIgnoreCase(corner) ? UiShapeType.ROUNDED_RECTANGLE : UiShapeType.RECTANGLE;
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
                corner));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Clicks go top-most first and only to visible children under the cursor, so an overlay
        // that consumes a click keeps it from the layers below.
        List<StackChild> reversed = orderedChildrenDescending();
        for (StackChild child : reversed) {
            if (child.node().isVisible()
                    && child.node().isHovered(mouseX, mouseY)
                    && child.node().onClick(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Keyboard goes top-most first so focused overlays see input before underlying content.
        for (StackChild child : orderedChildrenDescending()) {
            // Neither visibility nor hover is checked, so hidden children still receive keys.
            if (child.node().onKeyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        for (StackChild child : orderedChildrenDescending()) {
            if (child.node().onCharTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        // Like clicks, scrolling needs visibility and hover; the double coordinates are truncated
        // to ints for the hover test.
        for (StackChild child : orderedChildrenDescending()) {
            if (child.node().isVisible()
                    && child.node().isHovered((int) mouseX, (int) mouseY)
                    && child.node().onMouseScrolled(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag events must continue to overlays even when the cursor temporarily leaves their outer bounds.
        for (StackChild child : orderedChildrenDescending()) {
            if (child.node().onMouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // Release events must continue to overlays even when the cursor temporarily leaves their outer bounds.
        for (StackChild child : orderedChildrenDescending()) {
            if (child.node().onMouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        // Ticks every child, hidden ones included, in ascending z order.
        for (StackChild child : orderedChildren()) {
            child.node().tick();
        }
    }

    /**
     * Stream sorting is stable, so children with equal zIndex keep their insertion order.
     */
    private List<StackChild> orderedChildren() {
        return children.stream()
                .sorted(Comparator.comparingInt(StackChild::zIndex))
                .toList();
    }

    /**
     * Reversing the comparator does not reverse ties: children with equal zIndex still come out in
     * insertion order here.
     */
    private List<StackChild> orderedChildrenDescending() {
        return children.stream()
                .sorted(Comparator.comparingInt(StackChild::zIndex).reversed())
                .toList();
    }

    private record StackChild(UINode node, int zIndex) {
    }
}
