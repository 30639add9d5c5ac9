/*
 * Draw layers in stacking order, each with a fixed depth offset that the render context exposes.
 */
package com.weldazo.voxelui.client.ui.render;

public enum UiRenderLayer {
    BASE(0.0F),
    OVERLAY(80.0F),
    MODAL(200.0F),
    NOTIFICATION(240.0F);

    private final float zOffset;

    UiRenderLayer(float zOffset) {
        this.zOffset = zOffset;
    }

    public float zOffset() {
        return this.zOffset;
    }
}
