/*
 * Sends network action requests from the client and routes each response back to the callback
 * given for it. request gives each call a random request id, stores the action id and callback
 * under that id, then sends the payload. handleResponse removes the entry matching the reply's
 * request id and calls its callback, while cancel drops an entry so a later reply is ignored. Both
 * directions are recorded in the packet capture buffer.
 */
package com.weldazo.voxelui.networkaction;

import com.weldazo.voxelui.debug.PacketCapture;
import com.weldazo.voxelui.serverdata.ServerDataSerialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side bridge that allows UI code to send network actions and receive callbacks.
 */
public final class NetworkActionClientBridge {

    /**
     * Keyed by request id; an entry lives from request until its response, a cancel, or a failed
     * send.
     */
    private static final Map<String, PendingRequest> PENDING = new ConcurrentHashMap<>();

    private NetworkActionClientBridge() {
    }

    public static String request(
        ResourceLocation actionId,
        Map<String, ?> data,
        BiConsumer<String, NetworkActionResponsePayload> callback
    ) {
        Objects.requireNonNull(actionId, "actionId");
        Objects.requireNonNull(callback, "callback");

        String requestId = UUID.randomUUID().toString();
        // Null or blank keys and null values are dropped and insertion order is kept, so {a=1,
        // ""=2, b=null} becomes {a=1} and is captured as "1 keys".
        Map<String, Object> normalized = new LinkedHashMap<>();
        if (data != null) {
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                    continue;
                }
                normalized.put(entry.getKey(), entry.getValue());
            }
        }

        // Stored before sending so a response that arrives quickly still finds its entry; if
        // sending throws, the entry is removed again and the exception passes to the caller.
        PENDING.put(requestId, new PendingRequest(actionId, callback));

        try {
            PacketDistributor.sendToServer(new NetworkActionRequestPayload(
                requestId,
                actionId.toString(),
                ServerDataSerialization.encodeBindings(normalized)
            ));
            PacketCapture.record(
                PacketCapture.Dir.OUT,
                PacketCapture.Kind.ACTION_REQUEST,
                actionId.toString(),
                true,
                normalized.size() + " keys"
            );
            return requestId;
        } catch (RuntimeException ex) {
            PENDING.remove(requestId);
            throw ex;
        }
    }

    public static void cancel(String requestId) {
        if (requestId != null) {
            PENDING.remove(requestId);
        }
    }

    public static void handleResponse(NetworkActionResponsePayload payload) {
        // The entry is removed before the action id check, so a reply whose action id differs from
        // the stored one consumes the entry without calling the callback.
        PendingRequest pending = PENDING.remove(payload.requestId());
        if (pending == null) {
            return;
        }
        if (!Objects.equals(pending.actionId().toString(), payload.actionId())) {
            return;
        }
        PacketCapture.record(
            PacketCapture.Dir.IN,
            PacketCapture.Kind.ACTION_RESPONSE,
            payload.actionId(),
            payload.success(),
            payload.success() ? payload.message() : "ERR: " + payload.message()
        );
        pending.callback().accept(payload.requestId(), payload);
    }

    private record PendingRequest(
        ResourceLocation actionId,
        BiConsumer<String, NetworkActionResponsePayload> callback
    ) {
    }
}
