package com.weldazo.voxelui.serverdata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * State registry for server-driven data subscriptions and updates.
 *
 * <p>This class keeps three indexes:
 * <ul>
 *   <li>subscription id -> subscription</li>
 *   <li>provider id -> subscription ids</li>
 *   <li>player uuid -> subscription ids</li>
 * </ul>
 *
 * <p>The indexes are backed by concurrent collections. Dispatching iterates
 * over a snapshot of the provider's subscription ids.
 */
@EventBusSubscriber(modid = "voxelui", bus = EventBusSubscriber.Bus.GAME)
public final class StateSync {
    private static final Map<String, Subscription> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Set<String>> PROVIDER_INDEX = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<String>> PLAYER_INDEX = new ConcurrentHashMap<>();
    private static volatile BiConsumer<ServerPlayer, StateSyncUpdatePayload> DISPATCH_HOOK_FOR_TESTS;

    private StateSync() {}

    /**
     * Registers or replaces one subscription and indexes it by provider and player.
     *
     * @param subscriptionId stable subscription id sent by the client
     * @param providerId provider to listen to
     * @param player target player receiving updates
     */
    public static void subscribe(String subscriptionId, ResourceLocation providerId, ServerPlayer player) {
        Objects.requireNonNull(subscriptionId, "subscriptionId");
        Objects.requireNonNull(providerId, "providerId");
        Objects.requireNonNull(player, "player");

        Subscription next = new Subscription(subscriptionId, providerId, player);
        Subscription previous = SUBSCRIPTIONS.put(subscriptionId, next);
        if (previous != null) {
            removeIndexes(previous);
        }
        PROVIDER_INDEX.computeIfAbsent(providerId, ignored -> ConcurrentHashMap.newKeySet()).add(subscriptionId);
        PLAYER_INDEX.computeIfAbsent(player.getUUID(), ignored -> ConcurrentHashMap.newKeySet()).add(subscriptionId);
    }

    /**
     * Removes one subscription and cleans all related index entries.
     *
     * @param subscriptionId subscription id to remove; null/blank values are ignored
     */
    public static void unsubscribe(String subscriptionId) {
        if (subscriptionId == null || subscriptionId.isBlank()) {
            return;
        }

        Subscription removed = SUBSCRIPTIONS.remove(subscriptionId);
        if (removed != null) {
            removeIndexes(removed);
        }
    }

    /**
     * Pushes updates only to subscriptions bound to the provided player uuid.
     *
     * @param providerId provider updated by the server
     * @param player receiving player used as an additional filter
     * @param values binding payload (keys/values are normalized before dispatch)
     */
    public static void push(ResourceLocation providerId, ServerPlayer player, Map<String, ?> values) {
        Objects.requireNonNull(player, "player");
        UUID playerId = player.getUUID();
        pushInternal(providerId, values, subscription -> subscription.player().getUUID().equals(playerId));
    }

    /**
     * Broadcasts updates to all subscriptions linked to the provider.
     *
     * @param providerId provider updated by the server
     * @param values binding payload (keys/values are normalized before dispatch)
     */
    public static void broadcast(ResourceLocation providerId, Map<String, ?> values) {
        pushInternal(providerId, values, subscription -> true);
    }

    private static void pushInternal(ResourceLocation providerId, Map<String, ?> values, Predicate<Subscription> filter) {
        Objects.requireNonNull(providerId, "providerId");
        Set<String> subscriptionIds = PROVIDER_INDEX.get(providerId);
        if (subscriptionIds == null || subscriptionIds.isEmpty()) {
            return;
        }

        Map<String, Object> normalized = normalize(values);
        for (String subscriptionId : Set.copyOf(subscriptionIds)) {
            Subscription subscription = SUBSCRIPTIONS.get(subscriptionId);
            if (subscription == null) {
                // Drop stale ids left in the provider index.
                subscriptionIds.remove(subscriptionId);
                continue;
            }
            if (!filter.test(subscription)) {
                continue;
            }
            StateSyncUpdatePayload payload = new StateSyncUpdatePayload(
                subscriptionId,
                providerId.toString(),
                ServerDataSerialization.encodeBindings(normalized)
            );
            BiConsumer<ServerPlayer, StateSyncUpdatePayload> dispatchHook = DISPATCH_HOOK_FOR_TESTS;
            if (dispatchHook != null) {
                dispatchHook.accept(subscription.player(), payload);
            } else {
                PacketDistributor.sendToPlayer(subscription.player(), payload);
            }
        }
    }

    /**
     * Drops all subscriptions owned by a logged-out player.
     *
     * @param event logout event from NeoForge
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            unsubscribeAll(serverPlayer);
        }
    }

    private static void unsubscribeAll(ServerPlayer player) {
        Set<String> subscriptionIds = PLAYER_INDEX.remove(player.getUUID());
        if (subscriptionIds == null || subscriptionIds.isEmpty()) {
            return;
        }

        for (String subscriptionId : Set.copyOf(subscriptionIds)) {
            unsubscribe(subscriptionId);
        }
    }

    private static Map<String, Object> normalize(Map<String, ?> values) {
        Map<String, Object> normalized = new LinkedHashMap<>();
        if (values == null) {
            return normalized;
        }

        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            normalized.put(entry.getKey(), entry.getValue());
        }
        return normalized;
    }

    private static void removeIndexes(Subscription subscription) {
        Set<String> providerSubscriptions = PROVIDER_INDEX.get(subscription.providerId());
        if (providerSubscriptions != null) {
            providerSubscriptions.remove(subscription.subscriptionId());
            if (providerSubscriptions.isEmpty()) {
                PROVIDER_INDEX.remove(subscription.providerId(), providerSubscriptions);
            }
        }

        Set<String> playerSubscriptions = PLAYER_INDEX.get(subscription.player().getUUID());
        if (playerSubscriptions != null) {
            playerSubscriptions.remove(subscription.subscriptionId());
            if (playerSubscriptions.isEmpty()) {
                PLAYER_INDEX.remove(subscription.player().getUUID(), playerSubscriptions);
            }
        }
    }

    static void clearForTests() {
        SUBSCRIPTIONS.clear();
        PROVIDER_INDEX.clear();
        PLAYER_INDEX.clear();
        DISPATCH_HOOK_FOR_TESTS = null;
    }

    static void installDispatchHookForTests(BiConsumer<ServerPlayer, StateSyncUpdatePayload> dispatchHook) {
        DISPATCH_HOOK_FOR_TESTS = dispatchHook;
    }

    private record Subscription(String subscriptionId, ResourceLocation providerId, ServerPlayer player) {
    }
}
