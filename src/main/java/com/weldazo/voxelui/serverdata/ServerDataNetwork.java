/*
 * Wires the server data payloads into the network and answers client requests on the server. At
 * mod bus registration it binds three client-to-server payloads (request, subscribe, unsubscribe)
 * and two server-to-client ones (response, update) to handlers. Requests are resolved through
 * ServerDataProviderRegistry, and the provider's map is cleaned and encoded to NBT. Success and
 * each handled failure are both sent back as a response carrying the same request id. Subscription
 * messages are checked and passed to StateSync, while responses and updates arriving on the client
 * go straight to ServerDataClientBridge.
 */
package com.weldazo.voxelui.serverdata;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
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
 * Network registration for server data requests.
 */
@EventBusSubscriber(modid = "voxelui", bus = EventBusSubscriber.Bus.MOD)
public final class ServerDataNetwork {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Version string given to the registrar for all five payloads registered below.
     */
    private static final String NETWORK_VERSION = "1";

    private ServerDataNetwork() {
    }

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(
                ServerDataRequestPayload.TYPE,
                ServerDataRequestPayload.STREAM_CODEC,
                ServerDataNetwork::handleRequest);
        registrar.playToClient(
                ServerDataResponsePayload.TYPE,
                ServerDataResponsePayload.STREAM_CODEC,
                ServerDataNetwork::handleResponse);
        registrar.playToServer(
                StateSyncSubscribePayload.TYPE,
                StateSyncSubscribePayload.STREAM_CODEC,
                ServerDataNetwork::handleStateSyncSubscribe);
        registrar.playToServer(
                StateSyncUnsubscribePayload.TYPE,
                StateSyncUnsubscribePayload.STREAM_CODEC,
                ServerDataNetwork::handleStateSyncUnsubscribe);
        registrar.playToClient(
                StateSyncUpdatePayload.TYPE,
                StateSyncUpdatePayload.STREAM_CODEC,
                ServerDataNetwork::handleStateSyncUpdate);
    }

    /**
     * Each return path below sends one reply with the client's request id, which is what lets the
     * client's pending entry be cleared.
     */
    private static void handleRequest(ServerDataRequestPayload payload, IPayloadContext context) {
        ResourceLocation providerId;
        try {
            // A malformed id string gets an error reply instead of an exception, so the client
            // still hears back.
            providerId = ResourceLocation.parse(payload.providerId());
        } catch (Exception ex) {
            // Replies echo the raw provider string from the payload, not the parsed id.
            context.reply(ServerDataResponsePayload.error(
                    payload.requestId(),
                    payload.providerId(),
                    "Invalid server data provider id: " + payload.providerId()));
            return;
        }

        // Providers need a ServerPlayer for their context; any other sender gets the PLAY phase
        // error at the end.
        if (context.player() instanceof ServerPlayer serverPlayer) {
            ServerDataProvider provider = ServerDataProviderRegistry.find(providerId).orElse(null);
            if (provider == null) {
                context.reply(ServerDataResponsePayload.error(
                        payload.requestId(),
                        payload.providerId(),
                        "No ServerDataProvider registered for '" + providerId + "'"));
                return;
            }

            try {
                Map<String, ?> values = provider.provide(new ServerDataRequestContext(providerId, serverPlayer));
                // Entries with a null or blank key or a null value are dropped, so {"hp": 20, "":
                // 5, "mana": null} is sent as just hp.
                Map<String, Object> normalized = new LinkedHashMap<>();
                if (values != null) {
                    for (Map.Entry<String, ?> entry : values.entrySet()) {
                        if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                            continue;
                        }
                        normalized.put(entry.getKey(), entry.getValue());
                    }
                }
                // encodeBindings runs inside the try, so a value of an unsupported type becomes an
                // error reply carrying its IllegalArgumentException message.
                context.reply(ServerDataResponsePayload.success(
                        payload.requestId(),
                        payload.providerId(),
                        ServerDataSerialization.encodeBindings(normalized)));
            } catch (RuntimeException ex) {
                LOGGER.error("[VoxelUI] ServerDataProvider '{}' failed", providerId, ex);
                // The error text falls back to a fixed string when the exception has no message.
                context.reply(ServerDataResponsePayload.error(
                        payload.requestId(),
                        payload.providerId(),
                        ex.getMessage() == null ? "Unknown provider error." : ex.getMessage()));
            }
            return;
        }

        context.reply(ServerDataResponsePayload.error(
                payload.requestId(),
                payload.providerId(),
                "Server data requests are only available in PLAY phase."));
    }

    private static void handleResponse(ServerDataResponsePayload payload, IPayloadContext context) {
        ServerDataClientBridge.handleResponse(payload);
    }

    /**
     * Invalid or unknown provider ids are only logged and no reply is sent, so the client's
     * subscription simply never gets updates.
     */
    private static void handleStateSyncSubscribe(StateSyncSubscribePayload payload, IPayloadContext context) {
        ResourceLocation providerId;
        try {
            providerId = ResourceLocation.parse(payload.providerId());
        } catch (Exception ex) {
            LOGGER.warn("[VoxelUI] Ignoring invalid StateSync provider id '{}'", payload.providerId());
            return;
        }

        // Senders that are not a ServerPlayer are ignored without a log entry.
        if (context.player() instanceof ServerPlayer serverPlayer) {
            if (ServerDataProviderRegistry.find(providerId).isEmpty()) {
                LOGGER.warn("[VoxelUI] Ignoring StateSync subscription for unknown provider '{}'", providerId);
                return;
            }
            StateSync.subscribe(payload.subscriptionId(), providerId, serverPlayer);
        }
    }

    private static void handleStateSyncUnsubscribe(StateSyncUnsubscribePayload payload, IPayloadContext context) {
        // Removal goes by subscription id alone; neither the sender nor the provider is checked
        // here.
        StateSync.unsubscribe(payload.subscriptionId());
    }

    private static void handleStateSyncUpdate(StateSyncUpdatePayload payload, IPayloadContext context) {
        ServerDataClientBridge.handleStateSyncUpdate(payload);
    }
}
