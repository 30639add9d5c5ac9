// Stand-in for the host class net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(uuid);
    }
}
