// Stand-in for the host class net.minecraft.client.renderer.ShaderInstance. There is no GPU: a
// shader is only its program file, and a missing file throws IOException, as in the host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        ResourceLocation program = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        if (provider.getResource(program).isEmpty()) {
            throw new IOException("Could not find shader program " + program);
        }
    }

    public Uniform getUniform(String name) {
        return uniforms.computeIfAbsent(name, ignored -> new Uniform());
    }

    /** A shader uniform; with no GPU the values are only kept. */
    public static class Uniform {
        private final float[] values = new float[4];

        public void set(float x) {
            values[0] = x;
        }

        public void set(float x, float y) {
            set(x);
            values[1] = y;
        }

        public void set(float x, float y, float z, float w) {
            set(x, y);
            values[2] = z;
            values[3] = w;
        }

        public void set(int x) {
            set((float) x);
        }

        public void set(Matrix4f matrix) {
            set(matrix.m00(), matrix.m11(), matrix.m22(), matrix.m33());
        }
    }
}
