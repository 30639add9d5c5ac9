// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Takes only ResourceManagerReloadListener; NeoForge accepts any PreparableReloadListener.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }
}
