/*
 * Passes the requested provider id and the asking server player.
 */
package com.weldazo.voxelui.serverdata;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record ServerDataRequestContext(ResourceLocation providerId, ServerPlayer player) {
}
