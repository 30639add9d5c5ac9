/*
 * Detects edits to a layout's source file and its sibling .mcss files by polling their
 * modification times, at most once every 250 ms. A tracker is enabled only when a source file
 * exists; it snapshots the files at construction, and each pollForChanges call compares a fresh
 * snapshot with the last one, reporting true once per change before adopting the new state.
 * Disabled trackers always return false.
 */
package com.weldazo.voxelui.client.ui.xml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Dev-only change detector used by runtime preview/host. Polling only runs
 * for XML layouts that resolve to a real source file in a development environment.
 */
public final class UiHotReloadTracker {
    private static final long POLL_INTERVAL_NANOS = 250_000_000L;

    private final Path layoutSourcePath;
    private final boolean enabled;
    private final Map<Path, FileTime> lastKnownState = new LinkedHashMap<>();
    private long lastPollNanos;

    private UiHotReloadTracker(Path layoutSourcePath, boolean enabled) {
        this.layoutSourcePath = layoutSourcePath;
        this.enabled = enabled;
        if (enabled) {
            // The baseline is taken now, so changes made before construction are never reported.
            snapshotState();
        }
    }

    public static UiHotReloadTracker forLayout(ResourceLocation layoutLocation) {
        Optional<Path> sourcePath = UiXmlResourceLoader.resolveDevSourcePath(layoutLocation);
        return sourcePath
            .map(path -> new UiHotReloadTracker(path, true))
            .orElseGet(() -> new UiHotReloadTracker(null, false));
    }

    static UiHotReloadTracker forSourceFile(Path layoutSourcePath) {
        // Disabled when the path is null or is not an existing regular file at construction time.
        return new UiHotReloadTracker(layoutSourcePath, layoutSourcePath != null && Files.isRegularFile(layoutSourcePath));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Path getLayoutSourcePath() {
        return layoutSourcePath;
    }

    public boolean pollForChanges() {
        if (!enabled) {
            return false;
        }

        long now = System.nanoTime();
        if (now - lastPollNanos < POLL_INTERVAL_NANOS) {
            return false;
        }

        lastPollNanos = now;
        Map<Path, FileTime> currentState = currentState();
        // Compares paths and times together, so adding or removing a .mcss file counts as a
        // change, not just editing one.
        if (!currentState.equals(lastKnownState)) {
            lastKnownState.clear();
            // Updating the baseline makes the same change report true only once.
            lastKnownState.putAll(currentState);
            return true;
        }
        return false;
    }

    private void snapshotState() {
        lastKnownState.clear();
        lastKnownState.putAll(currentState());
    }

    private Map<Path, FileTime> currentState() {
        LinkedHashMap<Path, FileTime> state = new LinkedHashMap<>();
        for (Path path : discoverTrackedFiles()) {
            state.put(path, readLastModified(path));
        }
        return state;
    }

    private List<Path> discoverTrackedFiles() {
        List<Path> files = new ArrayList<>();
        if (layoutSourcePath == null) {
            return files;
        }

        files.add(layoutSourcePath);
        // Stylesheets are tracked only in the layout's own directory, not in subdirectories.
        Path parent = layoutSourcePath.getParent();
        if (parent == null || !Files.isDirectory(parent)) {
            return files;
        }

        // Matches the .mcss extension case-insensitively and sorts the paths so snapshot order
        // stays stable between polls.
        try (Stream<Path> stream = Files.list(parent)) {
            stream
                .filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".mcss"))
                .sorted()
                .forEach(files::add);
        } catch (IOException ignored) {
            // If listing fails, keep tracking the layout itself.
        }

        return files;
    }

    private static FileTime readLastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException ex) {
            // An unreadable or deleted file maps to a fixed -1 time, so a deletion still differs
            // from the previous real timestamp.
            return FileTime.fromMillis(-1L);
        }
    }
}
