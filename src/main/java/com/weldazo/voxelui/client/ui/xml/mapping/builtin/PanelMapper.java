/*
 * Builds a Panel for both the panel and the screen elements. Direction (default "column") and gap
 * are set at construction, and background, border and alignment are applied only when present.
 * Each styled child is then paired by index with the original node's non-style children, mapped
 * and added in order. Last, background and border are bound as observables so changes re-parse the
 * colour and re-render.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.List;
import java.util.Set;

/**
 * Built-in mapper for {@code <panel>} and its {@code <screen>} alias.
 */
public final class PanelMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("panel", "screen");
    private static final Set<String> ATTRIBUTES = Set.of(
            "direction",
            "gap",
            "background",
            "border",
            "alignment",
            "serverDataProvider",
            "server-data-provider"
    );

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
        // The default "column" is a string, so it goes through parseDirection like any written
        // value.
        Direction direction = MappingHelpers.parseDirection(
                AttributeReader.readString(context.bindingResolver(), context.styledNode(), "direction", "column"),
                "direction",
                context.styledNode().name()
        );
        // Without a "gap" attribute the panel is built with a gap of 0.
        int gap = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "gap");
        Panel panel = new Panel(direction, gap);

        if (context.styledNode().hasAttribute("background")) {
            panel.background(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"),
                    "background",
                    context.styledNode().name()
            ));
        }
        if (context.styledNode().hasAttribute("border")) {
            panel.border(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"),
                    "border",
                    context.styledNode().name()
            ));
        }
        if (context.styledNode().hasAttribute("alignment")) {
            panel.alignment(MappingHelpers.parseAlignment(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "alignment"),
                    "alignment",
                    context.styledNode().name()
            ));
        }

        // Child i of the styled node is paired with non-style child i of the original node. The
        // loop runs over the styled count, so the two lists must line up in length and order.
        List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());
        for (int i = 0; i < context.styledNode().children().size(); i++) {
            // Children are added in document order, so the panel's child order matches the XML.
            panel.add(context.mapChild(originalChildren.get(i), context.styledNode().children().get(i)));
        }
        // The refresh reads "background" as a required string and parses it as a colour, then
        // requests RENDER invalidation. This binding is set up only after all children have been
        // added.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "background",
                panel,
                () -> panel.background(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"),
                        "background",
                        context.styledNode().name()
                )),
                AttributeBinder.UiInvalidation.RENDER
        );
        // Border is refreshed in the same way as background: a required-string read, parseColor,
        // then a re-render.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "border",
                panel,
                () -> panel.border(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"),
                        "border",
                        context.styledNode().name()
                )),
                AttributeBinder.UiInvalidation.RENDER
        );
        return panel;
    }
}
