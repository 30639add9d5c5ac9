// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor: sends payloads
// over the loopback connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Only the local player receives; payloads to others are dropped.
        NetworkRegistry.sendToClient(player, payload);
    }
}
