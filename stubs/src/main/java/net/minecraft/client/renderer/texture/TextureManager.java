// Stand-in for the host class net.minecraft.client.renderer.texture.TextureManager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** Registers a dynamic texture under minecraft:dynamic/name_N, as the host does. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int id = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + id);
        textures.put(location, texture);
        return location;
    }
}
