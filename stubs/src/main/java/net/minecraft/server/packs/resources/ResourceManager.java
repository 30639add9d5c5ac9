// Stand-in for the host interface net.minecraft.server.packs.resources.ResourceManager: serves
// assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
    /** The resources on the class path of the given loader. */
    static ResourceManager ofClassPath(ClassLoader loader) {
        return location -> {
            URL url = loader.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
