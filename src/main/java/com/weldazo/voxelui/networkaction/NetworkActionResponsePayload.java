/*
 * Carries the outcome of a network action from the server back to the client, tagged with the same
 * request id and action id as the request. The message is optional on the wire, and two factories
 * build a response either from an action result or from an error text.
 */
package com.weldazo.voxelui.networkaction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client response payload for runtime network actions.
 */
public record NetworkActionResponsePayload(
    String requestId,
    String actionId,
    boolean success,
    String message
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<NetworkActionResponsePayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("voxelui", "network_action_response")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkActionResponsePayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public NetworkActionResponsePayload decode(RegistryFriendlyByteBuf buf) {
                // Arguments are evaluated left to right, so the reads follow the write order; the
                // second boolean is the message flag, and an absent message decodes as an empty
                // string.
                return new NetworkActionResponsePayload(
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readBoolean(),
                    buf.readBoolean() ? buf.readUtf() : ""
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, NetworkActionResponsePayload payload) {
                buf.writeUtf(payload.requestId());
                buf.writeUtf(payload.actionId());
                buf.writeBoolean(payload.success());
                // A null or blank message is sent as absent, so a message of "  " arrives on the
                // client as "".
                boolean hasMessage = payload.message() != null && !payload.message().isBlank();
                buf.writeBoolean(hasMessage);
                if (hasMessage) {
                    buf.writeUtf(payload.message());
                }
            }
        };

    public static NetworkActionResponsePayload fromResult(
        String requestId,
        String actionId,
        NetworkActionResult result
    ) {
        // The result's message is never null, because NetworkActionResult replaces null with an
        // empty string.
        return new NetworkActionResponsePayload(requestId, actionId, result.success(), result.message());
    }

    public static NetworkActionResponsePayload error(String requestId, String actionId, String message) {
        return new NetworkActionResponsePayload(requestId, actionId, false, message);
    }

    @Override
    public CustomPacketPayload.Type<NetworkActionResponsePayload> type() {
        return TYPE;
    }
}
