/*
 * Carries one subscription id from client to server, written and read as a single UTF string.
 */
package com.weldazo.voxelui.serverdata;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server request to stop listening to a subscription.
 *
 * @param subscriptionId stable subscription id
 */
public record StateSyncUnsubscribePayload(
    String subscriptionId
) implements CustomPacketPayload {
    /**
     * The registry-style id names this packet type; it differs from the subscribe and update ids.
     */
    public static final Type<StateSyncUnsubscribePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("voxelui", "state_sync_unsubscribe")
    );

    /**
     * ofMember pairs the instance encode with the static decode, so the write order in encode must
     * match the read order in decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StateSyncUnsubscribePayload> STREAM_CODEC =
        StreamCodec.ofMember(StateSyncUnsubscribePayload::encode, StateSyncUnsubscribePayload::decode);

    @Override
    public Type<StateSyncUnsubscribePayload> type() {
        return TYPE;
    }

    private static StateSyncUnsubscribePayload decode(RegistryFriendlyByteBuf buffer) {
        return new StateSyncUnsubscribePayload(buffer.readUtf());
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(subscriptionId);
    }
}
