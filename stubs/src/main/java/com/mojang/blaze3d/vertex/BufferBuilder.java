// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: counts the vertices added.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder {
    private int vertices;

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        vertices++;
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        return this;
    }

    /** Null when no vertex was added, as in the host. */
    public MeshData build() {
        return vertices == 0 ? null : new MeshData();
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
