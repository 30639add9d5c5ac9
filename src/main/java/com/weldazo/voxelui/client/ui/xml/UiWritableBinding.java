package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Writable binding handed to the XML runtime through UiBindingContext.ofWritableValues. The
 * resolver reads it with get(), writes component changes back with set() and subscribes to it.
 */
@ApiStatus(ApiStability.BETA)
public interface UiWritableBinding<T> extends UiWritableValue<T> {

    /**
     * Holds one value. set() notifies the listeners only when the value really changes, so a
     * component that writes back the value it was just given does not loop.
     */
    class SimpleUiWritableBinding<T> implements UiWritableBinding<T> {
        private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
        private volatile T value;

        public SimpleUiWritableBinding(T initialValue) {
            this.value = initialValue;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void set(T value) {
            if (Objects.equals(this.value, value)) {
                return;
            }
            this.value = value;
            for (Consumer<T> listener : listeners) {
                listener.accept(value);
            }
        }

        @Override
        public Runnable subscribe(Consumer<T> listener) {
            Objects.requireNonNull(listener, "listener");
            listeners.add(listener);
            return () -> listeners.remove(listener);
        }
    }
}
