/*
 * Lets a component supply its own baseline styles to the resolver.
 */
package com.weldazo.voxelui.client.ui.style;

import java.util.List;

public interface StyleInspectable {
    List<StyleValue> getDefaultStyles();
}
