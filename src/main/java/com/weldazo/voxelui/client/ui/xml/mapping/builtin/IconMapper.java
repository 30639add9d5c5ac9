/*
 * Maps an icon element to an Icon built from its src, parsed as a resource location. It then
 * applies size and tint only when present. All values are read once, with no observable bindings.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Icon;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;

public final class IconMapper implements ComponentMapper {

    private static final Set<String> TAGS = Set.of("icon");
    /**
     * src is read unconditionally below, while size and tint are optional.
     */
    private static final Set<String> ATTRIBUTES = Set.of("src", "size", "tint");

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
        // src is read before the Icon exists because the constructor takes the parsed location.
        String srcRaw = AttributeReader.readRequiredString(
                context.bindingResolver(),
                context.styledNode(),
                "src");
        Icon icon = new Icon(MappingHelpers.parseResourceLocation(srcRaw, "src", context.styledNode().name()));

        // Size is read as an int with 16 given as readInt's default, and applied only when
        // present.
        if (context.styledNode().hasAttribute("size")) {
            icon.size(AttributeReader.readInt(
                    context.bindingResolver(),
                    context.styledNode(),
                    16,
                    "size"));
        }
        // Tint is parsed as a color with the attribute and tag names passed to the parser.
        if (context.styledNode().hasAttribute("tint")) {
            icon.tint(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "tint"),
                    "tint",
                    context.styledNode().name()));
        }

        return icon;
    }
}
