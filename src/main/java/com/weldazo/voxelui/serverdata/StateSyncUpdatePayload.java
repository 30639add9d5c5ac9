package com.weldazo.voxelui.serverdata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client live push for bindings updated by the server.
 *
 * @param subscriptionId stable subscription id known by the client
 * @param providerId provider namespaced id
 * @param bindings current bindings payload encoded as {@link CompoundTag}
 */
public record StateSyncUpdatePayload(
    String subscriptionId,
    String providerId,
    CompoundTag bindings
) implements CustomPacketPayload {
    public static final Type<StateSyncUpdatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("voxelui", "state_sync_update")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, StateSyncUpdatePayload> STREAM_CODEC =
        StreamCodec.ofMember(StateSyncUpdatePayload::encode, StateSyncUpdatePayload::decode);

    @Override
    public Type<StateSyncUpdatePayload> type() {
        return TYPE;
    }

    private static StateSyncUpdatePayload decode(RegistryFriendlyByteBuf buffer) {
        String subscriptionId = buffer.readUtf();
        String providerId = buffer.readUtf();
        CompoundTag bindings = buffer.readNbt();
        return new StateSyncUpdatePayload(subscriptionId, providerId, bindings == null ? new CompoundTag() : bindings);
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(subscriptionId);
        buffer.writeUtf(providerId);
        buffer.writeNbt(bindings == null ? new CompoundTag() : bindings);
    }
}
