package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

import java.util.function.Consumer;

/**
 * Read-only reactive value consumed by the XML runtime.
 */
@ApiStatus(ApiStability.BETA)
public interface UiObservableValue<T> {
    /**
     * The resolver reads this on every evaluation. Returning null makes the binding count as
     * unresolved.
     */
    T get();

    /**
     * The returned Runnable is the only handle the caller gets to the subscription.
     */
    Runnable subscribe(Consumer<T> listener);
}
