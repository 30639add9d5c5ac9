/*
 * Kinds of UI element a command draws, used for shader availability and render-mode tracking.
 */
package com.weldazo.voxelui.client.ui.render;

public enum UiRenderPrimitive {
    ROUNDED_HEX,
    PANEL_SHAPE,
    OUTLINE_SHAPE,
    ACCENT_LINE,
    MASKED_IMAGE_SLOT
}
