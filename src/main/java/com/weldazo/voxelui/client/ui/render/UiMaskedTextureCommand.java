/*
 * Immutable command for a texture drawn in a shaped slot; the fallback uses only position, size
 * and texture, so tint, mask and corner style take effect only on other paths.
 */
package com.weldazo.voxelui.client.ui.render;

import net.minecraft.resources.ResourceLocation;

public record UiMaskedTextureCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        UiShapeType shapeType,
        float x,
        float y,
        float width,
        float height,
        ResourceLocation texture,
        int tintColor,
        String maskShape,
        String cornerStyle) implements UiRenderCommand {
}
