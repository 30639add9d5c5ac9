/*
 * Maps shape kinds to the integer ids that the shaders read from their ShapeType uniform, and
 * parses style names into them.
 */
package com.weldazo.voxelui.client.ui.render;

import java.util.Locale;

public enum UiShapeType {
    RECTANGLE(0),
    ROUNDED_RECTANGLE(1),
    HEXAGON(2);

    private final int shaderId;

    UiShapeType(int shaderId) {
        this.shaderId = shaderId;
    }

    public int shaderId() {
        return shaderId;
    }

    /**
     * Trims and lowercases with the root locale, so "Pill " gives ROUNDED_RECTANGLE. Null, blank
     * or unknown names return the given fallback.
     */
    public static UiShapeType fromStyle(String raw, UiShapeType fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "rect", "rectangle", "panel-shape", "panel" -> RECTANGLE;
            case "rounded", "rounded-rect", "rounded-rectangle", "pill", "badge" -> ROUNDED_RECTANGLE;
            case "hex", "hexagon", "rounded-hex", "hero" -> HEXAGON;
            default -> fallback;
        };
    }
}
