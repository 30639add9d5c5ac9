/*
 * Per-frame drawing state: the graphics target, UI size and scale, and the current layer.
 */
package com.weldazo.voxelui.client.ui.render;

import net.minecraft.client.gui.GuiGraphics;

public record UiRenderContext(GuiGraphics graphics, int uiWidth, int uiHeight, float uiScale, UiRenderLayer layer) {
    /**
     * Records are immutable, so switching layers builds a new context with every other field kept;
     * the service relies on this in setLayer.
     */
    public UiRenderContext withLayer(UiRenderLayer newLayer) {
        return new UiRenderContext(this.graphics, this.uiWidth, this.uiHeight, this.uiScale, newLayer);
    }

    public float zOffset() {
        return this.layer.zOffset();
    }
}
