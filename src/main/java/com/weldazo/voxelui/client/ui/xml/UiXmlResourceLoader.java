/*
 * Loads UI XML by resource location and optionally maps it to a `UINode`. Outside production it
 * first searches the file system upward from the working directory for a matching
 * `src/main/resources/assets` source file and reads that instead of the packaged resource.
 * Otherwise it reads through a `ResourceManager`, by default the Minecraft client's. `loadNode`
 * parses with the loader's own parser, and `loadUi` then maps the result, naming it by the file
 * path when a source file was found or by the location otherwise.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.client.ui.core.UINode;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Convenience loader that glues together resource lookup, XML parsing, and mapping.
 */
public final class UiXmlResourceLoader {
    private final UiXmlParser parser;
    private final UiXmlMapper mapper;

    /**
     * Uses a mapper with no actions.
     */
    public UiXmlResourceLoader() {
        this(new UiXmlParser(), new UiXmlMapper());
    }

    public UiXmlResourceLoader(Map<String, Runnable> actions) {
        this(new UiXmlParser(), new UiXmlMapper(actions));
    }

    public UiXmlResourceLoader(Function<String, Runnable> actionResolver) {
        this(new UiXmlParser(), new UiXmlMapper(actionResolver));
    }

    /**
     * The arguments are stored as given, with no null checks.
     */
    public UiXmlResourceLoader(UiXmlParser parser, UiXmlMapper mapper) {
        this.parser = parser;
        this.mapper = mapper;
    }

    public UiXmlNode loadNode(String resourceLocation) {
        return loadNode(parseLocation(resourceLocation));
    }

    public UiXmlNode loadNode(ResourceLocation location) {
        // Uses the running Minecraft client's resource manager.
        return loadNode(Minecraft.getInstance().getResourceManager(), location);
    }

    public UiXmlNode loadNode(ResourceManager resourceManager, String resourceLocation) {
        return loadNode(resourceManager, parseLocation(resourceLocation));
    }

    public UiXmlNode loadNode(ResourceManager resourceManager, ResourceLocation location) {
        // A source file found in the workspace wins, and the resource manager is not consulted at
        // all.
        Optional<Path> devSourcePath = resolveDevSourcePath(location);
        if (devSourcePath.isPresent()) {
            // `Files.newBufferedReader` decodes as UTF-8, and the reader is closed even if parsing
            // throws.
            try (Reader reader = Files.newBufferedReader(devSourcePath.get())) {
                return this.parser.parse(reader);
            } catch (IOException exception) {
                throw new UiXmlParseException("Failed to read UI XML source file '" + devSourcePath.get() + "'", exception);
            }
        }
        // A missing resource shows up here as an `IOException` from `openReader` and is rethrown
        // as `UiXmlParseException`.
        try (Reader reader = openReader(resourceManager, location)) {
            return this.parser.parse(reader);
        } catch (IOException exception) {
            throw new UiXmlParseException("Failed to read UI XML resource '" + location + "'", exception);
        }
    }

    public UINode loadUi(String resourceLocation) {
        return loadUi(parseLocation(resourceLocation));
    }

    public UINode loadUi(ResourceLocation location) {
        // `resolveSourceName` repeats the workspace search, so the source name matches the file
        // that `loadNode` read.
        return this.mapper.map(loadNode(location), resolveSourceName(location));
    }

    public UINode loadUi(ResourceManager resourceManager, String resourceLocation) {
        return loadUi(resourceManager, parseLocation(resourceLocation));
    }

    public UINode loadUi(ResourceManager resourceManager, ResourceLocation location) {
        return this.mapper.map(loadNode(resourceManager, location), resolveSourceName(location));
    }

    /**
     * Any failure from `ResourceLocation.parse` is rethrown as `UiXmlParseException` with the
     * expected "namespace:path" form.
     */
    public static ResourceLocation parseLocation(String resourceLocation) {
        try {
            return ResourceLocation.parse(resourceLocation);
        } catch (Exception exception) {
            throw new UiXmlParseException(
                    "Invalid resource location '" + resourceLocation + "'. Expected 'namespace:path'.",
                    exception
            );
        }
    }

    public static ResourceLocation ui(String path) {
        // For example, `ui("menu.xml")` gives "voxelui:ui/menu.xml"; no file extension is added.
        return ResourceLocation.fromNamespaceAndPath("voxelui", "ui/" + path);
    }

    public static Optional<Path> resolveDevSourcePath(ResourceLocation location) {
        // Searches from the current working directory.
        return resolveDevSourcePath(Paths.get("").toAbsolutePath(), location);
    }

    /**
     * Returns a stable logical source name for diagnostics.
     *
     * <p>In production this remains the virtual resource location. During local development, when
     * the backing source file can be found in the repository, diagnostics are bound to the absolute
     * filesystem path so traces point directly to the file being edited.
     */
    public static String resolveSourceName(ResourceLocation location) {
        return resolveDevSourcePath(location)
                .map(path -> path.toAbsolutePath().normalize().toString())
                .orElse(location.toString());
    }

    /**
     * Same as the public form, but searches from the given root.
     */
    static String resolveSourceName(Path workspaceRoot, ResourceLocation location) {
        return resolveDevSourcePath(workspaceRoot, location)
                .map(path -> path.toAbsolutePath().normalize().toString())
                .orElse(location.toString());
    }

    static Optional<Path> resolveDevSourcePath(Path workspaceRoot, ResourceLocation location) {
        // In production, or with null arguments, the file system is not touched at all.
        if (FMLEnvironment.production || location == null || workspaceRoot == null) {
            return Optional.empty();
        }

        // Walks upward from the root: for /a/b it checks
        // /a/b/src/main/resources/assets/<namespace>/<path>, then /a/src/..., then /src/...,
        // stopping when there is no parent left.
        Path current = workspaceRoot.toAbsolutePath().normalize();
        while (current != null) {
            Path sourcePath = current
                    .resolve("src")
                    .resolve("main")
                    .resolve("resources")
                    .resolve("assets")
                    .resolve(location.getNamespace())
                    .resolve(location.getPath())
                    .normalize();
            // Only regular files count, so a directory at that path is skipped and the search
            // moves on to the parent.
            if (Files.isRegularFile(sourcePath)) {
                return Optional.of(sourcePath);
            }
            current = current.getParent();
        }

        return Optional.empty();
    }

    /**
     * An absent resource becomes an `IOException`, and the caller must close the returned reader.
     */
    public static Reader openReader(ResourceManager resourceManager, ResourceLocation location) throws IOException {
        Optional<Resource> resource = resourceManager.getResource(location);
        if (resource.isEmpty()) {
            throw new IOException("Missing UI XML resource '" + location + "'");
        }
        return resource.get().openAsReader();
    }
}
