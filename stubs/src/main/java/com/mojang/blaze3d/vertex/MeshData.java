// Stand-in for the host class com.mojang.blaze3d.vertex.MeshData: the vertices of one draw.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    @Override
    public void close() {
    }
}
