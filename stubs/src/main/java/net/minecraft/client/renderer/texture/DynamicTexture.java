// Stand-in for the host class net.minecraft.client.renderer.texture.DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** There is no GPU to upload to. */
    public void upload() {
    }

    public void setFilter(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
        pixels.close();
    }
}
