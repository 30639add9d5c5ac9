package com.weldazo.voxelui.client.ui.runtime;

/**
 * Zero or negative scales become 0.0001.
 */
public record UiRenderMetrics(float pixelScale) {
    public UiRenderMetrics {
        // Keep the scale strictly positive
        pixelScale = Math.max(0.0001f, pixelScale);
    }
}
