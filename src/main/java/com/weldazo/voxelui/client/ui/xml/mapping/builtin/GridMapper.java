/*
 * Maps a grid element to a Grid with a column count and gap, each read once with defaults of 1 and
 * 0. Optional background and border colors follow. Then each styled child is mapped together with
 * the original non-style child at the same index and added in order. Background and border are
 * finally registered with AttributeBinder, so bound colors can be re-applied. Columns and gap are
 * not re-bound.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Grid;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.List;
import java.util.Set;

public final class GridMapper implements ComponentMapper {

    private static final Set<String> TAGS = Set.of("grid");
    /**
     * These are the attribute names this mapper reports as supported.
     */
    private static final Set<String> ATTRIBUTES = Set.of("columns", "gap", "background", "border");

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
        int columns = AttributeReader.readInt(
                context.bindingResolver(),
                context.styledNode(),
                1,
                "columns");
        int gap = AttributeReader.readInt(
                context.bindingResolver(),
                context.styledNode(),
                0,
                "gap");

        // Columns and gap are fixed at construction and are not registered for observable updates
        // below.
        Grid grid = new Grid(columns, gap);

        // Each color is set only when its attribute is present, so the Grid keeps its own default
        // otherwise.
        if (context.styledNode().hasAttribute("background")) {
            grid.background(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "background"),
                    "background",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("border")) {
            grid.border(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "border"),
                    "border",
                    context.styledNode().name()));
        }

        // Styled children and the original node's non-style children are paired by position:
        // styled child i is mapped with original child i. The loop length comes from the styled
        // list, so the two lists are expected to line up one to one.
        List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());
        for (int i = 0; i < context.styledNode().children().size(); i++) {
            grid.add(context.mapChild(
                    originalChildren.get(i),
                    context.styledNode().children().get(i)));
        }

        // The runnable re-reads and re-parses background through the resolver so a bound color can
        // be applied again. RENDER is the invalidation level passed with it.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", grid,
                () -> grid.background(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                                "background"),
                        "background", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);
        // Border is registered the same way as background, with RENDER invalidation.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", grid,
                () -> grid.border(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                                "border"),
                        "border", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);

        return grid;
    }
}
