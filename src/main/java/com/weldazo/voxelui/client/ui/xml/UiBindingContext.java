/*
 * Builds binding contexts that look up a path on each resolve call, backed by a function, a map of
 * values, a map of suppliers or maps of binding objects.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Resolves binding paths like {@code {{profile.balance}}} for runtime UI preview/rendering.
 */
@FunctionalInterface
@ApiStatus(ApiStability.BETA)
public interface UiBindingContext {
    /**
     * Resolves a binding path into its current value.
     * Returning {@code null} means the path is not available.
     */
    Object resolve(String path);

    static UiBindingContext empty() {
        return path -> null;
    }

    static UiBindingContext of(Function<String, Object> resolver) {
        Objects.requireNonNull(resolver, "resolver");
        return resolver::apply;
    }

    static UiBindingContext ofValues(Map<String, ?> values) {
        Objects.requireNonNull(values, "values");
        // The map is read on every resolve, so later changes to it are visible; a missing key
        // yields null.
        return values::get;
    }

    static UiBindingContext ofSuppliers(Map<String, Supplier<?>> suppliers) {
        Objects.requireNonNull(suppliers, "suppliers");
        return path -> {
            Supplier<?> supplier = suppliers.get(path);
            // The supplier runs on every lookup, not once.
            return supplier == null ? null : supplier.get();
        };
    }

    static UiBindingContext ofWritableValues(Map<String, ? extends UiWritableBinding<?>> bindings) {
        Objects.requireNonNull(bindings, "bindings");
        // Returns the binding object itself, not its current value, which is what
        // resolveWritableIntBinding needs.
        return bindings::get;
    }

    static UiBindingContext ofObservableValues(Map<String, ? extends UiObservableValue<?>> bindings) {
        Objects.requireNonNull(bindings, "bindings");
        return bindings::get;
    }
}
