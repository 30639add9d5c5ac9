/*
 * An invisible node of fixed height: measuring takes all the width offered and the constructor's
 * size as its height, and rendering draws nothing.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Espaçador que ocupa espaço vertical.
 */
@ApiStatus(ApiStability.BETA)
public class Spacer extends UINode {

    private final int size;

    public Spacer(int size) {
        this.size = size;
    }

    @Override
    public void measure(int availableWidth) {
        measuredWidth = availableWidth;
        // No padding, margin or minimum is applied here, so the height is exactly the size given.
        measuredHeight = size;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Invisible
    }
}
