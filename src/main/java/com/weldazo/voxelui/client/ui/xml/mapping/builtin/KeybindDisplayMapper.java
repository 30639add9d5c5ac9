/*
 * Turns a keybind-display element into a KeybindDisplay node. The key comes from the "key"
 * attribute and the label from "label", or an empty string when "label" is absent. The four
 * colours are replaced only when at least one colour attribute is present, in either its camelCase
 * or hyphenated spelling. Each colour missing from the element falls back to the value the newly
 * built display already holds, so setting one colour leaves the other three as they were.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.KeybindDisplay;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Set;

/**
 * Built-in mapper for {@code <keybind-display>}.
 */
public final class KeybindDisplayMapper implements ComponentMapper {
    /**
     * Three spellings of the element name all reach this mapper and produce the same component.
     */
    private static final Set<String> TAGS = Set.of("keybinddisplay", "keybind-display", "keybind");
    /**
     * Each colour appears twice, in camelCase and hyphenated form, because map reads each pair as
     * aliases of one setting.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "key",
            "label",
            "keyBackgroundColor",
            "key-background-color",
            "keyBorderColor",
            "key-border-color",
            "keyTextColor",
            "key-text-color",
            "labelColor",
            "label-color"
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
        // "label" is read only after a hasAttribute check, so the required-string read never runs
        // for a missing label; an element with no label gets "" instead.
        KeybindDisplay display = new KeybindDisplay(
                AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "key"),
                context.styledNode().hasAttribute("label")
                        ? AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "label")
                        : ""
        );

        // Without any colour attribute this block is skipped and colors() is never called, so the
        // constructor's colours stay in place.
        if (context.styledNode().hasAttribute("keyBackgroundColor")
                || context.styledNode().hasAttribute("key-background-color")
                || context.styledNode().hasAttribute("keyBorderColor")
                || context.styledNode().hasAttribute("key-border-color")
                || context.styledNode().hasAttribute("keyTextColor")
                || context.styledNode().hasAttribute("key-text-color")
                || context.styledNode().hasAttribute("labelColor")
                || context.styledNode().hasAttribute("label-color")) {
            // The default is the display's current colour. For example, with only key-text-color
            // present, keyBackground, keyBorder and labelColor come back equal to their getters,
            // and colors() writes those same values back.
            int keyBackground = AttributeReader.readOptionalColorAlias(
                    context.bindingResolver(),
                    context.styledNode(),
                    display.getKeyBackgroundColor(),
                    "keyBackgroundColor",
                    "key-background-color"
            );
            int keyBorder = AttributeReader.readOptionalColorAlias(
                    context.bindingResolver(),
                    context.styledNode(),
                    display.getKeyBorderColor(),
                    "keyBorderColor",
                    "key-border-color"
            );
            int keyText = AttributeReader.readOptionalColorAlias(
                    context.bindingResolver(),
                    context.styledNode(),
                    display.getKeyTextColor(),
                    "keyTextColor",
                    "key-text-color"
            );
            int labelColor = AttributeReader.readOptionalColorAlias(
                    context.bindingResolver(),
                    context.styledNode(),
                    display.getLabelColor(),
                    "labelColor",
                    "label-color"
            );
            // All four colours are read before this one call, which is why each default had to
            // come from the display's getter beforehand.
            display.colors(keyBackground, keyBorder, keyText, labelColor);
        }

        return display;
    }
}
