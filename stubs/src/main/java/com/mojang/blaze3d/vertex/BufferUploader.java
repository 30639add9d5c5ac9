// Stand-in for the host class com.mojang.blaze3d.vertex.BufferUploader. There is no GPU to draw on.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
