/*
 * Holds one provider per id in a concurrent map, filled by register and read by find when requests
 * and subscriptions arrive.
 */
package com.weldazo.voxelui.serverdata;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of server-side data providers used by request/snapshot flows.
 *
 * <p>Providers are keyed by {@link ResourceLocation}.
 */
public final class ServerDataProviderRegistry {

    private static final Map<ResourceLocation, ServerDataProvider> PROVIDERS = new ConcurrentHashMap<>();

    private ServerDataProviderRegistry() {
    }

    public static void register(ResourceLocation id, ServerDataProvider provider) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(provider, "provider");

        // putIfAbsent is atomic, so of two registrations for the same id the first wins and the
        // second throws.
        ServerDataProvider previous = PROVIDERS.putIfAbsent(id, provider);
        if (previous != null) {
            throw new IllegalStateException("A ServerDataProvider is already registered for '" + id + "'");
        }
    }

    public static Optional<ServerDataProvider> find(ResourceLocation id) {
        // An unregistered id yields an empty Optional; a null id throws, as ConcurrentHashMap
        // rejects null keys.
        return Optional.ofNullable(PROVIDERS.get(id));
    }

    public static Map<ResourceLocation, ServerDataProvider> getAll() {
        // A read-only view over the live map, so later registrations show through it.
        return Collections.unmodifiableMap(PROVIDERS);
    }

    static void clearForTests() {
        PROVIDERS.clear();
    }
}
