/*
 * Builds a Divider from a divider element: an optional colour is given to the constructor,
 * orientation must be horizontal or vertical, and an optional length is applied. Any other
 * orientation throws UiXmlParseException. Values are read once, and none is bound for later
 * changes.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Divider;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;

/**
 * Maps the {@code <divider>} XML template.
 */
public final class DividerMapper implements ComponentMapper {

    private static final Set<String> TAGS = Set.of("divider");
    private static final Set<String> ATTRIBUTES = Set.of("orientation", "length", "color");

    @Override
    public Set<String> tags() {
        return TAGS;
    }

    @Override
    public Set<String> supportedAttributes() {
        return ATTRIBUTES;
    }

    @Override
    public UINode map(MappingContext context) {
        // The colour can only be supplied through the constructor, so it is parsed first. The
        // attribute name and element name are passed along with the raw string. Without a colour
        // attribute, the no-argument constructor is used.
        Divider divider = context.styledNode().hasAttribute("color")
                ? new Divider(MappingHelpers.parseColor(
                AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "color"),
                "color",
                context.styledNode().name()))
                : new Divider();
        // Orientation falls back to horizontal and is compared case-insensitively, so "Vertical"
        // or "VERTICAL" select vertical.
        String orientation = AttributeReader.readString(context.bindingResolver(), context.styledNode(), "orientation", "horizontal");
        if ("vertical".equalsIgnoreCase(orientation)) {
            divider.vertical();
        } else if ("horizontal".equalsIgnoreCase(orientation)) {
            divider.horizontal();
        } else {
            // Any other value, such as "diagonal", stops mapping with a message that names the
            // value and the element.
            throw new UiXmlParseException(
                    "Invalid value '" + orientation + "' for attribute 'orientation' on <"
                            + context.styledNode().name()
                            + ">. Expected 'horizontal' or 'vertical'."
            );
        }
        // Length is only set when the attribute is present; the 0 is the reader's fallback
        // argument.
        if (context.styledNode().hasAttribute("length")) {
            divider.length(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "length"));
        }
        return divider;
    }
}
