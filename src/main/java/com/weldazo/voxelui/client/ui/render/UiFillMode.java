/*
 * Two shape fill modes, each paired with a fixed integer id, plus a parser that turns style text
 * into a mode.
 */
package com.weldazo.voxelui.client.ui.render;

import java.util.Locale;

public enum UiFillMode {
    SOLID(0),
    GRADIENT(1);

    private final int shaderId;

    UiFillMode(int shaderId) {
        this.shaderId = shaderId;
    }

    public int shaderId() {
        return this.shaderId;
    }

    /**
     * Matching ignores case and surrounding spaces, so " Gradient " gives GRADIENT; null, blank or
     * unrecognized text returns the fallback argument, which may itself be null.
     */
    public static UiFillMode fromStyle(String value, UiFillMode fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "gradient" -> GRADIENT;
            case "solid" -> SOLID;
            default -> fallback;
        };
    }
}
