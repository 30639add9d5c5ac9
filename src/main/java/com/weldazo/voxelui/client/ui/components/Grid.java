/*
 * Arranges its visible children in rows holding a fixed number of equal-width cells, with a scaled
 * gap between neighbouring cells and between rows, and can paint a background and border behind
 * them. measure sizes each child to the cell width and sums the tallest child of each row. layout
 * then places children using those cached heights, so measure must run before layout. Rendering
 * hands the grid's own panel shape to the shared render service before drawing visible children.
 * Input and tick calls are passed to children in insertion order, and input stops at the first
 * child that consumes it.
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
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public class Grid extends UINode implements UiRenderContributor {

    /**
     * Set once and at least 1, because the constructor rejects zero or negative counts; every row
     * except possibly the last holds this many visible children.
     */
    private final int columns;
    /**
     * Already passed through UiScale and clamped to zero; it separates both adjacent cells and
     * adjacent rows.
     */
    private final int gap;
    /**
     * Insertion order decides cell order: visible children fill rows left to right, and hidden
     * ones take no cell.
     */
    private final List<UINode> children = new ArrayList<>();

    // -1 leaves the background unpainted
    private int backgroundColor = -1;
    /**
     * Read only after border() has been called; border(-1) sets the flag but yields zero
     * thickness, so no border line is drawn.
     */
    private int borderColor = -1;
    private boolean hasBorder = false;

    public Grid(int columns, int gap) {
        if (columns <= 0) throw new IllegalArgumentException("columns must be > 0");
        this.columns = columns;
        // A scaled gap below zero becomes 0.
        this.gap = Math.max(0, UiScale.scale(gap));
    }

    public Grid background(int color) { this.backgroundColor = color; invalidateRender(); return this; }
    public Grid border(int color) { this.borderColor = color; this.hasBorder = true; invalidateRender(); return this; }

    /**
     * These overrides only narrow the return type to Grid, so chained calls can continue with grid
     * methods such as add or background.
     */
    @Override public Grid margin(int all) { return super.margin(all); }
    @Override public Grid margin(int vertical, int horizontal) { return super.margin(vertical, horizontal); }
    @Override public Grid padding(int all) { return super.padding(all); }
    @Override public Grid padding(int vertical, int horizontal) { return super.padding(vertical, horizontal); }
    @Override public Grid minWidth(int min) { return super.minWidth(min); }
    @Override public Grid minHeight(int min) { return super.minHeight(min); }
    @Override public Grid maxWidth(int max) { return super.maxWidth(max); }
    @Override public Grid maxHeight(int max) { return super.maxHeight(max); }
    @Override public Grid visible(boolean v) { return super.visible(v); }
    @Override public Grid stretchCrossAxis(boolean stretch) { return super.stretchCrossAxis(stretch); }

    /**
     * Sets the parent before adding and marks the measurement stale so the next pass recomputes
     * rows; the same node added twice occupies two cells.
     */
    public Grid add(UINode node) {
        node.setParent(this);
        children.add(node);
        invalidateMeasure();
        return this;
    }

    public Grid addAll(List<UINode> nodes) {
        for (UINode node : nodes) add(node);
        return this;
    }

    /**
     * Parents are detached while the children are still reachable through the list, then the list
     * is emptied.
     */
    public Grid clear() {
        for (UINode child : children) child.setParent(null);
        children.clear();
        invalidateMeasure();
        return this;
    }

    /**
     * Returns the backing list itself, so changes made through it skip setParent and
     * invalidateMeasure.
     */
    public List<UINode> getChildren() { return children; }
    /**
     * The lifecycle pass sees every child, visible or not.
     */
    @Override
    public List<UINode> getLifecycleChildren() { return children; }
    public int getColumns() { return columns; }
    public int getGap() { return gap; }

    @Override
    public void measure(int availableWidth) {
        // Margins are removed here, but the reported width below adds back only padding, so the
        // measured width excludes margins.
        int innerWidth = Math.max(0, availableWidth - marginLeft - marginRight - paddingLeft - paddingRight);
        List<UINode> visibleChildren = visibleChildren();
        int cellWidth = computeCellWidth(innerWidth);

        int totalHeight = 0;
        // Rows are slices of the visible list: with 5 children and 2 columns the slices are [0,2),
        // [2,4) and [4,5), giving height row0 + gap + row1 + gap + row2. With no visible children
        // the loop never runs and only padding is measured.
        for (int rowStart = 0; rowStart < visibleChildren.size(); rowStart += columns) {
            int rowHeight = 0;
            int rowEnd = Math.min(rowStart + columns, visibleChildren.size());
            for (int i = rowStart; i < rowEnd; i++) {
                UINode child = visibleChildren.get(i);
                // Each child measures at the cell width, so its outer height reflects that width.
                child.measure(cellWidth);
                rowHeight = Math.max(rowHeight, child.getOuterHeight());
            }
            if (rowStart > 0) totalHeight += gap;
            totalHeight += rowHeight;
        }

        measuredWidth = innerWidth + paddingLeft + paddingRight;
        measuredHeight = totalHeight + paddingTop + paddingBottom;

        measuredWidth = Math.max(measuredWidth, minWidth);
        measuredHeight = Math.max(measuredHeight, minHeight);
    }

    @Override
    public void layout(int x, int y, int width) {
        // Uses the measured outer height as the available height, so this overload depends on an
        // earlier measure.
        layout(x, y, width, getOuterHeight());
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        // Runs first because the cell positions below read this.x, this.y and this.width.
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        List<UINode> visibleChildren = visibleChildren();
        int innerWidth = Math.max(0, this.width - paddingLeft - paddingRight);
        int cellWidth = computeCellWidth(innerWidth);
        int cursorY = this.y + paddingTop;

        for (int rowStart = 0; rowStart < visibleChildren.size(); rowStart += columns) {
            int rowEnd = Math.min(rowStart + columns, visibleChildren.size());
            int rowHeight = 0;

            for (int i = rowStart; i < rowEnd; i++) {
                // Heights come from the last measure, and every cell in the row is given the
                // tallest child's height.
                rowHeight = Math.max(rowHeight, visibleChildren.get(i).getOuterHeight());
            }

            for (int column = 0; column < rowEnd - rowStart; column++) {
                UINode child = visibleChildren.get(rowStart + column);
                // With cellWidth 30 and gap 5, columns 0, 1 and 2 start 0, 35 and 70 past the left
                // padding.
                int childX = this.x + paddingLeft + column * (cellWidth + gap);
                child.layout(childX, cursorY, cellWidth, rowHeight);
            }

            // The gap is also added after the last row, but cursorY is not read again after the
            // loop.
            cursorY += rowHeight + gap;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // The grid's own shape is submitted to the shared service before any child draws.
        contributeRender(UiRenderService.getInstance());

        for (UINode child : children) {
            if (child.isVisible()) child.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // A background of -1 becomes fill 0, whose alpha byte is zero, which the early return
        // below treats as nothing to fill.
        int fillColor = backgroundColor == -1 ? 0 : resolveRenderFillColor(backgroundColor);
        int resolvedBorderColor = hasBorder ? resolveRenderBorderColor(borderColor) : 0;
        int borderThickness = hasBorder && borderColor != -1 ? resolveRenderBorderThickness(1) : 0;
        // Submits nothing only when the fill is fully transparent and there is no border
        // thickness; a border over a transparent fill still draws.
        if (((fillColor >>> 24) == 0) && borderThickness <= 0) return;

        String corner = resolveCornerStyle("sharp");
        // Only the style value "rounded", in any letter case, gives a rounded rectangle; anything
        // else, including the default "sharp", gives a plain rectangle.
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
        // Only visible children under the pointer are tried, in insertion order, and the first
        // that handles the click ends the search.
        for (UINode child : children) {
            if (child.isVisible() && child.isHovered(mouseX, mouseY) && child.onClick(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Key presses reach children in order regardless of visibility or pointer position,
        // stopping at the first that consumes them.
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
            // The coordinates are truncated to int only for the hover test; the child still
            // receives the original doubles.
            if (child.isVisible()
                    && child.isHovered((int) mouseX, (int) mouseY)
                    && child.onMouseScrolled(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags and releases skip the visibility and hover checks, so a child still receives them
        // after the pointer has left its bounds.
        for (UINode child : children) {
            if (child.onMouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        for (UINode child : children) {
            if (child.onMouseReleased(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        // Every child ticks, hidden ones included.
        for (UINode child : children) {
            child.tick();
        }
    }

    private List<UINode> visibleChildren() {
        // Builds a fresh unmodifiable list on each call, so measure and layout each filter
        // separately.
        return children.stream().filter(UINode::isVisible).toList();
    }

    private int computeCellWidth(int innerWidth) {
        if (columns == 1) return innerWidth;
        // innerWidth 101, 3 columns and gap 5 give (101 - 10) / 3 = 30, and integer division
        // leaves 1 pixel unused at the right; when the gaps alone exceed the inner width the
        // result is clamped to 0.
        return Math.max(0, (innerWidth - gap * (columns - 1)) / columns);
    }
}
