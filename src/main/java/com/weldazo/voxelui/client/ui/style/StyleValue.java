/*
 * One declared property with its original text, parsed result, category and origin.
 */
package com.weldazo.voxelui.client.ui.style;

public record StyleValue(
        String propertyName,
        String rawValue,
        Object resolvedValue,
        StyleType type,
        StyleOrigin origin
) {
}
