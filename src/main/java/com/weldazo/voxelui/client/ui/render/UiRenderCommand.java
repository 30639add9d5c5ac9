/*
 * Sealed set of the three command records the renderer accepts, all exposing primitive, layer and
 * shader variant.
 */
package com.weldazo.voxelui.client.ui.render;

public sealed interface UiRenderCommand permits UiShapeCommand, UiAccentLineCommand, UiMaskedTextureCommand {
    UiRenderPrimitive primitive();

    UiRenderLayer layer();

    String shaderVariant();
}
