// Stand-in for the host class net.neoforged.neoforge.network.registration.NetworkRegistry: the
// loopback connection of a single-player game. A payload is encoded with the codec registered for
// its type into bytes, decoded, and handed to the handler of the other side when the game next
// processes its packets (processPending, at the start of each tick), never during the send: the
// integrated server first handles what the client sent before, then the client what the server
// sent, answers included; what the client sends in turn waits for the next tick.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Deque<Runnable> TO_SERVER_IN_FLIGHT = new ArrayDeque<>();
    private static final Deque<Runnable> TO_CLIENT_IN_FLIGHT = new ArrayDeque<>();
    private static ServerPlayer localServerPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(
            boolean toServer, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type.id(), new Registration<>(codec, handler));
    }

    /** The server side of the local player, as the integrated server knows it. */
    public static void setLocalServerPlayer(ServerPlayer player) {
        localServerPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(true, payload, localServerPlayer);
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player == localServerPlayer) {
            deliver(false, payload, Minecraft.getInstance() == null ? null : Minecraft.getInstance().player);
        }
    }

    /** Hands the payloads in flight to the server, then to the client, the server's answers included. */
    public static void processPending() {
        deliverInFlight(TO_SERVER_IN_FLIGHT);
        deliverInFlight(TO_CLIENT_IN_FLIGHT);
    }

    private static void deliverInFlight(Deque<Runnable> inFlight) {
        for (int count = inFlight.size(); count > 0; count--) {
            inFlight.poll().run();
        }
    }

    private static void deliver(boolean toServer, CustomPacketPayload payload, Player player) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " handler registered for " + payload.type().id());
        }
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public void reply(CustomPacketPayload answer) {
                if (toServer) {
                    sendToClient((ServerPlayer) player, answer);
                } else {
                    sendToServer(answer);
                }
            }
        };
        (toServer ? TO_SERVER_IN_FLIGHT : TO_CLIENT_IN_FLIGHT).add(registration.carry(payload, context));
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        Runnable carry(CustomPacketPayload payload, IPayloadContext context) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, (T) payload);
            return () -> handler.handle(codec.decode(buffer), context);
        }
    }
}
