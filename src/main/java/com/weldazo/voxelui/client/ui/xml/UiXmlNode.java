/*
 * An immutable element of the UI DOM, built by the parser through the package-private constructor.
 * The typed lookups share one pattern: a missing attribute either gets the given default or throws
 * `NoSuchElementException`, while a present value that cannot be converted throws
 * `UiXmlParseException` naming the attribute and the tag. Child lookups search direct children
 * only.
 */
package com.weldazo.voxelui.client.ui.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * One parsed XML element in the lightweight UI DOM.
 *
 * <p>This model keeps only the information needed by the mapper: the tag name, its attributes,
 * normalized child list, normalized text, and the source line used for diagnostics.
 */
public final class UiXmlNode {
    /**
     * Original XML tag name.
     */
    private final String name;
    /**
     * Immutable attribute map keyed by the original XML attribute name.
     */
    private final Map<String, String> attributes;
    /**
     * Immutable ordered child list.
     */
    private final List<UiXmlNode> children;
    /**
     * Normalized element text content.
     */
    private final String text;
    /**
     * Best-effort source line used for diagnostics.
     */
    private final int sourceLine;

    /**
     * Takes copies of the map and list, so later changes to the caller's collections do not reach
     * this node. `Map.copyOf` and `List.copyOf` throw `NullPointerException` on null keys, values
     * or children.
     */
    UiXmlNode(String name, Map<String, String> attributes, List<UiXmlNode> children, String text, int sourceLine) {
        this.name = name;
        this.attributes = Map.copyOf(new LinkedHashMap<>(attributes));
        this.children = List.copyOf(new ArrayList<>(children));
        this.text = text;
        this.sourceLine = sourceLine;
    }

    public String name() {
        return name;
    }

    public Map<String, String> attributes() {
        return attributes;
    }

    public List<UiXmlNode> children() {
        return children;
    }

    public String text() {
        return text;
    }

    public int sourceLine() {
        return sourceLine;
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    /**
     * A missing attribute throws `NoSuchElementException`, not `UiXmlParseException`.
     */
    public String attribute(String name) {
        String value = attributes.get(name);
        if (value == null) {
            throw new NoSuchElementException("Missing XML attribute: " + name + " on <" + this.name + ">");
        }
        return value;
    }

    /**
     * The default is used only when the attribute is absent; an attribute that is present but
     * empty returns "".
     */
    public String attribute(String name, String defaultValue) {
        return attributes.getOrDefault(name, defaultValue);
    }

    /**
     * `Integer.parseInt` does not trim: "12" gives 12, while " 12" or "1.5" throw
     * `UiXmlParseException` wrapping the `NumberFormatException`.
     */
    public int intAttribute(String name) {
        String value = attribute(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            throw new UiXmlParseException(
                    "Invalid integer attribute '" + name + "' on <" + this.name + ">: " + value,
                    exception
            );
        }
    }

    /**
     * Only absence yields the default; a present value that is not a number still throws.
     */
    public int intAttribute(String name, int defaultValue) {
        if (!hasAttribute(name)) {
            return defaultValue;
        }
        return intAttribute(name);
    }

    /**
     * Matching trims the value and ignores case, so " TRUE " gives true; any other text, such as
     * "yes" or "1", throws.
     */
    public boolean booleanAttribute(String name, boolean defaultValue) {
        if (!hasAttribute(name)) {
            return defaultValue;
        }
        String value = attribute(name).trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new UiXmlParseException("Invalid boolean attribute '" + name + "' on <" + this.name + ">: " + value);
    }

    /**
     * Only direct children are searched, the name match is exact and case-sensitive, and the first
     * match in document order wins.
     */
    public Optional<UiXmlNode> firstChild(String childName) {
        return children.stream().filter(child -> child.name.equals(childName)).findFirst();
    }

    public UiXmlNode requiredChild(String childName) {
        return firstChild(childName).orElseThrow(() -> new NoSuchElementException("Missing child <" + childName + "> inside <" + name + ">"));
    }

    /**
     * Returns an unmodifiable list in document order, which is empty when nothing matches.
     */
    public List<UiXmlNode> childrenNamed(String childName) {
        return children.stream().filter(child -> child.name.equals(childName)).toList();
    }
}
