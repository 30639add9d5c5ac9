/*
 * Two gradient axes, each paired with a fixed integer id, plus a parser that turns style text into
 * a direction.
 */
package com.weldazo.voxelui.client.ui.render;

import java.util.Locale;

public enum UiGradientDirection {
    HORIZONTAL(0),
    VERTICAL(1);

    private final int shaderId;

    UiGradientDirection(int shaderId) {
        this.shaderId = shaderId;
    }

    public int shaderId() {
        return this.shaderId;
    }

    /**
     * Matching ignores case and surrounding spaces, so "VERTICAL " gives VERTICAL; null, blank or
     * any other word returns the caller's fallback unchanged, null included.
     */
    public static UiGradientDirection fromStyle(String value, UiGradientDirection fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "vertical" -> VERTICAL;
            case "horizontal" -> HORIZONTAL;
            default -> fallback;
        };
    }
}
