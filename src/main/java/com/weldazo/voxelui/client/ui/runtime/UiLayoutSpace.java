/*
 * Defines how a layout space sizes and places content inside a viewport, plus a shared rule for a
 * root panel's width.
 */
package com.weldazo.voxelui.client.ui.runtime;

import com.weldazo.voxelui.client.ui.components.Panel;

public interface UiLayoutSpace {
    int contentWidth(UiViewportMetrics viewport);

    int startX(UiViewportMetrics viewport, int contentWidth);

    int startY(UiViewportMetrics viewport, int contentHeight);

    /**
     * For example, requested 150, measured 180, max 160 and min 170 give 170, so min beats max; a
     * null root returns the request unchanged.
     */
    default int resolveRootLayoutWidth(Panel root, int requestedWidth) {
        if (root == null) return requestedWidth;
        int measuredWidth = root.getMeasuredWidth();
        int desiredWidth = Math.max(requestedWidth, measuredWidth);
        int maxWidth = root.getMaxWidth();
        // Integer.MAX_VALUE means the root has no upper width bound
        if (maxWidth != Integer.MAX_VALUE) {
            desiredWidth = Math.min(desiredWidth, maxWidth);
        }
        return Math.max(root.getMinWidth(), desiredWidth);
    }
}
