/*
 * Turns a styled "badge" XML node into a Badge component. The badge is built from the resolved
 * "text" attribute, which falls back to an empty string. Colour and shadow are then set only for
 * the attributes actually present on the node, so the Badge keeps its own values for the rest.
 * Every attribute value is resolved through the context's binding resolver before it is parsed.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Badge;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;

public final class BadgeMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("badge");
    /**
     * Both "textColor" and "text-color" are listed so that either spelling is accepted as a
     * supported attribute.
     */
    private static final Set<String> ATTRIBUTES = Set.of("text", "color", "textColor", "text-color", "shadow");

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
        Badge badge = new Badge(AttributeReader.readString(context.bindingResolver(), context.styledNode(), "text", ""));

        // The presence check comes first, so readRequiredString is called only for an attribute
        // that is known to exist.
        if (context.styledNode().hasAttribute("color")) {
            badge.color(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "color"),
                    "color",
                    context.styledNode().name()
            ));
        }

        // When both spellings are present, "textColor" wins and "text-color" is never read.
        if (context.styledNode().hasAttribute("textColor")) {
            badge.textColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "textColor"),
                    "textColor",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("text-color")) {
            badge.textColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "text-color"),
                    "text-color",
                    context.styledNode().name()
            ));
        }

        if (context.styledNode().hasAttribute("shadow")) {
            // Shadow is set only when the attribute is written, so the Badge's own shadow setting
            // stays otherwise.
            badge.shadow(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "shadow"));
        }

        return badge;
    }
}
