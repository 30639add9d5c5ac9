/*
 * Creates mutable UI state: of wraps an initial value in a private subclass of the simple writable
 * binding that also implements UiWritableValue, so the holder can serve as a writable binding.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

/**
 * Public helper for the most common writable UI state holder.
 */
@ApiStatus(ApiStability.BETA)
public final class UiState {
    private UiState() {
    }

    public static <T> UiWritableValue<T> of(T initialValue) {
        return new SimpleUiState<>(initialValue);
    }

    private static final class SimpleUiState<T> extends UiWritableBinding.SimpleUiWritableBinding<T>
        implements UiWritableValue<T> {
        private SimpleUiState(T initialValue) {
            super(initialValue);
        }
    }
}
