/*
 * Records which cascade layer and source location produced a style value. Component defaults carry
 * the name "(default)" and line -1, and xml() always uses INLINE_XML.
 */
package com.weldazo.voxelui.client.ui.style;

public record StyleOrigin(
        StyleLayer layer,
        String sourceName,
        int sourceLine
) {
    public static StyleOrigin component() {
        return new StyleOrigin(StyleLayer.COMPONENT_DEFAULT, "(default)", -1);
    }

    public static StyleOrigin xml(final String fileName, final int line) {
        return new StyleOrigin(StyleLayer.INLINE_XML, fileName, line);
    }

    public static StyleOrigin mcss(final StyleLayer layer, final String sourceName, final int line) {
        return new StyleOrigin(layer, sourceName, line);
    }
}
