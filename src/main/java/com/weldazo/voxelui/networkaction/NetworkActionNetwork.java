/*
 * Registers the request and response payload types and handles both. A client request is checked
 * step by step: its action id must parse, the sender must be a server player, and an action must
 * be registered under that id. The first check that fails replies with an error and stops.
 * Otherwise the data is decoded, the action runs, and its result is sent back under the same
 * request id and action id. Responses arriving on the client are passed to the client bridge.
 */
package com.weldazo.voxelui.networkaction;

import com.weldazo.voxelui.serverdata.ServerDataSerialization;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Runtime network wiring for network actions.
 */
@EventBusSubscriber(modid = "voxelui", bus = EventBusSubscriber.Bus.MOD)
public final class NetworkActionNetwork {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NETWORK_VERSION = "1";

    private NetworkActionNetwork() {
    }

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(
            NetworkActionRequestPayload.TYPE,
            NetworkActionRequestPayload.STREAM_CODEC,
            NetworkActionNetwork::handleRequest
        );
        registrar.playToClient(
            NetworkActionResponsePayload.TYPE,
            NetworkActionResponsePayload.STREAM_CODEC,
            NetworkActionNetwork::handleResponse
        );
    }

    private static void handleRequest(NetworkActionRequestPayload payload, IPayloadContext context) {
        ResourceLocation actionId;
        try {
            actionId = ResourceLocation.parse(payload.actionId());
        } catch (Exception ex) {
            context.reply(NetworkActionResponsePayload.error(
                payload.requestId(),
                payload.actionId(),
                "Invalid network action id: " + payload.actionId()
            ));
            return;
        }

        if (!(context.player() instanceof ServerPlayer serverPlayer)) {
            context.reply(NetworkActionResponsePayload.error(
                payload.requestId(),
                payload.actionId(),
                "Network actions are only available in PLAY phase."
            ));
            return;
        }

        NetworkAction action = NetworkActionRegistry.find(actionId).orElse(null);
        if (action == null) {
            context.reply(NetworkActionResponsePayload.error(
                payload.requestId(),
                payload.actionId(),
                "No NetworkAction registered for '" + actionId + "'"
            ));
            return;
        }

        try {
            // Decoding sits inside the try, so a runtime failure while decoding is answered like a
            // failure of the action itself.
            Map<String, Object> data = ServerDataSerialization.decodeBindings(payload.data());
            NetworkActionResult result = action.execute(new NetworkActionContext(actionId, serverPlayer, data));
            // An action that returns null is reported as a success with an empty message.
            context.reply(NetworkActionResponsePayload.fromResult(
                payload.requestId(),
                payload.actionId(),
                result == null ? NetworkActionResult.success("") : result
            ));
        } catch (RuntimeException ex) {
            // The full exception is logged on the server; the client receives only its message, or
            // a fixed text when the message is null.
            LOGGER.error("[VoxelUI] NetworkAction '{}' failed", actionId, ex);
            context.reply(NetworkActionResponsePayload.error(
                payload.requestId(),
                payload.actionId(),
                ex.getMessage() == null ? "Unknown action error." : ex.getMessage()
            ));
        }
    }

    private static void handleResponse(NetworkActionResponsePayload payload, IPayloadContext context) {
        NetworkActionClientBridge.handleResponse(payload);
    }
}
