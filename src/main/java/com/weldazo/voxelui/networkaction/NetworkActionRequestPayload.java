/*
 * Carries a client's action request to the server: a request id used to match the reply, the
 * action id as a string, and the request data as an NBT compound. The codec writes and reads these
 * fields in the same order.
 */
package com.weldazo.voxelui.networkaction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server request payload for runtime network actions.
 */
public record NetworkActionRequestPayload(
    String requestId,
    String actionId,
    CompoundTag data
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<NetworkActionRequestPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("voxelui", "network_action_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkActionRequestPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public NetworkActionRequestPayload decode(RegistryFriendlyByteBuf buf) {
                String requestId = buf.readUtf();
                String actionId = buf.readUtf();
                // readNbt can yield null, which is replaced by an empty compound so a decoded
                // payload's data is never null.
                CompoundTag data = buf.readNbt();
                return new NetworkActionRequestPayload(
                    requestId,
                    actionId,
                    data == null ? new CompoundTag() : data
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, NetworkActionRequestPayload payload) {
                buf.writeUtf(payload.requestId());
                buf.writeUtf(payload.actionId());
                // Null data is written as an empty compound, matching what decode produces for an
                // absent tag.
                buf.writeNbt(payload.data() == null ? new CompoundTag() : payload.data());
            }
        };

    @Override
    public CustomPacketPayload.Type<NetworkActionRequestPayload> type() {
        return TYPE;
    }
}
