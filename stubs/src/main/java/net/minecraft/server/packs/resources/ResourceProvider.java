// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceProvider.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /**
     * The host's getResourceOrThrow, open and openAsReader defaults are absent.
     */
    Optional<Resource> getResource(ResourceLocation location);
}
