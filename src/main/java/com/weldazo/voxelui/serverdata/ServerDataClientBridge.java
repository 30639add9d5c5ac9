/*
 * Tracks client-side server data calls: one-shot requests and ongoing state sync subscriptions.
 * request and subscribe store a callback under a fresh random UUID string in a concurrent map,
 * then send a payload naming that id and the provider. The network handlers pass the server's
 * answers to handleResponse or handleStateSyncUpdate, which look the id up, decode the bindings
 * into a snapshot and call the callback. A pending request is consumed by its first response,
 * while a subscription stays until unsubscribe removes it.
 */
package com.weldazo.voxelui.serverdata;

import com.weldazo.voxelui.debug.PacketCapture;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side pending request bridge.
 */
public final class ServerDataClientBridge {

    /**
     * Keyed by request id; an entry lives from request until its response arrives or cancel
     * removes it.
     */
    private static final Map<String, PendingRequest> PENDING = new ConcurrentHashMap<>();
    /**
     * Keyed by subscription id; updates only read entries, so they stay until unsubscribe or
     * clearForTests removes them.
     */
    private static final Map<String, StateSyncSubscription> STATE_SYNC_SUBSCRIPTIONS = new ConcurrentHashMap<>();

    private ServerDataClientBridge() {
    }

    public static String request(ResourceLocation providerId, BiConsumer<String, ServerDataSnapshot> callback) {
        Objects.requireNonNull(providerId, "providerId");
        Objects.requireNonNull(callback, "callback");

        String requestId = UUID.randomUUID().toString();

        // Stored before sending, so the entry already exists by the time the server's reply is
        // handled.
        PENDING.put(requestId, new PendingRequest(providerId, callback));

        try {
            PacketDistributor.sendToServer(new ServerDataRequestPayload(requestId, providerId.toString()));
            // Record outgoing request for packet capture.
            PacketCapture.record(PacketCapture.Dir.OUT, PacketCapture.Kind.DATA_REQUEST,
                    providerId.toString(), true, "");
            return requestId;
        } catch (RuntimeException ex) {
            // A failed send must not leave an entry that no response will ever clear; the
            // exception still reaches the caller.
            PENDING.remove(requestId);
            throw ex;
        }
    }

    /**
     * Only drops the local entry, so a response that arrives later finds nothing and is ignored;
     * the server is not told.
     */
    public static void cancel(String requestId) {
        if (requestId == null) {
            return;
        }

        PENDING.remove(requestId);
    }

    public static String subscribe(ResourceLocation providerId, Consumer<ServerDataSnapshot> callback) {
        Objects.requireNonNull(providerId, "providerId");
        Objects.requireNonNull(callback, "callback");

        String subscriptionId = UUID.randomUUID().toString();
        STATE_SYNC_SUBSCRIPTIONS.put(subscriptionId, new StateSyncSubscription(providerId, callback));

        try {
            PacketDistributor.sendToServer(new StateSyncSubscribePayload(subscriptionId, providerId.toString()));
            PacketCapture.record(PacketCapture.Dir.OUT, PacketCapture.Kind.SYNC_SUBSCRIBE,
                    providerId.toString(), true, subscriptionId.substring(0, 8));
            return subscriptionId;
        } catch (RuntimeException ex) {
            STATE_SYNC_SUBSCRIPTIONS.remove(subscriptionId);
            throw ex;
        }
    }

    public static void unsubscribe(String subscriptionId) {
        if (subscriptionId == null || subscriptionId.isBlank()) {
            return;
        }

        // Removing locally first means no further updates reach the callback even if the message
        // below cannot be sent; an unknown or already removed id sends nothing.
        StateSyncSubscription removed = STATE_SYNC_SUBSCRIPTIONS.remove(subscriptionId);
        if (removed == null) {
            return;
        }

        // Send failures are swallowed, and the local entry stays removed either way.
        try {
            PacketDistributor.sendToServer(new StateSyncUnsubscribePayload(subscriptionId));
            PacketCapture.record(PacketCapture.Dir.OUT, PacketCapture.Kind.SYNC_UNSUBSCRIBE,
                    removed.providerId().toString(), true, subscriptionId.substring(0, 8));
        } catch (RuntimeException ignored) {
        }
    }

    public static void handleResponse(ServerDataResponsePayload payload) {
        // remove rather than get makes each request fire its callback at most once; a duplicate,
        // unknown or cancelled id yields null and is dropped.
        PendingRequest pending = PENDING.remove(payload.requestId());
        if (pending == null) {
            return;
        }
        // Record incoming response for packet capture.
        PacketCapture.record(PacketCapture.Dir.IN, PacketCapture.Kind.DATA_RESPONSE,
                pending.providerId().toString(), payload.success(),
                payload.success() ? "ok" : ("ERR: " + payload.errorMessage()));

        // On failure the snapshot carries the payload's error text, which is empty when the server
        // sent none; bindings are decoded only on success.
        ServerDataSnapshot snapshot = payload.success()
                ? ServerDataSnapshot.ready(
                        pending.providerId(),
                        ServerDataSerialization.decodeBindings(payload.bindings()))
                : ServerDataSnapshot.error(pending.providerId(), payload.errorMessage());

        pending.callback().accept(payload.requestId(), snapshot);
    }

    public static void handleStateSyncUpdate(StateSyncUpdatePayload payload) {
        // get, not remove: a subscription keeps receiving every update until it is unsubscribed.
        StateSyncSubscription subscription = STATE_SYNC_SUBSCRIPTIONS.get(payload.subscriptionId());
        if (subscription == null) {
            return;
        }
        // Recorded before the provider id is checked, so updates dropped below still appear in the
        // capture.
        PacketCapture.record(PacketCapture.Dir.IN, PacketCapture.Kind.SYNC_UPDATE,
                payload.providerId(), true, payload.subscriptionId().substring(0, 8));

        ResourceLocation providerId;
        try {
            providerId = ResourceLocation.parse(payload.providerId());
        } catch (Exception ignored) {
            return;
        }

        // An update naming a different provider than the subscribed one, or an unparsable id, is
        // discarded without calling the callback.
        if (!Objects.equals(subscription.providerId(), providerId)) {
            return;
        }

        subscription.callback().accept(ServerDataSnapshot.ready(
                providerId,
                ServerDataSerialization.decodeBindings(payload.bindings())));
    }

    /**
     * Adds a subscription without sending anything, so handleStateSyncUpdate can be driven
     * directly.
     */
    static String registerStateSyncListenerForTests(ResourceLocation providerId, Consumer<ServerDataSnapshot> callback) {
        String subscriptionId = UUID.randomUUID().toString();
        STATE_SYNC_SUBSCRIPTIONS.put(subscriptionId, new StateSyncSubscription(providerId, callback));
        return subscriptionId;
    }

    static void clearForTests() {
        PENDING.clear();
        STATE_SYNC_SUBSCRIPTIONS.clear();
    }

    private record PendingRequest(ResourceLocation providerId, BiConsumer<String, ServerDataSnapshot> callback) {
    }

    private record StateSyncSubscription(ResourceLocation providerId, Consumer<ServerDataSnapshot> callback) {
    }
}
