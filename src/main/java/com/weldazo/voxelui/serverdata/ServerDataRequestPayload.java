/*
 * Carries a request id and a provider id string from client to server.
 */
package com.weldazo.voxelui.serverdata;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for one server-side data provider snapshot. */
public record ServerDataRequestPayload(String requestId, String providerId) implements CustomPacketPayload {

    /**
     * Identifies this payload type on the network.
     */
    public static final Type<ServerDataRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("voxelui", "server_data_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerDataRequestPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ServerDataRequestPayload decode(RegistryFriendlyByteBuf buf) {
            // Fields are read in the same order encode writes them, request id then provider id;
            // changing the order on one side only would swap the two strings.
            return new ServerDataRequestPayload(buf.readUtf(), buf.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ServerDataRequestPayload payload) {
            buf.writeUtf(payload.requestId());
            buf.writeUtf(payload.providerId());
        }
    };

    @Override
    public Type<ServerDataRequestPayload> type() {
        return TYPE;
    }
}
