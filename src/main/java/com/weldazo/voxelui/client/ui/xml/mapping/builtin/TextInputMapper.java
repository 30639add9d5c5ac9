/*
 * Builds a TextInput from a text input element, taking the initial value, hint or placeholder,
 * width, maximum length, editability, the text or password mode and the four event handlers from
 * its attributes. Most attributes accept either a camelCase or a hyphenated spelling; when both
 * are present, the camelCase one is used and the other is ignored. Only value, hint and
 * placeholder get observable bindings, so later changes to them update the input, while every
 * other attribute is read once when the input is built.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.TextInput;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Locale;
import java.util.Set;

public final class TextInputMapper implements ComponentMapper {
    /**
     * The element may be written as textinput or text-input.
     */
    private static final Set<String> TAGS = Set.of("textinput", "text-input");

    private static final Set<String> ATTRIBUTES = Set.of("value", "hint", "placeholder", "width", "maxLength", "max-length", "editable", "onChange", "on-change", "type", "onValidate", "on-validate", "onFocus", "on-focus", "onBlur", "on-blur");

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
        // The value attribute goes through the constructor so the input starts with that text;
        // without it, the no-argument constructor is used.
        TextInput input = context.styledNode().hasAttribute("value")
                ? new TextInput(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "value"))
                : new TextInput();
        // Hint takes precedence over placeholder, so when both are present only the hint is
        // applied at build time.
        if (context.styledNode().hasAttribute("hint")) {
            input.hint(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "hint"));
        } else if (context.styledNode().hasAttribute("placeholder")) {
            input.placeholder(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "placeholder"));
        }
        if (context.styledNode().hasAttribute("width")) {
            // Width and max length fall back to 0 if the attribute reads as empty.
            input.width(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "width"));
        }
        if (context.styledNode().hasAttribute("maxLength")) {
            input.maxLength(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "maxLength"));
        } else if (context.styledNode().hasAttribute("max-length")) {
            input.maxLength(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "max-length"));
        }
        if (context.styledNode().hasAttribute("editable")) {
            // The true fallback means an attribute that reads as empty leaves the input editable.
            input.editable(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "editable"));
        }
        if (context.styledNode().hasAttribute("type")) {
            // Trimming and lowercasing let values such as " Password " select password mode;
            // anything other than text or password throws, with the normalised value in the
            // message.
            String type = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "type").trim().toLowerCase(Locale.ROOT);
            switch (type) {
                case "password" -> input.password(true);
                case "text" -> input.password(false);
                default -> throw new UiXmlParseException(
                        "Invalid value '" + type + "' for attribute 'type' on <" + context.styledNode().name() + ">. Expected text or password.");
            }
        }
        if (context.styledNode().hasAttribute("onChange")) {
            // The change handler is wired to the input's responder, so the named action receives
            // the new text value.
            AttributeBinder.bindOptionalValueAction(context, input::responder,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onChange"),
                    "onChange", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("on-change")) {
            AttributeBinder.bindOptionalValueAction(context, input::responder,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-change"),
                    "on-change", context.styledNode().name());
        }
        if (context.styledNode().hasAttribute("onValidate")) {
            // The explicit String type argument fixes the value type of the validation callback
            // that onValidate receives.
            AttributeBinder.<String>bindOptionalValueAction(context, input::onValidate,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onValidate"),
                    "onValidate", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("on-validate")) {
            AttributeBinder.<String>bindOptionalValueAction(context, input::onValidate,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-validate"),
                    "on-validate", context.styledNode().name());
        }
        if (context.styledNode().hasAttribute("onFocus")) {
            // Focus and blur handlers take no value, so they are bound as runnables rather than
            // value actions.
            AttributeBinder.bindOptionalRunnableAction(context, input::onFocus,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onFocus"),
                    "onFocus", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("on-focus")) {
            AttributeBinder.bindOptionalRunnableAction(context, input::onFocus,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-focus"),
                    "on-focus", context.styledNode().name());
        }
        if (context.styledNode().hasAttribute("onBlur")) {
            AttributeBinder.bindOptionalRunnableAction(context, input::onBlur,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onBlur"),
                    "onBlur", context.styledNode().name());
        } else if (context.styledNode().hasAttribute("on-blur")) {
            AttributeBinder.bindOptionalRunnableAction(context, input::onBlur,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-blur"),
                    "on-blur", context.styledNode().name());
        }

        // Unlike the build-time checks above, hint and placeholder are both bound here, so a
        // change to either one is applied even when both are present; all three bindings only
        // trigger a repaint.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "value", input,
                () -> input.value(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "value")),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "hint", input,
                () -> input.hint(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "hint")),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "placeholder", input,
                () -> input.placeholder(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "placeholder")),
                AttributeBinder.UiInvalidation.RENDER);
        return input;
    }
}
