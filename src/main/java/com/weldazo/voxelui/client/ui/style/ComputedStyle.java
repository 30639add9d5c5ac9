/*
 * Collects the style values for one node and keeps two views of them. One view holds the winning
 * value for each exact property name, decided when the value is put by comparing StyleLayer
 * ordinals. The other holds every value ever put, grouped by name in insertion order. Lookups by
 * exact name read the winners, while getNormalized scans all recorded values so that differently
 * spelled names can compete.
 */
package com.weldazo.voxelui.client.ui.style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ComputedStyle {

    /**
     * Holds the winner for each exact property name; a later put on an equal or higher layer
     * replaces the entry.
     */
    private final Map<String, StyleValue> computed = new LinkedHashMap<>();
    private final Map<String, List<StyleValue>> allLayers = new LinkedHashMap<>();

    public Optional<StyleValue> get(final String propertyName) {
        return Optional.ofNullable(computed.get(propertyName));
    }

    /**
     * Names count as equal after hyphens, underscores and spaces are dropped and the text is
     * lowercased, so "text-color" and "Text_Color" both match a value stored as "textColor". The
     * highest layer wins, and on a tie the value reached last in allLayers order wins.
     */
    public Optional<StyleValue> getNormalized(final String... propertyNames) {
        if (propertyNames == null || propertyNames.length == 0) {
            return Optional.empty();
        }

        final Set<String> normalized = new HashSet<>();
        Arrays.stream(propertyNames)
                .filter(Objects::nonNull)
                .map(ComputedStyle::normalizePropertyName)
                .forEach(normalized::add);

        if (normalized.isEmpty()) {
            return Optional.empty();
        }

        StyleValue winner = null;
        for (List<StyleValue> values : allLayers.values()) {
            for (StyleValue value : values) {
                if (!normalized.contains(normalizePropertyName(value.propertyName()))) {
                    continue;
                }
                if (winner == null || value.origin().layer().ordinal() >= winner.origin().layer().ordinal()) {
                    winner = value;
                }
            }
        }
        return Optional.ofNullable(winner);
    }

    public List<StyleValue> getAll(final String propertyName) {
        final List<StyleValue> values = allLayers.get(propertyName);
        if (values == null) {
            return List.of();
        }
        // This is an unmodifiable view, so later puts on this name show through it.
        return Collections.unmodifiableList(values);
    }

    public Collection<StyleValue> all() {
        return Collections.unmodifiableCollection(computed.values());
    }

    public boolean isEmpty() {
        return computed.isEmpty();
    }

    public void put(final StyleValue styleValue) {
        Objects.requireNonNull(styleValue, "value");

        allLayers.computeIfAbsent(styleValue.propertyName(), ignored -> new ArrayList<>())
                .add(styleValue);

        final StyleValue current = computed.get(styleValue.propertyName());
        // The >= lets an equal-layer put override, so the last of several class rules on one name
        // wins.
        if (current == null || styleValue.origin().layer().ordinal() >= current.origin().layer().ordinal()) {
            computed.put(styleValue.propertyName(), styleValue);
        }
    }

    private static String normalizePropertyName(final String propertyName) {
        if (propertyName == null) {
            return "";
        }
        return propertyName
                .replace("-", "")
                .replace("_", "")
                .replace(" ", "")
                .toLowerCase(Locale.ROOT);
    }
}
