/*
 * Sizes an anchored overlay's content box and places it in the GUI viewport, using the anchor and
 * maximum width from the overlay options. Callers take the width from contentWidth and pass it, or
 * a content height, to startX and startY.
 */
package com.weldazo.voxelui.client.ui.runtime;

import com.weldazo.voxelui.client.ui.screens.GlobalUiOverlayOptions;

public final class AnchoredOverlayLayoutSpace implements UiLayoutSpace {
    private final GlobalUiOverlayOptions options;
    private final int minWidth;
    private final int horizontalMargin;
    private final int edgePadding;

    public AnchoredOverlayLayoutSpace(GlobalUiOverlayOptions options, int minWidth, int horizontalMargin, int edgePadding) {
        this.options = options;
        this.minWidth = minWidth;
        this.horizontalMargin = horizontalMargin;
        this.edgePadding = edgePadding;
    }

    @Override
    public int contentWidth(UiViewportMetrics viewport) {
        // The width is the viewport width less the margin, capped at the options' maximum, and
        // minWidth wins even past the viewport. For example, 300 wide with margin 20, max 200 and
        // min 100 gives 200.
        return Math.max(minWidth, Math.min(viewport.guiWidth() - horizontalMargin, options.maxWidth()));
    }

    @Override
    public int startX(UiViewportMetrics viewport, int contentWidth) {
        return switch (options.anchor()) {
            case TOP_LEFT, BOTTOM_LEFT -> edgePadding;
            // Right anchors keep edgePadding from the right edge but never start closer than
            // edgePadding to the left edge.
            case TOP_RIGHT, BOTTOM_RIGHT -> Math.max(edgePadding, viewport.guiWidth() - contentWidth - edgePadding);
            case CENTER -> Math.max(0, (viewport.guiWidth() - contentWidth) / 2);
        };
    }

    @Override
    public int startY(UiViewportMetrics viewport, int contentHeight) {
        return switch (options.anchor()) {
            case TOP_LEFT, TOP_RIGHT -> edgePadding;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> Math.max(edgePadding, viewport.guiHeight() - contentHeight - edgePadding);
            case CENTER -> Math.max(0, (viewport.guiHeight() - contentHeight) / 2);
        };
    }
}
