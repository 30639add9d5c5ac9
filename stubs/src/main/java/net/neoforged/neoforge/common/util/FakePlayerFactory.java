// Stand-in for the host class net.neoforged.neoforge.common.util.FakePlayerFactory: one fake player
// per level and profile.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, Map<UUID, FakePlayer>> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // Keyed by profile id; NeoForge keys on the whole profile.
        return PLAYERS.computeIfAbsent(level, ignored -> new HashMap<>())
            .computeIfAbsent(profile.getId(), ignored -> new FakePlayer(level, profile));
    }
}
