/*
 * Immutable command for a flat colored strip, which the fallback fills as one rectangle at least
 * one pixel tall.
 */
package com.weldazo.voxelui.client.ui.render;

public record UiAccentLineCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        float x,
        float y,
        float width,
        float height,
        int color) implements UiRenderCommand {
}
