/*
 * Converts provider results to NBT and back. Each value becomes a wrapper compound whose "kind"
 * string names its type and whose "value", "items" or "entries" slot holds the data; lists and
 * maps nest wrappers recursively. encodeBindings runs on the server before sending and
 * decodeBindings on the client after receipt. The two switch tables must therefore stay in step: a
 * kind written by encodeValue needs a matching case in decodeValue.
 */
package com.weldazo.voxelui.serverdata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * NBT snapshot helpers for primitive-compatible server data responses.
 */
public final class ServerDataSerialization {

    private static final String KIND_KEY = "kind";
    private static final String STRING_KIND = "string";
    private static final String INT_KIND = "int";
    private static final String LONG_KIND = "long";
    private static final String DOUBLE_KIND = "double";
    private static final String BOOLEAN_KIND = "boolean";
    private static final String LIST_KIND = "list";
    private static final String MAP_KIND = "map";

    private ServerDataSerialization() {
    }

    /**
     * Returns an empty tag for null input; entries with a null or blank key or a null value are
     * skipped rather than rejected.
     */
    public static CompoundTag encodeBindings(Map<String, ?> bindings) {
        CompoundTag root = new CompoundTag();
        if (bindings == null) {
            return root;
        }

        for (Map.Entry<String, ?> entry : bindings.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            // An unsupported value type makes encodeValue throw, which aborts the whole encoding.
            root.put(entry.getKey(), encodeValue(entry.getValue()));
        }

        return root;
    }

    public static Map<String, Object> decodeBindings(CompoundTag root) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (root == null) {
            return values;
        }

        // Top-level entries that are not compound wrappers are skipped; a wrapper with an unknown
        // kind makes decodeValue throw.
        for (String key : root.getAllKeys()) {
            Tag rawTag = root.get(key);
            if (!(rawTag instanceof CompoundTag compound)) {
                continue;
            }
            values.put(key, decodeValue(compound));
        }

        return values;
    }

    private static CompoundTag encodeValue(Object value) {
        CompoundTag wrapper = new CompoundTag();
        if (value instanceof String stringValue) {
            wrapper.putString(KIND_KEY, STRING_KIND);
            wrapper.putString("value", stringValue);
            return wrapper;
        }

        // Byte, Short and Integer all widen to int, so a Short 7 decodes as Integer 7.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
            wrapper.putString(KIND_KEY, INT_KIND);
            wrapper.putInt("value", ((Number) value).intValue());
            return wrapper;
        }

        if (value instanceof Long longValue) {
            wrapper.putString(KIND_KEY, LONG_KIND);
            wrapper.putLong("value", longValue);
            return wrapper;
        }

        // Float is widened to double, so 1.5f comes back as Double 1.5.
        if (value instanceof Float || value instanceof Double) {
            wrapper.putString(KIND_KEY, DOUBLE_KIND);
            wrapper.putDouble("value", ((Number) value).doubleValue());
            return wrapper;
        }

        if (value instanceof Boolean boolValue) {
            wrapper.putString(KIND_KEY, BOOLEAN_KIND);
            wrapper.putBoolean("value", boolValue);
            return wrapper;
        }

        // Null elements are dropped, so [1, null, 2] decodes as [1, 2] and the indexes after a
        // null shift.
        if (value instanceof List<?> listValue) {
            wrapper.putString(KIND_KEY, LIST_KIND);
            ListTag items = new ListTag();
            for (Object entry : listValue) {
                if (entry != null) {
                    items.add(encodeValue(entry));
                }
            }
            wrapper.put("items", items);
            return wrapper;
        }

        if (value instanceof Map<?, ?> mapValue) {
            wrapper.putString(KIND_KEY, MAP_KIND);
            CompoundTag entries = new CompoundTag();
            for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
                // Only non-blank String keys with non-null values survive; a key such as Integer 3
                // is silently skipped.
                if (!(entry.getKey() instanceof String key) || key.isBlank() || entry.getValue() == null) {
                    continue;
                }
                entries.put(key, encodeValue(entry.getValue()));
            }
            wrapper.put("entries", entries);
            return wrapper;
        }

        // Other types, such as a Character or an enum, land here and fail the encoding.
        throw new IllegalArgumentException(
                "Unsupported server data value type: " + value.getClass().getName()
                        + ". Supported types: String, Number, Boolean, List, Map.");
    }

    private static Object decodeValue(CompoundTag wrapper) {
        // A wrapper without a kind key reads as an empty string here and reaches the default
        // branch.
        String kind = wrapper.getString(KIND_KEY);
        return switch (kind) {
            case STRING_KIND -> wrapper.getString("value");
            case INT_KIND -> wrapper.getInt("value");
            case LONG_KIND -> wrapper.getLong("value");
            case DOUBLE_KIND -> wrapper.getDouble("value");
            case BOOLEAN_KIND -> wrapper.getBoolean("value");
            // List items that are not compound tags are skipped by decodeList.
            case LIST_KIND -> decodeList(wrapper.getList("items", 10));
            case MAP_KIND -> decodeNestedMap(wrapper.getCompound("entries"));
            default -> throw new IllegalArgumentException("Unsupported encoded server data kind: " + kind);
        };
    }

    private static List<Object> decodeList(ListTag items) {
        List<Object> decoded = new ArrayList<>(items.size());
        for (Tag item : items) {
            if (item instanceof CompoundTag compound) {
                decoded.add(decodeValue(compound));
            }
        }
        return decoded;
    }

    /**
     * Mirrors decodeBindings one level down, keeping only compound values.
     */
    private static Map<String, Object> decodeNestedMap(CompoundTag entries) {
        Map<String, Object> decoded = new LinkedHashMap<>();
        for (String key : entries.getAllKeys()) {
            Tag value = entries.get(key);
            if (value instanceof CompoundTag compound) {
                decoded.put(key, decodeValue(compound));
            }
        }
        return decoded;
    }
}
