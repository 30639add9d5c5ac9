/*
 * Builds a Label from a label element. The text becomes a supplier taken from the "text"
 * attribute, or from the element body when that attribute is missing. Colour is fixed at
 * construction, and shadow, size, wrapping and alignment are applied afterwards only when their
 * attributes are present. The "text" attribute is then bound as observable so that changes
 * re-measure the label.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;
import java.util.function.Supplier;

/**
 * Built-in mapper for {@code <label>}.
 */
public final class LabelMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("label");
    /**
     * Size has three spellings and wrap and alignment have two each; map picks one per setting in
     * a fixed order of precedence.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "text",
            "color",
            "scale",
            "fontSize",
            "font-size",
            "shadow",
            "wordWrap",
            "word-wrap",
            "textAlign",
            "text-align"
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
        // Passing "" means a label with neither a "text" attribute nor a non-blank body shows
        // empty text.
        Supplier<String> text = readTextSupplier(context, "");
        // Colour picks between the two constructors: with "color" the parsed value is passed in,
        // and without it the single-argument constructor supplies its own colour.
        Label label = context.styledNode().hasAttribute("color")
                ? new Label(
                text,
                MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "color"),
                        "color",
                        context.styledNode().name()
                )
        )
                : new Label(text);
        if (context.styledNode().hasAttribute("shadow")) {
            // true is the fallback value handed to readBoolean; the attribute is known to be
            // present at this point.
            label.shadow(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "shadow"));
        }
        // Size precedence is fontSize, then font-size, then scale, and only the first one found is
        // applied. For example, font-size="2" together with scale="3" applies only font-size,
        // through parseFontSize; scale is parsed as a plain float through parseFloat.
        if (context.styledNode().hasAttribute("fontSize")) {
            label.scale(MappingHelpers.parseFontSize(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "fontSize"),
                    "fontSize",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("font-size")) {
            label.scale(MappingHelpers.parseFontSize(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "font-size"),
                    "font-size",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("scale")) {
            label.scale(MappingHelpers.parseFloat(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "scale"),
                    "scale",
                    context.styledNode().name()
            ));
        }
        // If both are given, wordWrap wins over word-wrap. When neither is present, wordWrap() is
        // not called at all.
        if (context.styledNode().hasAttribute("wordWrap")) {
            label.wordWrap(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "wordWrap"));
        } else if (context.styledNode().hasAttribute("word-wrap")) {
            label.wordWrap(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "word-wrap"));
        }
        // If both are given, textAlign wins over text-align.
        if (context.styledNode().hasAttribute("textAlign")) {
            label.textAlign(MappingHelpers.parseTextAlign(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "textAlign"),
                    "textAlign",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("text-align")) {
            label.textAlign(MappingHelpers.parseTextAlign(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "text-align"),
                    "text-align",
                    context.styledNode().name()
            ));
        }

        // The text is bound with MEASURE invalidation and invalidateMeasure as the callback,
        // because new text can change the label's size and not just its pixels.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "text",
                label,
                label::invalidateMeasure,
                AttributeBinder.UiInvalidation.MEASURE
        );
        return label;
    }

    /**
     * The "text" attribute takes priority over the body. A null or blank body yields a constant
     * supplier of defaultValue that bypasses the resolver. Any other body is resolved like an
     * attribute value, and "text" is passed as the attribute name.
     */
    private static Supplier<String> readTextSupplier(MappingContext context, String defaultValue) {
        if (context.styledNode().hasAttribute("text")) {
            return context.bindingResolver().resolveStringSupplier(
                    context.styledNode().attribute("text"),
                    "text",
                    context.styledNode().name()
            );
        }

        String text = context.styledNode().text();
        if (text == null || text.isBlank()) {
            return () -> defaultValue;
        }
        return context.bindingResolver().resolveStringSupplier(text, "text", context.styledNode().name());
    }
}
