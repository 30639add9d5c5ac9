/*
 * Turns a "checkbox" XML node into a Checkbox and keeps it in step with bound attributes. The
 * checkbox is built from its text and its checked state. Label, colours and the change handler are
 * then applied. Finally, observers are registered so that later changes to text, label or checked
 * update the component. Text and label changes request MEASURE invalidation, while checked changes
 * request RENDER. When both are present, "onChange" wins over "on-change".
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Checkbox;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Set;
import java.util.function.Supplier;

public final class CheckboxMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("checkbox");
    /**
     * "text" (or the body text) and "label" both end up as the checkbox's label.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "text", "label", "checked", "onChange", "on-change",
            "boxColor", "box-color", "checkColor", "check-color", "borderColor", "border-color",
            "textColor", "text-color"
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
        // Unlike the other optional attributes, "checked" is read without a presence check, and
        // false is passed as the fallback.
        Checkbox checkbox = new Checkbox(
                readTextSupplier(context.styledNode(), context, "").get(),
                AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "checked")
        );

        // "label" is applied after the constructor, so it replaces the label taken from the text
        // when both are given.
        if (context.styledNode().hasAttribute("label")) {
            checkbox.label(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "label"));
        }

        // Colours are applied only when at least one is given. Each absent pair keeps the
        // checkbox's current colour, as in ButtonMapper.
        if (hasAnyColorAttribute(context.styledNode())) {
            checkbox.colors(
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                            checkbox.getBoxColor(), "boxColor", "box-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                            checkbox.getCheckColor(), "checkColor", "check-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                            checkbox.getBorderColor(), "borderColor", "border-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(),
                            checkbox.getTextColor(), "textColor", "text-color")
            );
        }

        // bindOptionalValueAction receives the checkbox::onChange setter together with the raw
        // attribute string.
        if (context.styledNode().hasAttribute("onChange")) {
            AttributeBinder.bindOptionalValueAction(
                    context,
                    checkbox::onChange,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onChange"),
                    "onChange",
                    context.styledNode().name()
            );
        } else if (context.styledNode().hasAttribute("on-change")) {
            AttributeBinder.bindOptionalValueAction(
                    context,
                    checkbox::onChange,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-change"),
                    "on-change",
                    context.styledNode().name()
            );
        }

        // The refresh runs readTextSupplier again, so it follows the same order as the
        // constructor: text attribute, then non-blank body, then "". If both text and label are
        // bound, whichever observer runs last decides the label.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "text",
                checkbox,
                () -> checkbox.label(readTextSupplier(context.styledNode(), context, "").get()),
                AttributeBinder.UiInvalidation.MEASURE
        );
        // This refresh re-reads "label" with readRequiredString, the same call used during the
        // initial mapping.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "label",
                checkbox,
                () -> checkbox.label(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "label")),
                AttributeBinder.UiInvalidation.MEASURE
        );
        // A change in the checked state requests RENDER, while the two label observers request
        // MEASURE.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "checked",
                checkbox,
                () -> checkbox.checked(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "checked")),
                AttributeBinder.UiInvalidation.RENDER
        );

        return checkbox;
    }

    /**
     * Same lookup order as ButtonMapper's helper: the "text" attribute, then non-blank body text,
     * otherwise a constant defaultValue.
     */
    private static Supplier<String> readTextSupplier(UiXmlNode node, MappingContext context, String defaultValue) {
        if (node.hasAttribute("text")) {
            return context.bindingResolver().resolveStringSupplier(node.attribute("text"), "text", node.name());
        }
        String text = node.text();
        if (text == null || text.isBlank()) {
            return () -> defaultValue;
        }
        return context.bindingResolver().resolveStringSupplier(text, "text", node.name());
    }

    /**
     * True if any of the eight colour names is present, camelCase or hyphenated.
     */
    private static boolean hasAnyColorAttribute(UiXmlNode node) {
        return node.hasAttribute("boxColor")
                || node.hasAttribute("box-color")
                || node.hasAttribute("checkColor")
                || node.hasAttribute("check-color")
                || node.hasAttribute("borderColor")
                || node.hasAttribute("border-color")
                || node.hasAttribute("textColor")
                || node.hasAttribute("text-color");
    }
}
