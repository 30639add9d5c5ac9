/*
 * Turns a styled "button" XML node into a Button. The label text and the click action are resolved
 * first because the constructor needs them. Width, height, size, enabled state, toggle state, icon
 * and colours are then applied in that order, each only when its attribute or an alias of it is
 * present. Where aliases compete, the first one checked wins: width over width-percent over
 * widthPercent, disabled over enabled, and iconSize over icon-size. All four colours are set in
 * one call, and each colour missing from the node falls back to the value the button already has.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Button;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.ActionResolution;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

public final class ButtonMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("button");
    /**
     * Every accepted name for <button>, with camelCase and hyphenated aliases. The action and
     * network-related names are not read directly in this class.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "text", "action", "onClick", "on-click", "networkAction", "network-action",
            "networkActionData", "network-action-data", "refreshServerDataOnSuccess",
            "refresh-server-data-on-success",
            "width", "width-percent", "widthPercent", "height", "size",
            "disabled", "enabled", "toggle", "toggled",
            "icon", "iconSize", "icon-size",
            "bgColor", "bg-color", "buttonBg", "button-bg",
            "bgHoverColor", "bg-hover-color", "hoverColor", "hover-color",
            "borderColor", "border-color",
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
        // get() is called at once, so the constructor receives the text as it resolves now, not a
        // live supplier.
        Button button = new Button(
                readTextSupplier(context.styledNode(), context, "").get(),
                ActionResolution.resolveAction(context, context.styledNode())
        );

        // "width" accepts either a whole number or a percentage such as "50%" (see
        // applyButtonWidth). The two percent-only aliases are read as doubles, with -1.0 passed as
        // the fallback.
        if (context.styledNode().hasAttribute("width")) {
            applyButtonWidth(context, button, "width");
        } else if (context.styledNode().hasAttribute("width-percent")) {
            button.widthPercent(AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), -1.0d, "width-percent"));
        } else if (context.styledNode().hasAttribute("widthPercent")) {
            button.widthPercent(AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), -1.0d, "widthPercent"));
        }

        if (context.styledNode().hasAttribute("height")) {
            button.height(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "height"));
        }

        // Size names are matched case-insensitively by parseButtonSize, so "LG" selects LARGE.
        if (context.styledNode().hasAttribute("size")) {
            button.size(parseButtonSize(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "size"),
                    "size",
                    context.styledNode().name()
            ));
        }

        // When both "disabled" and "enabled" are present, "enabled" is ignored.
        if (context.styledNode().hasAttribute("disabled")) {
            button.disabled(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "disabled"));
        } else if (context.styledNode().hasAttribute("enabled")) {
            button.enabled(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "enabled"));
        }

        // "toggle" and "toggled" are independent checks, so both can be applied to the same
        // button.
        if (context.styledNode().hasAttribute("toggle")) {
            button.toggle(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "toggle"));
        }

        if (context.styledNode().hasAttribute("toggled")) {
            button.toggled(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "toggled"));
        }

        // The icon location is parsed the same way in all three branches; only the size differs.
        // iconSize beats icon-size, and with neither present the one-argument icon overload is
        // used.
        if (context.styledNode().hasAttribute("icon")) {
            if (context.styledNode().hasAttribute("iconSize")) {
                button.icon(
                        MappingHelpers.parseResourceLocation(
                                AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "icon"),
                                "icon",
                                context.styledNode().name()
                        ),
                        AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "iconSize")
                );
            } else if (context.styledNode().hasAttribute("icon-size")) {
                button.icon(
                        MappingHelpers.parseResourceLocation(
                                AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "icon"),
                                "icon",
                                context.styledNode().name()
                        ),
                        AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "icon-size")
                );
            } else {
                button.icon(
                        MappingHelpers.parseResourceLocation(
                                AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "icon"),
                                "icon",
                                context.styledNode().name()
                        )
                );
            }
        }

        // Each fallback comes from the button's current getters, so a node that sets only
        // hover-color changes the hover background and passes the other three colours back
        // unchanged.
        if (hasCustomColors(context.styledNode())) {
            button.colors(
                    AttributeReader.readOptionalColorAlias(
                            context.bindingResolver(),
                            context.styledNode(),
                            button.getBackgroundColor(),
                            "bgColor",
                            "bg-color",
                            "buttonBg",
                            "button-bg"
                    ),
                    AttributeReader.readOptionalColorAlias(
                            context.bindingResolver(),
                            context.styledNode(),
                            button.getHoverBackgroundColor(),
                            "bgHoverColor",
                            "bg-hover-color",
                            "hoverColor",
                            "hover-color"
                    ),
                    AttributeReader.readOptionalColorAlias(
                            context.bindingResolver(),
                            context.styledNode(),
                            button.getBorderColor(),
                            "borderColor",
                            "border-color"
                    ),
                    AttributeReader.readOptionalColorAlias(
                            context.bindingResolver(),
                            context.styledNode(),
                            button.getTextColor(),
                            "textColor",
                            "text-color"
                    )
            );
        }

        return button;
    }

    /**
     * Reads the width as a trimmed string. A trailing '%' sends the number to widthPercent: "75 %"
     * becomes "75 " and then "75", which gives widthPercent(75.0). Any other value is read again
     * through readInt with a fallback of 0 and set as a plain width, so "120" leads to width(120).
     * A percentage that is not a number throws UiXmlParseException, which wraps the
     * NumberFormatException.
     */
    private static void applyButtonWidth(MappingContext context, Button button, String attributeName) {
        String rawValue = AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), attributeName).trim();
        if (rawValue.endsWith("%")) {
            // A second trim removes any space left before the '%' sign.
            String numericPart = rawValue.substring(0, rawValue.length() - 1).trim();
            try {
                button.widthPercent(Double.parseDouble(numericPart));
            } catch (NumberFormatException ex) {
                throw new UiXmlParseException(
                        "Invalid value '" + rawValue + "' for attribute '" + attributeName
                                + "' on <" + context.styledNode().name() + ">. Expected an integer or percentage.",
                        ex
                );
            }
            // Returning here keeps the plain-width path from also running on a percentage value.
            return;
        }

        button.width(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, attributeName));
    }

    /**
     * Trims the value and lowercases it with Locale.ROOT, so matching does not depend on the
     * default locale: " Md " becomes "md", which gives DEFAULT. Any name not listed throws, and
     * the message quotes the value exactly as given.
     */
    private static Button.Size parseButtonSize(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "compact", "small", "sm" -> Button.Size.COMPACT;
            case "default", "medium", "md" -> Button.Size.DEFAULT;
            case "large", "lg", "big" -> Button.Size.LARGE;
            default -> throw new UiXmlParseException(
                    "Invalid value '" + value + "' for attribute '" + attributeName
                            + "' on <" + nodeName + ">. Expected compact, default or large."
            );
        };
    }

    /**
     * The "text" attribute takes priority over the element's body text. A missing or blank body
     * gives a constant supplier of defaultValue without calling the resolver. Otherwise the body
     * text is resolved like a binding.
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
     * True if any of the twelve colour names is present; this keeps colors() from being called at
     * all when none is set.
     */
    private static boolean hasCustomColors(UiXmlNode node) {
        return node.hasAttribute("bgColor")
                || node.hasAttribute("bg-color")
                || node.hasAttribute("buttonBg")
                || node.hasAttribute("button-bg")
                || node.hasAttribute("bgHoverColor")
                || node.hasAttribute("bg-hover-color")
                || node.hasAttribute("hoverColor")
                || node.hasAttribute("hover-color")
                || node.hasAttribute("borderColor")
                || node.hasAttribute("border-color")
                || node.hasAttribute("textColor")
                || node.hasAttribute("text-color");
    }
}
