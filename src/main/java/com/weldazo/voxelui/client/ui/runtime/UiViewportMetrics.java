package com.weldazo.voxelui.client.ui.runtime;

/**
 * Immutable viewport snapshot used by layout orchestration.
 */
public record UiViewportMetrics(int guiWidth, int guiHeight) {

    /**
     * Clamps both dimensions to at least 1, so layout never sees a zero or negative viewport.
     */
    public UiViewportMetrics {
        guiWidth = Math.max(1, guiWidth);
        guiHeight = Math.max(1, guiHeight);
    }
}
