package com.weldazo.voxelui.serverdata;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server request to start listening to a provider.
 *
 * @param subscriptionId stable id used to unsubscribe later and correlate updates
 * @param providerId provider namespaced id
 */
public record StateSyncSubscribePayload(
    String subscriptionId,
    String providerId
) implements CustomPacketPayload {
    public static final Type<StateSyncSubscribePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("voxelui", "state_sync_subscribe")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, StateSyncSubscribePayload> STREAM_CODEC =
        StreamCodec.ofMember(StateSyncSubscribePayload::encode, StateSyncSubscribePayload::decode);

    @Override
    public Type<StateSyncSubscribePayload> type() {
        return TYPE;
    }

    private static StateSyncSubscribePayload decode(RegistryFriendlyByteBuf buffer) {
        return new StateSyncSubscribePayload(buffer.readUtf(), buffer.readUtf());
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(subscriptionId);
        buffer.writeUtf(providerId);
    }
}
