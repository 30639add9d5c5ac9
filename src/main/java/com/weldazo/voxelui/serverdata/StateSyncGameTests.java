/*
 * Runs one game test that subscribes a mock player to a provider, broadcasts two bindings through
 * StateSync with a test dispatch hook standing in for the network send, and checks the captured
 * payload's subscription id, provider id and decoded bindings. The subscription and hook are
 * removed in a finally block before any check runs, so a failing assertion leaves no entries in
 * StateSync's static maps.
 */
package com.weldazo.voxelui.serverdata;

import com.weldazo.voxelui.gametest.support.GameTestPlayerSupport;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for server-push synchronization.
 */
@GameTestHolder("voxelui")
@PrefixGameTestTemplate(false)
public final class StateSyncGameTests {
    private StateSyncGameTests() {
    }

    /**
     * Verifies broadcast dispatches a StateSync payload to subscribed players.
     */
    @GameTest(template = "server_data_provider_bootstrap", batch = "statesync", timeoutTicks = 40)
    public static void broadcastShouldSendStateSyncUpdateToSubscribedPlayers(GameTestHelper helper) {
        ResourceLocation providerId = ResourceLocation.fromNamespaceAndPath("voxelui", "gametest_sync");
        GameTestPlayerSupport.MockPlayerSession session = GameTestPlayerSupport.createMockPlayer(helper, "statesync-player");
        String subscriptionId = "gametest-subscription";
        AtomicReference<StateSyncUpdatePayload> capturedPayload = new AtomicReference<>();
        // The hook replaces PacketDistributor.sendToPlayer inside pushInternal. The UUID filter
        // keeps payloads sent to other players subscribed in the shared static registry from
        // overwriting the capture.
        StateSync.installDispatchHookForTests((player, dispatched) -> {
            if (player.getUUID().equals(session.player().getUUID())) {
                capturedPayload.set(dispatched);
            }
        });
        // Subscribing must come before the broadcast: with no entry in the provider index,
        // pushInternal returns early, the capture stays null and the first check fails.
        StateSync.subscribe(subscriptionId, providerId, session.player());
        try {
            StateSync.broadcast(providerId, Map.of(
                "shop.stock", 9,
                "shop.lastEvent", "Push live"
            ));
        } finally {
            // This runs even if broadcast throws. Resetting the hook to null restores real packet
            // sending for later code.
            StateSync.unsubscribe(subscriptionId);
            StateSync.installDispatchHookForTests(null);
        }

        // Dispatch happens synchronously inside broadcast, so the capture is already set when the
        // finally block ends.
        StateSyncUpdatePayload payload = capturedPayload.get();
        if (payload == null) {
            helper.fail("Le broadcast StateSync devrait produire un payload pour le joueur abonne.");
            return;
        }
        if (!subscriptionId.equals(payload.subscriptionId())) {
            helper.fail("subscriptionId attendu='" + subscriptionId + "' mais obtenu='" + payload.subscriptionId() + "'.");
            return;
        }
        if (!providerId.toString().equals(payload.providerId())) {
            helper.fail("providerId attendu='" + providerId + "' mais obtenu='" + payload.providerId() + "'.");
            return;
        }

        Map<String, Object> decoded = ServerDataSerialization.decodeBindings(payload.bindings());
        // The value must decode as an Integer equal to 9, so a round trip that yields another
        // numeric type fails here.
        if (!Integer.valueOf(9).equals(decoded.get("shop.stock"))) {
            helper.fail("Le payload StateSync doit contenir shop.stock=9.");
            return;
        }
        if (!"Push live".equals(decoded.get("shop.lastEvent"))) {
            helper.fail("Le payload StateSync doit contenir le dernier evenement.");
            return;
        }

        helper.succeed();
    }
}
