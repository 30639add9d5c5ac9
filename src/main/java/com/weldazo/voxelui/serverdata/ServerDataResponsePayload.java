/*
 * Carries a provider's answer back to the client: the echoed request and provider ids, a success
 * flag, encoded bindings and an optional error message.
 */
package com.weldazo.voxelui.serverdata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server response for one server-side data provider snapshot. */
public record ServerDataResponsePayload(
        String requestId,
        String providerId,
        boolean success,
        CompoundTag bindings,
        String errorMessage
) implements CustomPacketPayload {

    public static final Type<ServerDataResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("voxelui", "server_data_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerDataResponsePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ServerDataResponsePayload decode(RegistryFriendlyByteBuf buf) {
            String requestId = buf.readUtf();
            String providerId = buf.readUtf();
            boolean success = buf.readBoolean();
            // readNbt may yield null, which is replaced by an empty tag so decoded bindings are
            // not null.
            CompoundTag bindings = buf.readNbt();
            // The error text is preceded by a presence flag; when the flag is false the message
            // decodes as an empty string.
            String errorMessage = buf.readBoolean() ? buf.readUtf() : "";
            return new ServerDataResponsePayload(
                    requestId,
                    providerId,
                    success,
                    bindings == null ? new CompoundTag() : bindings,
                    errorMessage);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ServerDataResponsePayload payload) {
            buf.writeUtf(payload.requestId());
            buf.writeUtf(payload.providerId());
            buf.writeBoolean(payload.success());
            // A null bindings tag is written as an empty one, so the NBT slot is always present in
            // the layout.
            buf.writeNbt(payload.bindings() == null ? new CompoundTag() : payload.bindings());
            // A null or blank message is sent as absent, so an error with message "  " arrives as
            // "".
            boolean hasError = payload.errorMessage() != null && !payload.errorMessage().isBlank();
            buf.writeBoolean(hasError);
            if (hasError) {
                buf.writeUtf(payload.errorMessage());
            }
        }
    };

    public static ServerDataResponsePayload success(String requestId, String providerId, CompoundTag bindings) {
        // Null bindings become an empty tag and the error text is empty.
        return new ServerDataResponsePayload(requestId, providerId, true, bindings == null ? new CompoundTag() : bindings, "");
    }

    public static ServerDataResponsePayload error(String requestId, String providerId, String errorMessage) {
        // Error responses carry an empty bindings tag.
        return new ServerDataResponsePayload(requestId, providerId, false, new CompoundTag(), errorMessage);
    }

    @Override
    public Type<ServerDataResponsePayload> type() {
        return TYPE;
    }
}
