/*
 * Immutable text style whose nonpositive scale is normalized to 1.0.
 */
package com.weldazo.voxelui.client.ui.text;

public record UiTextStyle(
    int color,
    boolean shadow,
    float scale
) {
    public UiTextStyle {
        scale = scale <= 0.0f ? 1.0f : scale;
    }
}
