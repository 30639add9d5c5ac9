/*
 * Carries the input a server network action runs with.
 */
package com.weldazo.voxelui.networkaction;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Input passed to a runtime network action.
 */
public record NetworkActionContext(
    ResourceLocation actionId,
    ServerPlayer player,
    Map<String, Object> data
) {

    public NetworkActionContext {
        // Null data becomes an empty map; otherwise the copy is unmodifiable, and Map.copyOf
        // throws on null keys or values.
        data = Map.copyOf(data == null ? Map.of() : new LinkedHashMap<>(data));
    }
}
