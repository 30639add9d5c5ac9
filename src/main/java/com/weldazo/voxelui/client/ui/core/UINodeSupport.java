/*
 * Static helpers that read typed values from a ComputedStyle by normalized keys and fall back to a
 * default when the style is null, the key is absent or the value does not fit, plus an integer
 * clamp.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.client.ui.style.ComputedStyle;
import com.weldazo.voxelui.client.ui.style.StyleValue;

final class UINodeSupport {
    private UINodeSupport() {
    }

    /**
     * The fallback applies when the resolved value is null, because Optional.map then yields
     * empty, and when its text is blank.
     */
    static String resolveStyleText(ComputedStyle computedStyle, String fallback, String... keys) {
        return resolveStyle(computedStyle, keys)
                .map(StyleValue::resolvedValue)
                .map(Object::toString)
                .filter(value -> !value.isBlank())
                .orElse(fallback);
    }

    /**
     * A raw value of "unset" (any case, with surrounding spaces ignored) counts as absent.
     * Otherwise the resolved value must be a Number, and a decimal is truncated by intValue, so
     * 3.7 gives 3.
     */
    static int resolveStyleColor(ComputedStyle computedStyle, int fallback, String... keys) {
        return resolveStyle(computedStyle, keys)
                .filter(value -> value.rawValue() == null || !"unset".equalsIgnoreCase(value.rawValue().trim()))
                .map(StyleValue::resolvedValue)
                .filter(Number.class::isInstance)
                .map(Number.class::cast)
                .map(Number::intValue)
                .orElse(fallback);
    }

    static int resolveStyleInt(ComputedStyle computedStyle, int fallback, String... keys) {
        return resolveStyle(computedStyle, keys)
                .map(StyleValue::resolvedValue)
                .filter(Number.class::isInstance)
                .map(Number.class::cast)
                .map(Number::intValue)
                .orElse(fallback);
    }

    /**
     * Applies min first and then max, so clampDimension(150, 0, 100) is 100, and when min is
     * greater than max the result is max: clampDimension(5, 10, 3) gives 3.
     */
    static int clampDimension(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    private static java.util.Optional<StyleValue> resolveStyle(ComputedStyle computedStyle, String... keys) {
        return computedStyle == null ? java.util.Optional.empty() : computedStyle.getNormalized(keys);
    }
}
