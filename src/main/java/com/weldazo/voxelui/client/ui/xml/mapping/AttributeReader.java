/*
 * Converts attribute values of a UiXmlNode into typed results. Each value first goes through the
 * binding resolver, and absent attributes fall back to caller defaults. The alias variants scan
 * names in order and read only the first one present. Number and boolean readers accept already
 * typed resolved values before falling back to parsing the string form.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.client.ui.xml.UiBindingResolver;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;

import java.util.function.IntSupplier;

/**
 * Static helpers for reading and resolving XML attribute values from
 * {@link UiXmlNode} instances.
 *
 * <p>Delegates all binding resolution to the given {@link UiBindingResolver}.
 * Methods convert raw attribute values to typed outputs (int, double,
 * boolean, String, {@link IntSupplier}) with defaults for missing attributes
 * and {@link UiXmlParseException} for invalid values.</p>
 */
public final class AttributeReader {
    private AttributeReader() {
    }

    /**
     * A resolved Number is truncated by intValue, so 2.9 becomes 2. Anything else is parsed from
     * its string form, where "2.5", " 5" or a null result (the string "null") throw
     * UiXmlParseException.
     */
    public static int readInt(UiBindingResolver bindingResolver, final UiXmlNode node, final int defaultValue, final String attributeName) {
        if (!node.hasAttribute(attributeName)) {
            return defaultValue;
        }

        final Object resolved = bindingResolver.resolveRawValue(node.attribute(attributeName), attributeName, node.name());
        if (resolved instanceof Number number) {
            return number.intValue();
        }

        try {
            return Integer.parseInt(String.valueOf(resolved));

        } catch (NumberFormatException e) {
            throw new UiXmlParseException("Invalid value '" + resolved + "' for attribute '" + attributeName + "' on <" + node.name() + ">. Expected an integer.", e);
        }
    }

    /**
     * The default reaches readInt but is used only when no alias is present, because readInt sees
     * the attribute as present.
     */
    public static int readIntAliases(UiBindingResolver bindingResolver, final UiXmlNode node, final int defaultValue, final String... names) {
        for (String name : names) {
            if (node.hasAttribute(name)) {
                return readInt(bindingResolver, node, defaultValue, name);
            }
        }
        return defaultValue;
    }

    /**
     * Returns a live supplier from the resolver for the first present alias, or a constant
     * supplier of the default.
     */
    public static IntSupplier readIntSupplier(UiBindingResolver bindingResolver, final UiXmlNode node, final int defaultValue, final String... names) {
        for (String name : names) {
            if (node.hasAttribute(name)) {
                return bindingResolver.resolveIntSupplier(node.attribute(name), name, node.name());
            }
        }
        return () -> defaultValue;
    }

    public static double readDouble(UiBindingResolver bindingResolver, final UiXmlNode node, final double defaultValue, final String attributeName) {
        if (!node.hasAttribute(attributeName)) {
            return defaultValue;
        }

        final Object resolved = bindingResolver.resolveRawValue(node.attribute(attributeName), attributeName, node.name());
        if (resolved instanceof Number number) {
            return number.doubleValue();
        }

        try {
            // Double.parseDouble trims surrounding whitespace and also accepts forms such as "NaN"
            // or "Infinity".
            return Double.parseDouble(String.valueOf(resolved));
        } catch (NumberFormatException e) {
            throw new UiXmlParseException("Invalid value '" + resolved + "' for attribute '" + attributeName + "' on <" + node.name() + ">. Expected a number.", e);
        }
    }

    /**
     * Accepts a resolved Boolean, or the text true or false in any letter case after trimming.
     * Other values such as "yes" or "1" throw.
     */
    public static boolean readBoolean(UiBindingResolver bindingResolver, final UiXmlNode node, final boolean defaultValue, final String attributeName) {
        if (!node.hasAttribute(attributeName)) {
            return defaultValue;
        }

        final Object resolved = bindingResolver.resolveRawValue(node.attribute(attributeName), attributeName, node.name());
        if (resolved instanceof Boolean bool) {
            return bool;
        }

        final String value = String.valueOf(resolved).trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new UiXmlParseException(
                "Invalid value '" + resolved + "' for attribute '" + attributeName + "' on <" + node.name() + ">. Expected true or false.");
    }

    /**
     * Does not check that the attribute exists; presence handling is left to the resolver's
     * resolveString.
     */
    public static String readRequiredString(final UiBindingResolver bindingResolver, final UiXmlNode node, final String attributeName) {
        return bindingResolver.resolveString(node.attribute(attributeName), attributeName, node.name());
    }

    public static String readString(final UiBindingResolver bindingResolver, final UiXmlNode node, final String attributeName, final String defaultValue) {
        if (!node.hasAttribute(attributeName)) {
            return defaultValue;
        }
        return readRequiredString(bindingResolver, node, attributeName);
    }

    /**
     * The first present alias is returned. If none is present, the exception is thrown instead of
     * returning a default.
     */
    public static String readStringAlias(final UiBindingResolver bindingResolver, final UiXmlNode node, final String... names) {
        for (String name : names) {
            if (node.hasAttribute(name)) {
                return readRequiredString(bindingResolver, node, name);
            }
        }
        throw new UiXmlParseException("Missing required attribute alias");
    }

    /**
     * The first present alias is resolved as a string and then parsed by
     * MappingHelpers.parseColor. The default is returned unparsed when no alias exists.
     */
    public static int readOptionalColorAlias(final UiBindingResolver bindingResolver, final UiXmlNode node, final int defaultValue, final String... names) {
        for (String name : names) {
            if (node.hasAttribute(name)) {
                return MappingHelpers.parseColor(readRequiredString(bindingResolver, node, name), name, node.name());
            }
        }
        return defaultValue;
    }

    public static String readOptionalStringAlias(final UiBindingResolver bindingResolver, final UiXmlNode node, final String defaultValue, final String... names) {
        for (String name : names) {
            if (node.hasAttribute(name)) {
                return readRequiredString(bindingResolver, node, name);
            }
        }
        return defaultValue;
    }
}
