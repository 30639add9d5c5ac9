/*
 * Exposes a host's viewport, layout space and render metrics, and derives sizes and positions
 * through default methods that forward to the layout space with the current viewport.
 */
package com.weldazo.voxelui.client.ui.runtime;

import com.weldazo.voxelui.client.ui.components.Panel;

public interface UiHost {
    UiViewportMetrics viewportMetrics();

    UiLayoutSpace layoutSpace();

    UiRenderMetrics renderMetrics();

    default int screenWidth() {
        return viewportMetrics().guiWidth();
    }

    default int screenHeight() {
        return viewportMetrics().guiHeight();
    }

    default float uiScale() {
        return renderMetrics().pixelScale();
    }

    /**
     * Gives the same GUI width as screenWidth, and uiHeight likewise matches screenHeight.
     */
    default int uiWidth() {
        return viewportMetrics().guiWidth();
    }

    default int uiHeight() {
        return viewportMetrics().guiHeight();
    }

    /**
     * Screen coordinates map straight to UI coordinates, rounding to the nearest int with halves
     * going up, so 2.5 gives 3 and -2.5 gives -2.
     */
    default int toUiX(double screenX) {
        return (int) Math.round(screenX);
    }

    default int toUiY(double screenY) {
        return (int) Math.round(screenY);
    }

    default int getContentWidth() {
        return layoutSpace().contentWidth(viewportMetrics());
    }

    default int getStartX(int contentWidth) {
        return layoutSpace().startX(viewportMetrics(), contentWidth);
    }

    default int getStartY(int contentHeight) {
        return layoutSpace().startY(viewportMetrics(), contentHeight);
    }

    default int resolveRootLayoutWidth(Panel root, int requestedWidth) {
        return layoutSpace().resolveRootLayoutWidth(root, requestedWidth);
    }
}
