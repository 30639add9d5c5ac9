/*
 * Builds an ItemSlot from an itemslot element. map creates the slot and, when a stack attribute
 * exists, gives it a stack supplier. It then applies each boolean, size and label setting only
 * when its attribute is present, checking the camelCase spelling before the hyphenated one.
 * Colours differ: every one is resolved, from the attribute or else a Theme value, and handed over
 * in three grouped calls, so the slot always receives explicit colours. A click action is attached
 * last if ActionResolution returns one. Apart from the stack supplier and the resolved action,
 * values are read once during mapping, and no observable bindings are registered.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ItemSlot;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.ActionResolution;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public final class ItemSlotMapper implements ComponentMapper {

    /**
     * Element names routed to this mapper; both spellings build the same slot.
     */
    private static final Set<String> TAGS = Set.of("itemslot", "item-slot");

    /**
     * Returned by supportedAttributes. map itself reads none of the action, onClick,
     * networkAction, networkActionData or refreshServerDataOnSuccess names; the node carrying them
     * is only handed to ActionResolution.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "stack",
            "slotSize",
            "slot-size",
            "selected",
            "disabled",
            "enabled",
            "highlighted",
            "itemSize",
            "item-size",
            "showTooltip",
            "show-tooltip",
            "showDecorations",
            "show-decorations",
            "showCount",
            "show-count",
            "emptyLabel",
            "empty-label",
            "badge",
            "bgColor",
            "bg-color",
            "hoverColor",
            "hover-color",
            "selectedColor",
            "selected-color",
            "borderColor",
            "border-color",
            "selectedBorderColor",
            "selected-border-color",
            "highlightColor",
            "highlight-color",
            "disabledColor",
            "disabled-color",
            "disabledBorderColor",
            "disabled-border-color",
            "emptyColor",
            "empty-color",
            "badgeColor",
            "badge-color",
            "badgeTextColor",
            "badge-text-color",
            "action",
            "onClick",
            "on-click",
            "networkAction",
            "network-action",
            "networkActionData",
            "network-action-data",
            "refreshServerDataOnSuccess",
            "refresh-server-data-on-success");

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
        // Setters below run only for attributes that are present, except the colour groups, which
        // are always set.
        ItemSlot slot = new ItemSlot();

        // Item data
        if (context.styledNode().hasAttribute("stack")) {
            // Without a stack attribute no supplier is set, so the slot keeps whatever its
            // constructor gave it.
            slot.stackSupplier(readItemStackSupplier(context, "stack"));
        }

        // Configuration
        if (context.styledNode().hasAttribute("slotSize")) {
            // 18 is only the reader's fallback; the setter is skipped entirely when neither
            // spelling is present.
            slot.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slotSize"));
        } else if (context.styledNode().hasAttribute("slot-size")) {
            slot.slotSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 18, "slot-size"));
        }

        // Selection and state
        if (context.styledNode().hasAttribute("selected")) {
            // selected and highlighted each have a single spelling, unlike most settings here.
            slot.selected(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false,
                    "selected"));
        }
        if (context.styledNode().hasAttribute("disabled")) {
            // disabled takes priority over enabled. enabled is inverted, so enabled="false" gives
            // disabled(true), and its fallback of true inverts to false, matching the disabled
            // fallback.
            slot.disabled(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "disabled"));
        } else if (context.styledNode().hasAttribute("enabled")) {
            slot.disabled(!AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "enabled"));
        }
        if (context.styledNode().hasAttribute("highlighted")) {
            slot.highlighted(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "highlighted"));
        }

        // Rendering options
        if (context.styledNode().hasAttribute("itemSize")) {
            // Item render size falls back to 16 inside the read; the tooltip, decoration and count
            // flags below use true as their fallback.
            slot.itemRenderSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 16, "itemSize"));
        } else if (context.styledNode().hasAttribute("item-size")) {
            slot.itemRenderSize(
                    AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 16, "item-size"));
        }
        if (context.styledNode().hasAttribute("showTooltip")) {
            slot.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showTooltip"));
        } else if (context.styledNode().hasAttribute("show-tooltip")) {
            slot.showTooltip(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-tooltip"));
        }
        if (context.styledNode().hasAttribute("showDecorations")) {
            slot.showDecorations(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true,
                    "showDecorations"));
        } else if (context.styledNode().hasAttribute("show-decorations")) {
            slot.showDecorations(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true,
                    "show-decorations"));
        }
        if (context.styledNode().hasAttribute("showCount")) {
            slot.showCount(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showCount"));
        } else if (context.styledNode().hasAttribute("show-count")) {
            slot.showCount(
                    AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-count"));
        }

        // Empty slot label
        if (context.styledNode().hasAttribute("emptyLabel")) {
            // Text values also go through readRequiredString with the binding resolver, like the
            // numbers and flags.
            slot.emptyLabel(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "emptyLabel"));
        } else if (context.styledNode().hasAttribute("empty-label")) {
            slot.emptyLabel(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "empty-label"));
        }

        // Badge text
        if (context.styledNode().hasAttribute("badge")) {
            slot.badge(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "badge"));
        }

        // Custom colors
        int bgColor;
        // Colours are resolved into locals rather than set one by one because ItemSlot takes them
        // in groups; an explicit attribute is parsed, otherwise the current Theme colour is read
        // once and stored as an int.
        if (context.styledNode().hasAttribute("bgColor")) {
            bgColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "bgColor"),
                    "bgColor", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("bg-color")) {
            bgColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "bg-color"),
                    "bg-color", context.styledNode().name());
        } else {
            // The same surface colour is the fallback for emptyColor below, so both default to one
            // value.
            bgColor = Theme.surfaceColor();
        }

        int hoverColor;
        // The hover fallback is Theme.surfaceHoverColor(); as with bgColor, the camelCase
        // attribute is parsed first and the hyphenated one only when it is absent.
        if (context.styledNode().hasAttribute("hoverColor")) {
            hoverColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "hoverColor"),
                    "hoverColor", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("hover-color")) {
            hoverColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "hover-color"),
                    "hover-color", context.styledNode().name());
        } else {
            hoverColor = Theme.surfaceHoverColor();
        }

        int selectedColor;
        if (context.styledNode().hasAttribute("selectedColor")) {
            selectedColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                            "selectedColor"),
                    "selectedColor", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("selected-color")) {
            selectedColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                            "selected-color"),
                    "selected-color", context.styledNode().name());
        } else {
            // Selected fill and badge fill share Theme.accentDimColor() as their fallback.
            selectedColor = Theme.accentDimColor();
        }

        int borderColor;
        // The border fallback is Theme.borderBrightColor(); the name passed to parseColor is the
        // spelling actually read.
        if (context.styledNode().hasAttribute("borderColor")) {
            borderColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "borderColor"),
                    "borderColor", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("border-color")) {
            borderColor = MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border-color"),
                    "border-color", context.styledNode().name());
        } else {
            borderColor = Theme.borderBrightColor();
        }

        // Argument order is background, hover, selected, border; swapping locals here would
        // silently mix up states.
        slot.colors(bgColor, hoverColor, selectedColor, borderColor);

        // readOptionalColorAlias folds the same attribute-or-theme choice into one call, given the
        // fallback and both spellings; selectedBorderColor and highlightColor both fall back to
        // Theme.accentColor().
        int selectedBorderColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.accentColor(),
                "selectedBorderColor", "selected-border-color");
        int highlightColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.accentColor(),
                "highlightColor", "highlight-color");
        // Disabled fill and border borrow the theme's disabled button colours.
        int disabledColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.buttonDisabledBackgroundColor(),
                "disabledColor", "disabled-color");
        int disabledBorderColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.buttonDisabledBorderColor(),
                "disabledBorderColor", "disabled-border-color");
        int emptyColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.surfaceColor(),
                "emptyColor", "empty-color");
        // Order follows stateColors: selected border, highlight, disabled fill, disabled border,
        // empty.
        slot.stateColors(selectedBorderColor, highlightColor, disabledColor, disabledBorderColor, emptyColor);

        // Badge colours are set even when no badge attribute exists.
        int badgeColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.accentDimColor(),
                "badgeColor", "badge-color");
        int badgeTextColor = AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                Theme.textPrimaryColor(),
                "badgeTextColor", "badge-text-color");
        slot.badgeColors(badgeColor, badgeTextColor);

        // Interaction callback
        Runnable action = ActionResolution.resolveAction(context, context.styledNode());
        // No click handler is installed when ActionResolution returns null. The lambda ignores the
        // slot and button arguments, so the same action runs whatever button is reported.
        if (action != null) {
            slot.onClick((s, btn) -> action.run());
        }

        return slot;
    }

    /**
     * Captures the raw text once; each get() resolves it again through the binding resolver, so a
     * bound stack that changes is returned on the next call. Anything that is not an ItemStack,
     * null included, throws UiXmlParseException at call time, not during mapping.
     */
    private static Supplier<ItemStack> readItemStackSupplier(MappingContext context,
            String attributeName) {
        String rawValue = context.styledNode().attribute(attributeName);
        return () -> {
            Object value = context.bindingResolver().resolveRawValue(rawValue, attributeName,
                    context.styledNode().name());
            // A value of the wrong type, for example a List bound to stack, fails here on every
            // call rather than once.
            if (value instanceof ItemStack s) {
                return s;
            }
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <"
                    + context.styledNode().name() + ">. Expected an ItemStack binding.");
        };
    }
}
