/*
 * Builds a Dropdown<Object> from a dropdown element. Options come either from an options attribute
 * or from option child elements, never from both. The attribute is either a pure {{...}} binding
 * that must resolve to a List, or a pipe-separated static string. A selectedIndex binding can be
 * written back from the dropdown's change listener and is also subscribed into the dropdown, with
 * the subscription released on unmount. Style attributes fall into four groups, and each group is
 * applied only when at least one of its members is present. Last, options and both selectedIndex
 * spellings are registered as observable attributes.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Dropdown;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiWritableValue;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.ActionResolution;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Maps the {@code <dropdown>} XML template.
 */
public final class DropdownMapper implements ComponentMapper {

    /**
     * Tag names this mapper handles.
     */
    private static final Set<String> TAGS = Set.of("dropdown");
    /**
     * Every accepted spelling of each attribute is listed, because the mapper and its has-helpers
     * check each alias by name.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "options",
            "selectedIndex", "selected-index",
            "width",
            "onChange", "on-change",
            "backgroundColor", "background-color",
            "hoverColor", "hover-color",
            "borderColor", "border-color",
            "textColor", "text-color",
            "dropdownHeaderBackgroundColor", "dropdown-header-background-color",
            "dropdownHeaderHoverColor", "dropdown-header-hover-color",
            "dropdownHeaderBorderColor", "dropdown-header-border-color",
            "dropdownHeaderTextColor", "dropdown-header-text-color",
            "dropdownHeaderCornerStyle", "dropdown-header-corner-style",
            "dropdownMenuBackgroundColor", "dropdown-menu-background-color",
            "dropdownMenuBorderColor", "dropdown-menu-border-color",
            "dropdownMenuCornerStyle", "dropdown-menu-corner-style",
            "dropdownOptionBackgroundColor", "dropdown-option-background-color",
            "dropdownOptionHoverColor", "dropdown-option-hover-color",
            "dropdownOptionTextColor", "dropdown-option-text-color",
            "dropdownOptionCornerStyle", "dropdown-option-corner-style",
            "dropdownOptionHoverInset", "dropdown-option-hover-inset"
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
        // Object is the element type because options may be strings from markup or arbitrary
        // elements of a bound List.
        Dropdown<Object> dropdown = new Dropdown<>();
        // Stays null unless a selectedIndex spelling is present; the later null checks use it to
        // decide whether to write back and subscribe.
        UiWritableValue<Integer> selectedIndexBinding = null;

        // Validation runs first, so a dropdown with both an options attribute and children, or
        // with a child that is not an option, fails before anything is applied.
        validateDropdownChildren(context.styledNode());
        // The emptiness test uses the styled node, while readDropdownChildOptions walks the
        // original node's children.
        if (context.styledNode().hasAttribute("options")) {
            dropdown.options(resolveDropdownOptions(context));
        } else if (!MappingHelpers.nonStyleChildren(context.styledNode()).isEmpty()) {
            dropdown.options(readDropdownChildOptions(context));
        }

        // The index is applied once with -1 as the fallback argument. The writable binding, if the
        // resolver returns one, is kept for the two-way wiring below.
        if (context.styledNode().hasAttribute("selectedIndex")) {
            dropdown.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selectedIndex"));
            selectedIndexBinding = AttributeBinder.resolveSelectedIndexBinding(context, context.styledNode(), "selectedIndex");
        } else if (context.styledNode().hasAttribute("selected-index")) {
            dropdown.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selected-index"));
            selectedIndexBinding = AttributeBinder.resolveSelectedIndexBinding(context, context.styledNode(), "selected-index");
        }
        if (context.styledNode().hasAttribute("width")) {
            dropdown.width(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "width"));
        }

        // onChange holds an action reference that is resolved into a value consumer. The camelCase
        // spelling wins when both spellings are present.
        Consumer<Object> valueChangeHandler = null;
        if (context.styledNode().hasAttribute("onChange")) {
            valueChangeHandler = ActionResolution.resolveOptionalValueAction(
                    context,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onChange"),
                    "onChange",
                    context.styledNode().name()
            );
        } else if (context.styledNode().hasAttribute("on-change")) {
            valueChangeHandler = ActionResolution.resolveOptionalValueAction(
                    context,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-change"),
                    "on-change",
                    context.styledNode().name()
            );
        }
        // A single change listener is installed only when there is a binding to update or a
        // handler to call. On each change, it first writes the dropdown's current selected index
        // to the binding and then passes the new value to the handler.
        if (selectedIndexBinding != null || valueChangeHandler != null) {
            // A no-op stands in when only the binding is present, so the listener can call accept
            // without a null check.
            Consumer<Object> externalHandler = valueChangeHandler == null
                    ? (ignored) -> { }
                    : valueChangeHandler;
            // selectedIndexBinding is assigned more than once, so it is not effectively final and
            // cannot be captured by the lambda; this final copy is captured instead.
            UiWritableValue<Integer> writableBinding = selectedIndexBinding;
            dropdown.onChange((value) -> {
                if (writableBinding != null) {
                    writableBinding.set(dropdown.getSelectedIndex());
                }
                externalHandler.accept(value);
            });
        }
        if (selectedIndexBinding != null) {
            // The subscription pushes binding changes into the dropdown. The Runnable it returns
            // is queued for unmount so the subscription ends with the component.
            Runnable unsubscribe = selectedIndexBinding.subscribe(dropdown::selectedIndex);
            dropdown.appendOnUnmount(unsubscribe);
        }

        // Once any base colour spelling is present, all four are read through their aliases and
        // parsed, because colors takes the whole set.
        if (hasBaseColors(context.styledNode())) {
            dropdown.colors(
                    MappingHelpers.parseColor(
                            AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "backgroundColor", "background-color"),
                            "backgroundColor",
                            context.styledNode().name()),
                    MappingHelpers.parseColor(
                            AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "hoverColor", "hover-color"),
                            "hoverColor",
                            context.styledNode().name()),
                    MappingHelpers.parseColor(
                            AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "borderColor", "border-color"),
                            "borderColor",
                            context.styledNode().name()),
                    MappingHelpers.parseColor(
                            AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "textColor", "text-color"),
                            "textColor",
                            context.styledNode().name()));
        }
        if (hasHeaderStyle(context.styledNode())) {
            // Each header value is read with the dropdown's current getter value as the fallback,
            // so members that are absent are passed back unchanged.
            dropdown.headerStyle(
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getHeaderBackgroundColor(),
                            "dropdownHeaderBackgroundColor", "dropdown-header-background-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getHeaderHoverColor(),
                            "dropdownHeaderHoverColor", "dropdown-header-hover-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getHeaderBorderColor(),
                            "dropdownHeaderBorderColor", "dropdown-header-border-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getHeaderTextColor(),
                            "dropdownHeaderTextColor", "dropdown-header-text-color"),
                    AttributeReader.readOptionalStringAlias(context.bindingResolver(), context.styledNode(), dropdown.getHeaderCornerStyle(),
                            "dropdownHeaderCornerStyle", "dropdown-header-corner-style"));
        }
        if (hasMenuStyle(context.styledNode())) {
            dropdown.menuStyle(
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getMenuBackgroundColor(),
                            "dropdownMenuBackgroundColor", "dropdown-menu-background-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getMenuBorderColor(),
                            "dropdownMenuBorderColor", "dropdown-menu-border-color"),
                    AttributeReader.readOptionalStringAlias(context.bindingResolver(), context.styledNode(), dropdown.getMenuCornerStyle(),
                            "dropdownMenuCornerStyle", "dropdown-menu-corner-style"));
        }
        // The option group works the same way and adds the hover inset, read as an int through its
        // two spellings.
        if (hasOptionStyle(context.styledNode())) {
            dropdown.optionStyle(
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getOptionBackgroundColor(),
                            "dropdownOptionBackgroundColor", "dropdown-option-background-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getOptionHoverColor(),
                            "dropdownOptionHoverColor", "dropdown-option-hover-color"),
                    AttributeReader.readOptionalColorAlias(context.bindingResolver(), context.styledNode(), dropdown.getOptionTextColor(),
                            "dropdownOptionTextColor", "dropdown-option-text-color"),
                    AttributeReader.readOptionalStringAlias(context.bindingResolver(), context.styledNode(), dropdown.getOptionCornerStyle(),
                            "dropdownOptionCornerStyle", "dropdown-option-corner-style"),
                    AttributeReader.readIntAliases(context.bindingResolver(), context.styledNode(), dropdown.getOptionHoverInset(),
                            "dropdownOptionHoverInset", "dropdown-option-hover-inset"));
        }

        // These are registered after static setup. An options change re-resolves the whole list
        // and raises MEASURE. Either selectedIndex spelling changing re-reads that spelling and
        // raises RENDER.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "options", dropdown,
                () -> dropdown.options(resolveDropdownOptions(context)), AttributeBinder.UiInvalidation.MEASURE);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selectedIndex", dropdown,
                () -> dropdown.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selectedIndex")),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selected-index", dropdown,
                () -> dropdown.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), -1, "selected-index")),
                AttributeBinder.UiInvalidation.RENDER);

        return dropdown;
    }

    /**
     * For example, "{{items}}" is resolved as a binding, while "Low | Medium" is split into two
     * literal strings.
     */
    private static List<Object> resolveDropdownOptions(MappingContext context) {
        String rawValue = context.styledNode().attribute("options");
        if (looksLikePureBinding(rawValue)) {
            return readObjectListValue(context, "options");
        }
        return parseStaticDropdownOptions(rawValue);
    }

    /**
     * The resolved List is copied into a new ArrayList before it is handed over. Any other result,
     * including null, throws with that value in the message.
     */
    private static List<Object> readObjectListValue(MappingContext context, String attributeName) {
        String rawValue = context.styledNode().attribute(attributeName);
        Object resolved = context.bindingResolver().resolveRawValue(rawValue, attributeName, context.styledNode().name());
        if (resolved instanceof List<?> list) {
            return new ArrayList<>(list);
        }
        throw new UiXmlParseException(
                "Invalid value '" + resolved + "' for attribute '" + attributeName + "' on <"
                        + context.styledNode().name() + ">. Expected a List binding.");
    }

    /**
     * Each option's value attribute goes through the binding resolver. Its text content is used as
     * it is when value is absent. A null or blank result throws, so an empty <option/> fails
     * mapping.
     */
    private static List<Object> readDropdownChildOptions(MappingContext context) {
        List<UiXmlNode> options = MappingHelpers.nonStyleChildren(context.originalNode());
        List<Object> resolved = new ArrayList<>(options.size());
        for (UiXmlNode option : options) {
            String value = option.hasAttribute("value")
                    ? AttributeReader.readRequiredString(context.bindingResolver(), option, "value")
                    : option.text();
            if (value == null || value.isBlank()) {
                throw new UiXmlParseException("<option> inside <dropdown> requires a non-empty 'value' attribute or text content.");
            }
            resolved.add(value);
        }
        return resolved;
    }

    /**
     * A dropdown with no non-style children always passes. Otherwise, the options attribute must
     * be absent, and each child must be named option (case-insensitive) and carry no attribute key
     * other than exactly "value". For example, <option label="x"> is rejected.
     */
    private static void validateDropdownChildren(UiXmlNode node) {
        List<UiXmlNode> children = MappingHelpers.nonStyleChildren(node);
        if (children.isEmpty()) {
            return;
        }
        if (node.hasAttribute("options")) {
            throw new UiXmlParseException("<dropdown> cannot declare both an 'options' attribute and <option> children.");
        }
        for (UiXmlNode child : children) {
            if (!"option".equalsIgnoreCase(child.name())) {
                throw new UiXmlParseException("<dropdown> only accepts <option> children.");
            }
            if (!child.attributes().keySet().stream().allMatch(key -> "value".equals(key))) {
                throw new UiXmlParseException("Unknown attribute on <option>. Allowed attributes: value");
            }
        }
    }

    /**
     * Only the trimmed string as a whole is tested. "  {{x}} " counts as a binding, but "a {{x}}"
     * does not and is parsed as static text.
     */
    private static boolean looksLikePureBinding(String rawValue) {
        if (rawValue == null) {
            return false;
        }
        String trimmed = rawValue.trim();
        return trimmed.startsWith("{{") && trimmed.endsWith("}}");
    }

    /**
     * The -1 limit keeps trailing empty parts, and trimming then filtering removes every empty
     * part. For example, "A||B |" splits into "A", "", "B " and "", which gives ["A", "B"]. A null
     * or blank input gives an empty list, and Stream.toList returns an unmodifiable list.
     */
    private static List<Object> parseStaticDropdownOptions(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return List.of();
        }

        return Arrays.stream(rawValue.split("\\|", -1))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> (Object) value)
                .toList();
    }

    /**
     * True when any spelling of any of the four base colours is present; the three helpers below
     * follow the same rule for their groups.
     */
    private static boolean hasBaseColors(UiXmlNode node) {
        return node.hasAttribute("backgroundColor") || node.hasAttribute("background-color")
                || node.hasAttribute("hoverColor") || node.hasAttribute("hover-color")
                || node.hasAttribute("borderColor") || node.hasAttribute("border-color")
                || node.hasAttribute("textColor") || node.hasAttribute("text-color");
    }

    private static boolean hasHeaderStyle(UiXmlNode node) {
        return node.hasAttribute("dropdownHeaderBackgroundColor") || node.hasAttribute("dropdown-header-background-color")
                || node.hasAttribute("dropdownHeaderHoverColor") || node.hasAttribute("dropdown-header-hover-color")
                || node.hasAttribute("dropdownHeaderBorderColor") || node.hasAttribute("dropdown-header-border-color")
                || node.hasAttribute("dropdownHeaderTextColor") || node.hasAttribute("dropdown-header-text-color")
                || node.hasAttribute("dropdownHeaderCornerStyle") || node.hasAttribute("dropdown-header-corner-style");
    }

    private static boolean hasMenuStyle(UiXmlNode node) {
        return node.hasAttribute("dropdownMenuBackgroundColor") || node.hasAttribute("dropdown-menu-background-color")
                || node.hasAttribute("dropdownMenuBorderColor") || node.hasAttribute("dropdown-menu-border-color")
                || node.hasAttribute("dropdownMenuCornerStyle") || node.hasAttribute("dropdown-menu-corner-style");
    }

    private static boolean hasOptionStyle(UiXmlNode node) {
        return node.hasAttribute("dropdownOptionBackgroundColor") || node.hasAttribute("dropdown-option-background-color")
                || node.hasAttribute("dropdownOptionHoverColor") || node.hasAttribute("dropdown-option-hover-color")
                || node.hasAttribute("dropdownOptionTextColor") || node.hasAttribute("dropdown-option-text-color")
                || node.hasAttribute("dropdownOptionCornerStyle") || node.hasAttribute("dropdown-option-corner-style")
                || node.hasAttribute("dropdownOptionHoverInset") || node.hasAttribute("dropdown-option-hover-inset");
    }
}
