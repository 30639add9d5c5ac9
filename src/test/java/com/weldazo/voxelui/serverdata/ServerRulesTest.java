/*
 * Drives the server-data and network-action code directly, mostly without a screen. Values are
 * encoded to NBT and sent through bytes. Shop actions and the shop provider are called straight
 * from their registries. The client bridges run against the host loop, and StateSync sends through
 * a test hook that records each payload. Every player helper call builds a new ServerPlayer whose
 * id comes from the name, so all calls for Steve share one UUID.
 */
package com.weldazo.voxelui.serverdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.weldazo.voxelui.Host;
import com.weldazo.voxelui.networkaction.NetworkActionClientBridge;
import com.weldazo.voxelui.networkaction.NetworkActionContext;
import com.weldazo.voxelui.networkaction.NetworkActionNetwork;
import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.networkaction.NetworkActionResponsePayload;
import com.weldazo.voxelui.showcase.ShowcaseServerSyncDemo;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;

/**
 * The rules the server side rests on: serialization, the shop, both client bridges, the server
 * handlers' error replies and StateSync.
 */
class ServerRulesTest {
    /**
     * Id of a provider that always throws; serverHandlersReplyWithErrors registers it only when
     * the registry does not already hold it.
     */
    private static final ResourceLocation FAILING = ResourceLocation.fromNamespaceAndPath("voxelui", "test_failing");

    @Test
    void serializationRoundTripsEveryKindThroughBytes() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("s", "texte");
        // The short and the float come back widened, as the expected map shows: 5 decodes as
        // Integer 5 and 1.5F as Double 1.5.
        values.put("i", (short) 5);
        values.put("l", 7L);
        values.put("d", 1.5F);
        values.put("b", true);
        // Arrays.asList allows the null element. The expected list lacks it, so the round trip
        // drops nulls inside lists but keeps nested lists and maps.
        values.put("list", java.util.Arrays.asList(1, null, List.of("a"), Map.of("k", 2)));
        values.put("map", Map.of("inner", Map.of("x", "y")));
        // Going through a Netty buffer covers the wire form, not only the CompoundTag.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeNbt(ServerDataSerialization.encodeBindings(values));

        Map<String, Object> decoded = ServerDataSerialization.decodeBindings(buffer.readNbt());
        assertEquals(Map.of("s", "texte", "i", 5, "l", 7L, "d", 1.5D, "b", true,
            "list", List.of(1, List.of("a"), Map.of("k", 2)), "map", Map.of("inner", Map.of("x", "y"))), decoded);
        // A value of no supported kind is refused on encode.
        assertThrows(IllegalArgumentException.class, () -> ServerDataSerialization.encodeBindings(Map.of("u", new Object())));
        CompoundTag unknownKind = new CompoundTag();
        // A bare CompoundTag entry, not in the form encodeBindings writes, makes decodeBindings
        // throw.
        unknownKind.put("k", new CompoundTag());
        assertThrows(IllegalArgumentException.class, () -> ServerDataSerialization.decodeBindings(unknownKind));
    }

    @Test
    void shopRulesCapClampAndAlternate() {
        // act and shop look the showcase ids up and throw if they are absent, so bootstrap runs
        // first; resetForTests then restores the starting shop.
        ShowcaseServerSyncDemo.bootstrap();
        ShowcaseServerSyncDemo.resetForTests();
        assertTrue(act(ShowcaseServerSyncDemo.BUY_ACTION_ID, Map.of("amount", 5)).success());
        // A second purchase of 5 is expected to report 3 and leave stock at 0, so a purchase is
        // held to what is left.
        assertTrue(act(ShowcaseServerSyncDemo.BUY_ACTION_ID, Map.of("amount", 5)).message().endsWith("(3)"));
        assertEquals(0, shop().get("shop.stock"));
        assertEquals("Rupture", shop().get("shop.status"));
        assertEquals("Stock vide cote serveur.", act(ShowcaseServerSyncDemo.BUY_ACTION_ID, Map.of()).message());
        // The amount may be a padded string. " -4 " still takes stock from 0 to 1, so a negative
        // restock counts as 1.
        act(ShowcaseServerSyncDemo.RESTOCK_ACTION_ID, Map.of("amount", " -4 "));
        assertEquals(1, shop().get("shop.stock"));
        // Restocking 50 from 1 stops at 12.
        act(ShowcaseServerSyncDemo.RESTOCK_ACTION_ID, Map.of("amount", 50));
        assertEquals(12, shop().get("shop.stock"));
        List<Object> prices = new ArrayList<>();
        // Over twelve ticks the price alternates up 2 and down 3 (14, 16, 13, 15 ...), a net drop
        // of 1 per pair, while stock falls from 12 to 6.
        for (int tick = 0; tick < 12; tick++) {
            act(ShowcaseServerSyncDemo.MARKET_TICK_ACTION_ID, Map.of());
            prices.add(shop().get("shop.price"));
        }
        assertEquals(List.of(14, 16, 13, 15, 12, 14, 11, 13, 10, 12, 9, 11), prices);
        assertEquals(6, shop().get("shop.stock"));
        // Reset again so later tests start from the default shop.
        ShowcaseServerSyncDemo.resetForTests();
    }

    @Test
    void bridgesMatchRepliesByIdAndForgetCancelledRequests() {
        Host.run();
        List<String> answered = new ArrayList<>();
        // Cancelled before any tick, so its reply, if one comes, must not reach the callback.
        String cancelled = ServerDataClientBridge.request(ShowcaseServerSyncDemo.PROVIDER_ID, (id, snapshot) -> answered.add("data " + id));
        ServerDataClientBridge.cancel(cancelled);
        String kept = ServerDataClientBridge.request(ShowcaseServerSyncDemo.PROVIDER_ID, (id, snapshot) -> answered.add("data " + id));
        String actionCancelled = NetworkActionClientBridge.request(ShowcaseServerSyncDemo.MARKET_TICK_ACTION_ID, Map.of(), (id, reply) -> answered.add("action " + id));
        NetworkActionClientBridge.cancel(actionCancelled);
        String mismatched = NetworkActionClientBridge.request(ShowcaseServerSyncDemo.MARKET_TICK_ACTION_ID, Map.of(), (id, reply) -> answered.add("action " + id));
        // This reply has the right request id but another action id, and the expected list shows
        // its callback never runs.
        NetworkActionClientBridge.handleResponse(new NetworkActionResponsePayload(mismatched, "voxelui:other", true, ""));
        String actionKept = NetworkActionClientBridge.request(ShowcaseServerSyncDemo.MARKET_TICK_ACTION_ID, Map.of(), (id, reply) -> answered.add("action " + id));
        // Replies are only expected on this tick, so every cancel above happens while its request
        // is still pending.
        Host.run("tick");
        // Only the kept data request and the last action request are answered, data first.
        assertEquals(List.of("data " + kept, "action " + actionKept), answered);
        ShowcaseServerSyncDemo.resetForTests();
    }

    @Test
    void serverHandlersReplyWithErrors() {
        Host.run();
        // The registry outlives a single test, so the failing provider is added only if it is not
        // already there.
        if (ServerDataProviderRegistry.find(FAILING).isEmpty()) {
            ServerDataProviderRegistry.register(FAILING, context -> {
                throw new IllegalStateException("Panne du provider");
            });
        }
        AtomicReference<ServerDataSnapshot> failed = new AtomicReference<>();
        AtomicReference<ServerDataSnapshot> unknown = new AtomicReference<>();
        AtomicReference<NetworkActionResponsePayload> noAction = new AtomicReference<>();
        // Three failures over the normal bridges: a provider that throws, an unknown provider and
        // an unknown action.
        ServerDataClientBridge.request(FAILING, (id, snapshot) -> failed.set(snapshot));
        ServerDataClientBridge.request(ResourceLocation.fromNamespaceAndPath("voxelui", "nope"), (id, snapshot) -> unknown.set(snapshot));
        NetworkActionClientBridge.request(ResourceLocation.fromNamespaceAndPath("voxelui", "nope"), Map.of(), (id, reply) -> noAction.set(reply));
        Host.run("tick");

        // A malformed id can only come from a raw packet; its reply is read here as another mod would.
        List<Object> raw = new ArrayList<>();
        // These handlers receive both reply types, so raw collects the server's answers in arrival
        // order.
        new RegisterPayloadHandlersEvent().registrar("test")
            .playToClient(ServerDataResponsePayload.TYPE, ServerDataResponsePayload.STREAM_CODEC, (reply, context) -> raw.add(reply.errorMessage()))
            .playToClient(NetworkActionResponsePayload.TYPE, NetworkActionResponsePayload.STREAM_CODEC, (reply, context) -> raw.add(reply.message()));
        try {
            // The ids contain spaces and capitals, which a ResourceLocation cannot hold; the
            // bridges could not send such a request.
            PacketDistributor.sendToServer(new ServerDataRequestPayload("r1", "Pas Un Id"));
            PacketDistributor.sendToServer(new com.weldazo.voxelui.networkaction.NetworkActionRequestPayload("r2", "Pas Un Id", new CompoundTag()));
            Host.run("tick");
        } finally {
            // Running the networks' own registration in finally restores their client handlers
            // even if a send throws.
            ServerDataNetwork.onRegisterPayloadHandlers(new RegisterPayloadHandlersEvent());
            NetworkActionNetwork.onRegisterPayloadHandlers(new RegisterPayloadHandlersEvent());
        }

        assertEquals("Panne du provider", failed.get().errorMessage());
        assertEquals("No ServerDataProvider registered for 'voxelui:nope'", unknown.get().errorMessage());
        assertEquals("No NetworkAction registered for 'voxelui:nope'", noAction.get().message());
        // The server answers a malformed id with an error reply, data first, then action.
        assertEquals(List.of("Invalid server data provider id: Pas Un Id", "Invalid network action id: Pas Un Id"), raw);
    }

    @Test
    void stateSyncDispatchesToSubscribersUntilTheyLeave() {
        StateSync.clearForTests();
        ServerPlayer steve = player("Steve");
        ServerPlayer alex = player("Alex");
        ResourceLocation provider = ResourceLocation.fromNamespaceAndPath("voxelui", "test_sync");
        List<String> sent = new ArrayList<>();
        // The hook takes the place of real sending and records each dispatch as subscriptionId=v.
        StateSync.installDispatchHookForTests((player, payload) -> sent.add(payload.subscriptionId()
            + "=" + ServerDataSerialization.decodeBindings(payload.bindings()).get("v")));
        try {
            StateSync.subscribe("s1", provider, steve);
            StateSync.subscribe("a1", provider, alex);
            // A repeated subscription id must still give a single a1=1.
            StateSync.subscribe("a1", provider, alex);
            StateSync.broadcast(provider, Map.of("v", 1));
            // push reaches only Steve's subscription, giving s1=2.
            StateSync.push(provider, steve, Map.of("v", 2));
            StateSync.unsubscribe("a1");
            StateSync.broadcast(provider, Map.of("v", 3));
            StateSync.subscribe("a2", provider, alex);
            // Steve's logout drops s1, so broadcast 4 reaches only a2, and the broadcast to
            // another provider reaches nobody.
            StateSync.onPlayerLoggedOut(new PlayerEvent.PlayerLoggedOutEvent(steve));
            StateSync.broadcast(provider, Map.of("v", 4));
            StateSync.broadcast(ResourceLocation.fromNamespaceAndPath("voxelui", "other"), Map.of("v", 5));
        } finally {
            StateSync.clearForTests();
        }
        assertEquals(List.of("s1=1", "a1=1", "s1=2", "s1=3", "a2=4"), sortedPerBroadcast(sent));
    }

    /**
     * Only the first two entries are reordered, since only broadcast 1 had two subscribers.
     * Reverse order puts s1=1 before a1=1. sent needs at least two entries or subList throws.
     */
    private static List<String> sortedPerBroadcast(List<String> sent) {
        // One broadcast may reach its subscribers in any order.
        List<String> firstBroadcast = new ArrayList<>(sent.subList(0, 2));
        firstBroadcast.sort(java.util.Comparator.reverseOrder());
        List<String> ordered = new ArrayList<>(firstBroadcast);
        ordered.addAll(sent.subList(2, sent.size()));
        return ordered;
    }

    private static com.weldazo.voxelui.networkaction.NetworkActionResult act(ResourceLocation id, Map<String, Object> data) {
        // Runs the action as Steve straight from the registry, with no network or tick in between.
        return NetworkActionRegistry.find(id).orElseThrow().execute(new NetworkActionContext(id, player("Steve"), data));
    }

    private static Map<String, ?> shop() {
        return ServerDataProviderRegistry.find(ShowcaseServerSyncDemo.PROVIDER_ID).orElseThrow()
            .provide(new ServerDataRequestContext(ShowcaseServerSyncDemo.PROVIDER_ID, player("Steve")));
    }

    private static ServerPlayer player(String name) {
        // nameUUIDFromBytes gives one UUID per name, so each player("Steve") has the same id
        // though it is a new object.
        return new ServerPlayer(new ServerLevel(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }
}
