package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

/**
 * Observable value that also exposes a setter.
 */
@ApiStatus(ApiStability.BETA)
public interface UiWritableValue<T> extends UiObservableValue<T> {
    
    void set(T value);
    
}
