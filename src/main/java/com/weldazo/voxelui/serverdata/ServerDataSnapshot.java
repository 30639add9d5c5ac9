/*
 * Immutable result of one server data call, with a factory per status and boolean checks on status
 * and provider.
 */
package com.weldazo.voxelui.serverdata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable snapshot of one server-side data response.
 */
public record ServerDataSnapshot(
        ResourceLocation providerId,
        ServerDataStatus status,
        Map<String, Object> values,
        String errorMessage
) {

    public ServerDataSnapshot {
        // A null status falls back to IDLE and a null error text to an empty string, so neither
        // accessor returns null.
        status = status == null ? ServerDataStatus.IDLE : status;
        // The values are copied into an unmodifiable map; Map.copyOf throws on null keys or values
        // and does not keep the source's iteration order.
        values = Map.copyOf(values == null ? Map.of() : new LinkedHashMap<>(values));
        errorMessage = errorMessage == null ? "" : errorMessage;
    }

    public static ServerDataSnapshot idle() {
        // The idle snapshot has a null provider id, so matches(null) is true for it.
        return new ServerDataSnapshot(null, ServerDataStatus.IDLE, Map.of(), "");
    }

    public static ServerDataSnapshot loading(ResourceLocation providerId) {
        return new ServerDataSnapshot(providerId, ServerDataStatus.LOADING, Map.of(), "");
    }

    public static ServerDataSnapshot ready(ResourceLocation providerId, Map<String, Object> values) {
        return new ServerDataSnapshot(providerId, ServerDataStatus.READY, values, "");
    }

    public static ServerDataSnapshot error(ResourceLocation providerId, String errorMessage) {
        return new ServerDataSnapshot(providerId, ServerDataStatus.ERROR, Map.of(), errorMessage);
    }

    public boolean matches(ResourceLocation providerId) {
        return Objects.equals(this.providerId, providerId);
    }

    public boolean isLoading() {
        return status == ServerDataStatus.LOADING;
    }

    public boolean isReady() {
        return status == ServerDataStatus.READY;
    }

    public boolean isError() {
        return status == ServerDataStatus.ERROR;
    }
}
