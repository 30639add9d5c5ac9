/*
 * Builds an ItemStackView from an itemstackview element. The stack and tooltip lines become
 * suppliers that resolve their bindings on every call, while slot size and the tooltip and
 * decoration flags are read once. Each two-spelling setting reads the camelCase form first and
 * ignores the hyphenated one when both exist. Nothing is set for an attribute that is absent.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ItemStackView;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ItemStackViewMapper implements ComponentMapper {

    /**
     * Element names routed to this mapper.
     */
    private static final Set<String> TAGS = Set.of("itemstackview", "item-stack-view");

    /**
     * Returned by supportedAttributes; lists the names map reads, in both spellings where two
     * exist.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "stack",
            "tooltipLines",
            "tooltip-lines",
            "slotSize",
            "slot-size",
            "showTooltip",
            "show-tooltip",
            "showDecorations",
            "show-decorations");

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
        ItemStackView view = new ItemStackView();

        if (context.styledNode().hasAttribute("stack")) {
            view.stackSupplier(readItemStackSupplier(context, "stack"));
        }

        if (context.styledNode().hasAttribute("tooltipLines")) {
            // Only a supplier is stored, so the tooltip list is rebuilt each time the supplier is
            // called.
            view.tooltipLinesSupplier(readTooltipComponentListSupplier(context, "tooltipLines"));
        } else if (context.styledNode().hasAttribute("tooltip-lines")) {
            view.tooltipLinesSupplier(readTooltipComponentListSupplier(context, "tooltip-lines"));
        }

        if (context.styledNode().hasAttribute("slotSize")) {
            // Same fallbacks as the other item mappers: 18 for slot size, true for both flags.
            view.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slotSize"));
        } else if (context.styledNode().hasAttribute("slot-size")) {
            view.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slot-size"));
        }

        if (context.styledNode().hasAttribute("showTooltip")) {
            view.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showTooltip"));
        } else if (context.styledNode().hasAttribute("show-tooltip")) {
            view.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-tooltip"));
        }

        if (context.styledNode().hasAttribute("showDecorations")) {
            view.showDecorations(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true,
                    "showDecorations"));
        } else if (context.styledNode().hasAttribute("show-decorations")) {
            view.showDecorations(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true,
                    "show-decorations"));
        }

        return view;
    }

    /**
     * Behaves like ItemSlotMapper's helper: raw text captured once, resolved on every get(), and
     * any non-ItemStack value, null included, throws UiXmlParseException.
     */
    private static Supplier<ItemStack> readItemStackSupplier(MappingContext context,
            String attribute) {
        String rawValue = context.styledNode().attribute(attribute);
        return () -> {
            Object value = context.bindingResolver().resolveRawValue(rawValue, attribute, context.styledNode().name());
            if (value instanceof ItemStack s) {
                return s;
            }
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attribute + "' on <"
                    + context.styledNode().name() + ">. Expected an ItemStack binding.");
        };
    }

    /**
     * More lenient than the stack helpers: Component entries are kept, null entries are dropped,
     * and anything else becomes a literal component of its String.valueOf text. For example
     * [title, 5, null] yields [title, literal "5"]. Only a value that is not a List throws.
     */
    private static Supplier<List<Component>> readTooltipComponentListSupplier(
            MappingContext context, String attribute) {
        String rawValue = context.styledNode().attribute(attribute);
        return () -> {
            Object value = context.bindingResolver().resolveRawValue(rawValue, attribute, context.styledNode().name());
            if (value instanceof List<?> list) {
                // Sized to the source list, so dropped nulls only leave unused capacity.
                List<Component> result = new ArrayList<>(list.size());
                for (Object item : list) {
                    if (item instanceof Component c) {
                        result.add(c);
                    } else if (item != null) {
                        result.add(Component.literal(String.valueOf(item)));
                    }
                }
                return result;
            }
            // Also reached for null, since null is not a List.
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attribute + "' on <"
                    + context.styledNode().name() + ">. Expected a List binding.");
        };
    }
}
