// Stand-in for the host interface net.neoforged.neoforge.network.handling.IPayloadContext: the
// side a payload arrived on, its player, and the way back.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void reply(CustomPacketPayload payload);
}
