package com.weldazo.voxelui.gametest.support;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Players for the VoxelUI game tests: a fake server player in the test's level.
 */
public final class GameTestPlayerSupport {
    private GameTestPlayerSupport() {
    }

    /**
     * The same name always gives the same UUID (the offline-mode UUID of that name), so tests can
     * compare the player they subscribed with the one a dispatch reaches.
     */
    public static MockPlayerSession createMockPlayer(GameTestHelper helper, String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new MockPlayerSession(FakePlayerFactory.get(helper.getLevel(), new GameProfile(uuid, name)));
    }

    public record MockPlayerSession(ServerPlayer player) {
    }
}
