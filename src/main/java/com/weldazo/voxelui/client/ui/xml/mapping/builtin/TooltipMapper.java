/*
 * Builds a Tooltip from a <tooltip> element, taking its text (empty when the attribute is absent)
 * and setting a display delay only when a delay attribute is given.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Tooltip;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Set;

public final class TooltipMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("tooltip");

    private static final Set<String> ATTRIBUTES = Set.of("text", "delay");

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
        Tooltip tooltip = new Tooltip(AttributeReader.readString(context.bindingResolver(), context.styledNode(), "text", ""));
        if (context.styledNode().hasAttribute("delay")) {
            // The delay is read only when the attribute is present; 400 is the fallback that
            // readInt receives.
            tooltip.delay(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 400, "delay"));
        }
        return tooltip;
    }
}
