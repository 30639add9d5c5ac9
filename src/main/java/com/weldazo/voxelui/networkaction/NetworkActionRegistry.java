/*
 * Maps each action id to exactly one network action, held in a concurrent map that the request
 * handler reads through find.
 */
package com.weldazo.voxelui.networkaction;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Global registry for named runtime network actions.
 */
public final class NetworkActionRegistry {

    private static final Map<ResourceLocation, NetworkAction> ACTIONS = new ConcurrentHashMap<>();

    private NetworkActionRegistry() {
    }

    public static void register(ResourceLocation id, NetworkAction action) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(action, "action");
        // putIfAbsent is atomic, so when two registrations race for one id exactly one succeeds
        // and the other throws; an existing action is never replaced.
        NetworkAction previous = ACTIONS.putIfAbsent(id, action);
        if (previous != null) {
            throw new IllegalStateException("A NetworkAction is already registered for '" + id + "'");
        }
    }

    public static Optional<NetworkAction> find(ResourceLocation id) {
        return Optional.ofNullable(ACTIONS.get(id));
    }

    public static Map<ResourceLocation, NetworkAction> getAll() {
        // The returned map is a read-only view, so later registrations show through it.
        return Collections.unmodifiableMap(ACTIONS);
    }

    static void clearForTests() {
        ACTIONS.clear();
    }
}
