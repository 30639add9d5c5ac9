package com.weldazo.voxelui.client.ui.xml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Runtime action id, payload supplier and optional post-success refresh flag for a UI trigger.
 */
public record UiNetworkActionSpec(
        ResourceLocation actionId,
        Supplier<Map<String, ?>> dataSupplier,
        boolean refreshServerDataOnSuccess) {

    public UiNetworkActionSpec {
        // A null supplier becomes one that yields an empty map, so resolveData() never calls
        // through null.
        dataSupplier = dataSupplier == null ? Map::of : dataSupplier;
    }

    public Map<String, ?> resolveData() {
        Map<String, ?> data = dataSupplier.get();
        // Takes an unmodifiable snapshot, so later changes to the supplier's map do not affect it.
        // Map.copyOf throws if the data holds a null key or value.
        return data == null ? Map.of() : Map.copyOf(new LinkedHashMap<>(data));
    }
}
