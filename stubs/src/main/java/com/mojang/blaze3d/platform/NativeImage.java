// Stand-in for the host class com.mojang.blaze3d.platform.NativeImage: an image read into memory.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private NativeImage() {
    }

    public static NativeImage read(InputStream input) throws IOException {
        if (ImageIO.read(input) == null) {
            throw new IOException("Not an image");
        }
        return new NativeImage();
    }

    @Override
    public void close() {
    }
}
