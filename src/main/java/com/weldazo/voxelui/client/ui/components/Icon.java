/*
 * Draws one texture as a square of configurable side, tinted by an ARGB colour, at the node's
 * padded origin. measure reports that square plus padding, and getDefaultStyles exposes the
 * source, size and tint.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

@ApiStatus(ApiStability.BETA)
public class Icon extends UINode implements StyleInspectable {

    public static final int DEFAULT_SIZE = 16;

    /**
     * Never null, since the constructor and src() both reject null; getDefaultStyles calls
     * toString on it.
     */
    private ResourceLocation src;
    private int size;
    private int tint;

    public Icon(ResourceLocation src) {
        this.src = Objects.requireNonNull(src, "src");
        this.size = DEFAULT_SIZE;
        this.tint = 0xFFFFFFFF;
    }

    public Icon src(ResourceLocation src) {
        this.src = Objects.requireNonNull(src, "src");
        return this;
    }

    public Icon size(int size) {
        // Sizes below 1 become 1, so the texture is never drawn at zero or negative size.
        this.size = Math.max(1, size);
        return this;
    }

    public Icon tint(int tint) {
        this.tint = tint;
        return this;
    }

    public ResourceLocation getSrc() { return src; }
    public int getSize() { return size; }
    public int getTint() { return tint; }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("src", src.toString(), src.toString(), StyleType.TEXT, StyleOrigin.component()),
                new StyleValue("size", Integer.toString(size), size, StyleType.SIZE, StyleOrigin.component()),
                new StyleValue("tint", Integer.toHexString(tint), tint, StyleType.COLOR, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // The available width is ignored; a 16 icon with padding 2 on each side measures 20 by 20.
        measuredWidth = size + paddingLeft + paddingRight;
        measuredHeight = size + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // The tint is read as ARGB: 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha 128/255,
        // about 0.5.
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;

        // Texture size equals draw size, so the whole texture is scaled to a size x size square at
        // the padded origin. The tint multiplies the texture colour and is reset after the draw.
        graphics.setColor(((tint >>> 16) & 0xFF) / 255.0F, ((tint >>> 8) & 0xFF) / 255.0F, (tint & 0xFF) / 255.0F, (tint >>> 24) / 255.0F);
        graphics.blit(src, drawX, drawY, 0.0F, 0.0F, size, size, size, size);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
