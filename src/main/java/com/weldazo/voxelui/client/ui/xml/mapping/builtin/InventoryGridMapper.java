/*
 * Turns an inventorygrid element into an InventoryGrid node. map first reads columns, gap and
 * viewport height because the constructor needs them. It then applies each optional setting only
 * when its attribute is present, so absent ones leave the grid's own defaults; where an attribute
 * has two spellings, the camelCase one is checked first and wins. Items are not read here but
 * wrapped in a supplier that resolves the binding again on every call. Finally, observable
 * bindings are registered so later changes to background, border, items or selection re-apply the
 * value and request a render or measure invalidation.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.InventoryGrid;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public final class InventoryGridMapper implements ComponentMapper {

    /**
     * Element names routed to this mapper; both spellings build the same component.
     */
    private static final Set<String> TAGS = Set.of("inventorygrid", "inventory-grid");

    /**
     * Returned by supportedAttributes; each setting with two spellings appears in both forms,
     * matching the names map checks.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            // Layout
            "columns",
            "gap",
            "viewportHeight",
            "viewport-height",
            // Visual
            "background",
            "border",
            // Scrolling
            "scrollStep",
            "scroll-step",
            // Selection
            "selectedIndex",
            "selected-index",
            // Item rendering
            "slotSize",
            "slot-size",
            "itemSize",
            "item-size",
            // Count rendering
            "showCount",
            "show-count",
            "countPosition",
            "count-position",
            // Tooltip
            "showTooltip",
            "show-tooltip",
            // Item data
            "items"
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
        // Layout attributes
        int columns = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 6, "columns");
        // The int just before the name is the fallback: 6 columns, gap 0 and viewport height 120
        // when the attributes are missing. These three are read before the grid exists because
        // InventoryGrid takes them in its constructor.
        int gap = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "gap");
        // readIntAliases takes both spellings in one call, whereas the settings below spell out
        // their own if/else on hasAttribute.
        int viewportHeight = AttributeReader.readIntAliases(context.bindingResolver(), context.styledNode(), 120,
                "viewportHeight",
                "viewport-height");

        InventoryGrid grid = new InventoryGrid(columns, gap, viewportHeight);

        // Visual attributes
        if (context.styledNode().hasAttribute("background")) {
            // Only set when present; parseColor receives the attribute and element names alongside
            // the text, and the same read-and-parse runs again in the observable binding further
            // down.
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                    "background");
            grid.background(MappingHelpers.parseColor(value, "background", context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("border")) {
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border");
            grid.border(MappingHelpers.parseColor(value, "border", context.styledNode().name()));
        }

        // Scrolling
        if (context.styledNode().hasAttribute("scrollStep")) {
            // If both scrollStep and scroll-step are present, only scrollStep is read; the else-if
            // makes the hyphenated form a fallback, not an override.
            grid.scrollStep(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scrollStep"));
        } else if (context.styledNode().hasAttribute("scroll-step")) {
            grid.scrollStep(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scroll-step"));
        }

        // Selection
        if (context.styledNode().hasAttribute("selectedIndex")) {
            // The current index is pushed into the grid before bindSelectedIndexBinding receives
            // the grid's setter and its onSelectionChanged hook, so the grid holds the bound value
            // from the start; -1 is the fallback passed to the reader.
            grid.selectedIndex(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selectedIndex"));
            AttributeBinder.bindSelectedIndexBinding(context, context.styledNode(), grid, grid::selectedIndex,
                    grid::onSelectionChanged, "selectedIndex");
        } else if (context.styledNode().hasAttribute("selected-index")) {
            grid.selectedIndex(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selected-index"));
            AttributeBinder.bindSelectedIndexBinding(context, context.styledNode(), grid, grid::selectedIndex,
                    grid::onSelectionChanged, "selected-index");
        }

        // Item rendering
        if (context.styledNode().hasAttribute("slotSize")) {
            // The fallbacks of 18 for the slot and 16 for the rendered item apply only inside
            // these reads; without either spelling the setters are never called.
            grid.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slotSize"));
        } else if (context.styledNode().hasAttribute("slot-size")) {
            grid.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slot-size"));
        }
        if (context.styledNode().hasAttribute("itemSize")) {
            grid.itemRenderSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 16, "itemSize"));
        } else if (context.styledNode().hasAttribute("item-size")) {
            grid.itemRenderSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 16, "item-size"));
        }

        // Count rendering
        if (context.styledNode().hasAttribute("showCount")) {
            // true is the fallback passed to readBoolean for both the count and the tooltip flags.
            grid.showCount(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showCount"));
        } else if (context.styledNode().hasAttribute("show-count")) {
            grid.showCount(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-count"));
        }

        // Tooltip
        if (context.styledNode().hasAttribute("showTooltip")) {
            grid.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showTooltip"));
        } else if (context.styledNode().hasAttribute("show-tooltip")) {
            grid.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-tooltip"));
        }

        if (context.styledNode().hasAttribute("countPosition")) {
            // parseCountPosition turns the text into the grid's count position, given the
            // attribute and element names as context.
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                    "countPosition");
            grid.countPosition(MappingHelpers.parseCountPosition(value, "countPosition", context.styledNode().name()));
        } else if (context.styledNode().hasAttribute("count-position")) {
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                    "count-position");
            grid.countPosition(MappingHelpers.parseCountPosition(value, "count-position",
                    context.styledNode().name()));
        }

        // Item data
        if (context.styledNode().hasAttribute("items")) {
            // Only a supplier is stored; the binding is resolved when that supplier is called, not
            // during mapping.
            grid.itemsSupplier(readItemStackListSupplier(context));
        }

        // Bind visual attributes
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", grid, () -> {
            // Runs when the background attribute's observable fires: re-reads and re-parses the
            // colour, tagged RENDER, while the items binding below uses MEASURE.
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                    "background");
            grid.background(MappingHelpers.parseColor(value, "background", context.styledNode().name()));
        }, AttributeBinder.UiInvalidation.RENDER);

        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", grid, () -> {
            String value = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                    "border");
            grid.border(MappingHelpers.parseColor(value, "border", context.styledNode().name()));
        }, AttributeBinder.UiInvalidation.RENDER);

        // Bind items (triggers measure when Observable fires)
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "items", grid,
                grid::invalidateMeasure,
                AttributeBinder.UiInvalidation.MEASURE);

        // Bind selection
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selectedIndex", grid, () -> {
            // Re-reads selectedIndex with the same -1 fallback as the initial read and sends it
            // through the grid's setter.
            int idx = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selectedIndex");
            grid.selectedIndex(idx);
        }, AttributeBinder.UiInvalidation.RENDER);

        // As above, the camelCase spelling wins, so the hyphenated one is bound only without it.
        if (!context.styledNode().hasAttribute("selectedIndex")) {
            AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selected-index", grid, () -> {
                // Reads the hyphenated name inside the lambda so the refreshed value comes from
                // the same attribute that was bound.
                int idx = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selected-index");
                grid.selectedIndex(idx);
            }, AttributeBinder.UiInvalidation.RENDER);
        }

        return grid;
    }

    /**
     * Captures the raw attribute text once at map time; each get() resolves it again through the
     * binding resolver, so a bound list that changes is picked up on the next call. Every call
     * returns a new ArrayList, and a value that is not a List, including null, throws
     * UiXmlParseException.
     */
    private static Supplier<List<ItemStack>> readItemStackListSupplier(MappingContext context) {
        String attribute = "items";
        String rawValue = context.styledNode().attribute(attribute);
        return () -> {
            Object value = context.bindingResolver().resolveRawValue(rawValue, attribute, context.styledNode().name());
            if (value instanceof List<?> list) {
                // Pre-sized to the source list; an empty list yields an empty result rather than
                // an error.
                List<ItemStack> result = new ArrayList<>(list.size());
                for (Object item : list) {
                    // null fails instanceof, so a null entry throws like any other non-ItemStack:
                    // for example [stackA, "x"] copies stackA and then throws on "x".
                    if (item instanceof ItemStack s) {
                        result.add(s);
                    } else {
                        throw new UiXmlParseException("Invalid value in attribute '" + attribute + "' on <"
                                + context.styledNode().name() + ">. Expected a List<ItemStack> binding.");
                    }
                }
                return result;
            }
            // String concatenation prints a null value as "null" in the message.
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attribute + "' on <"
                    + context.styledNode().name() + ">. Expected a List<ItemStack> binding.");
        };
    }
}
