/*
 * Drives the showcase shop end to end through the host. Each test starts from a reset host, shop
 * and packet capture with the shop screen open. Tests click buttons by their text and read the
 * rendered screen after ticks. Other players' actions run straight on the server through act.
 * Pushes are counted through the StateSync test hook, and PacketCapture records which exchanges
 * crossed the network.
 */
package com.weldazo.voxelui.serverdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldazo.voxelui.Host;
import com.weldazo.voxelui.client.ui.screens.XmlUIScreen;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;
import com.weldazo.voxelui.debug.PacketCapture;
import com.weldazo.voxelui.networkaction.NetworkActionContext;
import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.showcase.ShowcaseServerSyncDemo;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 9, 19 and 20: the showcase shop over the loopback, the captured exchanges and the game
 * tests, typed into the host stand-in.
 */
class ServerSideTest {
    @BeforeEach
    void openShop() {
        // The capture is cleared before the key press and ticks, so it holds only what the screen
        // sends from opening on.
        Host.reset();
        ShowcaseServerSyncDemo.resetForTests();
        PacketCapture.clear();
        Host.run("key 47", "tick 2");
    }

    @Test
    void showcaseShopAppliesTheServerRulesAndItsPushes() {
        Host.clickText("Acheter");
        String bought = Host.run("tick 2", "screen");
        // From a reset shop, one click leaves 7/12 and the reply counts 1 unit, so a reset shop
        // holds 8.
        assertTrue(bought.contains("Stock : 7/12") && bought.contains("Serveur : Achat confirme cote serveur (1)"), bought);
        Host.clickText("Restock");
        assertTrue(Host.run("tick 2", "screen").contains("Stock : 10/12"));
        Host.clickText("Tick marche");
        // One market tick takes stock from 10 to 9 and shows price 14.
        assertTrue(Host.run("tick 2", "screen").contains("Stock : 9/12 - Prix : 14"));

        // Another player's purchase reaches this open screen through the StateSync push.
        act(ShowcaseServerSyncDemo.BUY_ACTION_ID, 9);
        String pushed = Host.run("tick 2", "screen");
        // Alex buys the 9 left. This screen made no request, so the new values can only come from
        // the StateSync push.
        assertTrue(pushed.contains("Stock : 0/12 - Prix : 14 - Rupture"), pushed);

        Host.clickText("Acheter");
        String refused = Host.run("tick 2", "screen");
        // The refusal shows twice: the server's message and the screen's own sold-out text.
        assertTrue(refused.contains("Serveur : Stock vide cote serveur.") && refused.contains("Achat refuse : stock vide"), refused);
        Host.clickText("Rafraichir");
        assertTrue(Host.run("tick 2", "screen").contains("Stock : 0/12"));
    }

    @Test
    void everyExchangeIsCapturedAndListedInTheNetworkTab() {
        Host.clickText("Acheter");
        Host.run("tick 2");
        Set<PacketCapture.Kind> kinds = PacketCapture.snapshot().stream().map(PacketCapture.Entry::kind).collect(Collectors.toSet());
        // The data request, response and subscribe can come from opening the screen; the action
        // kinds and SYNC_UPDATE come from the click.
        assertTrue(kinds.containsAll(Set.of(PacketCapture.Kind.DATA_REQUEST, PacketCapture.Kind.DATA_RESPONSE, PacketCapture.Kind.SYNC_SUBSCRIBE,
            PacketCapture.Kind.ACTION_REQUEST, PacketCapture.Kind.ACTION_RESPONSE, PacketCapture.Kind.SYNC_UPDATE)), kinds.toString());
        Host.run("key 73 2");
        Host.clickText("Network");
        String network = Host.run("screen");
        assertTrue(network.contains("ACT.req") && network.contains("ACT.res") && network.contains("SYN.upd"), network);
        Host.run("key 73 2");
    }

    @Test
    void providerErrorShowsTheErrorPanelAndRetryAsksOnceMore() {
        Host.reset();
        Minecraft.getInstance().setScreen(new XmlUIScreen(Component.literal("Erreur"), UiXmlResourceLoader.ui("test_unknown_provider.xml")) {
        });
        String shown = Host.run("tick 2", "screen");
        assertTrue(shown.contains("Erreur de provider serveur") && shown.contains("'voxelui:nope'"), shown);
        // Clearing here makes the count below cover only the retry: one click, one data request.
        PacketCapture.clear();
        Host.clickText("Reessayer");
        assertTrue(Host.run("tick 2", "screen").contains("Erreur de provider serveur"));
        assertEquals(1, PacketCapture.snapshot().stream().filter(entry -> entry.kind() == PacketCapture.Kind.DATA_REQUEST).count());
    }

    @Test
    void gameTestsPassWhenSoldOutAndLeaveTheOpenShopSubscribed() {
        // Alex takes all 8 units of a reset shop, so the game tests start sold out.
        act(ShowcaseServerSyncDemo.BUY_ACTION_ID, 8);
        assertTrue(Host.run("/test runall").endsWith("[Chat] Game tests: 3 passed, 0 failed\n"));
        // The restock game test broadcasts the shop it restocked; the open showcase still gets it.
        assertTrue(Host.run("tick 2", "screen").contains("Stock : 11/12"));
    }

    @Test
    void loggingOutDropsThePlayersSubscriptions() {
        // With the shop screen open, one push to the local player is dispatched once.
        assertEquals(1, countPushesToLocalPlayer());
        Host.reset();
        Host.run("key 47", "tick 2");
        // After logout the same push reaches no one.
        StateSync.onPlayerLoggedOut(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(localPlayer()));
        assertEquals(0, countPushesToLocalPlayer());
    }

    private static int countPushesToLocalPlayer() {
        int[] pushes = {0};
        // An array because the lambda can only capture an effectively final variable. The hook is
        // removed in finally so no later push lands here.
        StateSync.installDispatchHookForTests((player, payload) -> pushes[0]++);
        try {
            StateSync.push(ShowcaseServerSyncDemo.PROVIDER_ID, localPlayer(), Map.of("shop.stock", 1));
        } finally {
            StateSync.installDispatchHookForTests(null);
        }
        return pushes[0];
    }

    /** Another player's action, straight on the server. */
    private static void act(net.minecraft.resources.ResourceLocation id, int amount) {
        // A random UUID keeps Alex apart from the local player, so the change arrives as someone
        // else's.
        ServerPlayer other = new ServerPlayer(new ServerLevel(), new GameProfile(UUID.randomUUID(), "Alex"));
        NetworkActionRegistry.find(id).orElseThrow().execute(new NetworkActionContext(id, other, Map.of("amount", amount)));
    }

    private static ServerPlayer localPlayer() {
        // Offline-mode Minecraft derives ids from "OfflinePlayer:" plus the name, so this matches
        // the local player Dev.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new ServerPlayer(new ServerLevel(), new GameProfile(id, "Dev"));
    }
}
