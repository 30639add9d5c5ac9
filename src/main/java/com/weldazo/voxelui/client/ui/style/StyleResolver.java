/*
 * Builds a ComputedStyle for one UI node by applying the cascade from the lowest layer up. It
 * starts with the component's own defaults, then stylesheet rules matched by tag, by each class in
 * list order and by id, and finally inline properties from the XML. Each raw declaration becomes a
 * StyleValue whose type is guessed from the property name and whose value is parsed for that type.
 * Color names are resolved through Theme or a fixed table. Because ComputedStyle keeps the last
 * put on an equal or higher layer, the order of these steps and of the class list decides the
 * winners.
 */
package com.weldazo.voxelui.client.ui.style;

import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.UiStylesheet;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StyleResolver {

    public ComputedStyle resolve(
            final Object component,
            final UiStylesheet stylesheet,
            final String nodeId,
            final List<String> classes,
            final String sourceFileName,
            final int sourceLine
    ) {
        // Stylesheet matching uses the component class's simple name as the tag. A null component
        // matches rules for "unknown", and this overload passes no inline properties.
        final String tag = component == null ? "unknown" : component.getClass().getSimpleName();
        return resolve(component, tag, Map.of(), stylesheet, nodeId, classes, sourceFileName, sourceLine);
    }

    public ComputedStyle resolve(
            final Object component,
            final String tagName,
            final Map<String, String> inlineStyleProperties,
            final UiStylesheet stylesheet,
            final String nodeId,
            final List<String> classes,
            final String sourceFileName,
            final int sourceLine
    ) {
        final ComputedStyle result = new ComputedStyle();
        // Only components implementing StyleInspectable contribute defaults, and their values go
        // in with whatever origin they carry.
        if (component instanceof StyleInspectable inspectable) {
            inspectable.getDefaultStyles().forEach(result::put);
        }

        // A null stylesheet is swapped for UiStylesheet.empty() so the lookups below need no null
        // checks.
        final UiStylesheet safeStylesheet = stylesheet == null ? UiStylesheet.empty() : stylesheet;

        for (UiStylesheet.StyleDeclaration declaration : safeStylesheet.declarationsForTag(tagName)) {
            result.put(toStyleValue(
                    declaration.propertyName(),
                    declaration.rawValue(),
                    StyleOrigin.mcss(StyleLayer.MCSS_TAG, stylesheetSource(declaration, sourceFileName), declaration.sourceLine())
            ));
        }

        // Classes are applied in list order, so when two classes declare the same property name
        // the later class wins, since both sit on MCSS_CLASS. The list itself must not be null.
        for (String styleClass : classes) {
            for (UiStylesheet.StyleDeclaration declaration : safeStylesheet.declarationsForClass(styleClass)) {
                result.put(toStyleValue(
                        declaration.propertyName(),
                        declaration.rawValue(),
                        StyleOrigin.mcss(StyleLayer.MCSS_CLASS, stylesheetSource(declaration, sourceFileName), declaration.sourceLine())
                ));
            }
        }

        // A null or blank id skips id matching entirely.
        if (nodeId != null && !nodeId.isBlank()) {
            for (UiStylesheet.StyleDeclaration declaration : safeStylesheet.declarationsForId(nodeId)) {
                result.put(toStyleValue(
                        declaration.propertyName(),
                        declaration.rawValue(),
                        StyleOrigin.mcss(StyleLayer.MCSS_ID, stylesheetSource(declaration, sourceFileName), declaration.sourceLine())
                ));
            }
        }

        // Inline properties are applied last on the highest layer, and all of them share the
        // node's file name and line as their origin.
        for (Map.Entry<String, String> entry : inlineStyleProperties.entrySet()) {
            result.put(toStyleValue(entry.getKey(), entry.getValue(), StyleOrigin.xml(sourceFileName, sourceLine)));
        }

        return result;
    }

    /**
     * Prefers the file a rule was declared in, and falls back to the node's source file when the
     * declaration names none or a blank one.
     */
    private static String stylesheetSource(final UiStylesheet.StyleDeclaration declaration, final String fallbackSourceFile) {
        if (declaration.sourceName() != null && !declaration.sourceName().isBlank()) {
            return declaration.sourceName();
        }
        return fallbackSourceFile;
    }

    private StyleValue toStyleValue(final String propertyName, final String rawValue, final StyleOrigin origin) {
        final StyleType type = inferType(propertyName);
        final Object resolvedValue = resolveValue(type, rawValue);
        return new StyleValue(propertyName, rawValue, resolvedValue, type, origin);
    }

    /**
     * Checks run in a fixed order and the first match decides. For example, "border-color" is
     * COLOR, "stretchWidth" is FLAG before the width check is reached, and "max-width" is SIZE
     * because only the exact name "max" is NUMBER. "z-index" is NUMBER, and anything unmatched is
     * TEXT.
     */
    private static StyleType inferType(final String propertyName) {
        final String lower = propertyName.trim().toLowerCase(Locale.ROOT);
        if (lower.contains("color") || lower.equals("background") || lower.equals("border")) {
            return StyleType.COLOR;
        }
        if (lower.startsWith("show") || lower.equals("visible") || lower.startsWith("stretch") || lower.equals("shadow")) {
            return StyleType.FLAG;
        }
        if (lower.contains("direction") || lower.contains("orientation") || lower.contains("position")
                || lower.contains("align") || lower.contains("shape") || lower.contains("variant")) {
            return StyleType.ENUM;
        }
        if (lower.contains("size") || lower.contains("width") || lower.contains("height") || lower.contains("margin")
                || lower.contains("padding") || lower.equals("gap") || lower.contains("length")) {
            return StyleType.SIZE;
        }
        if (lower.contains("scale") || lower.contains("columns") || lower.contains("step")
                || lower.contains("index") || lower.equals("current") || lower.equals("value") || lower.equals("max")) {
            return StyleType.NUMBER;
        }
        return StyleType.TEXT;
    }

    /**
     * FLAG is true only for "true" in any case, so "yes" or "1" give false. SIZE and NUMBER fall
     * back to the raw string when parsing fails, so resolvedValue is not always numeric.
     */
    private static Object resolveValue(final StyleType type, final String rawValue) {
        return switch (type) {
            case COLOR -> parseColor(rawValue);
            case FLAG -> Boolean.parseBoolean(rawValue.trim());
            case SIZE -> parseIntegerOrRaw(rawValue);
            case NUMBER -> parseNumberOrRaw(rawValue);
            case ENUM, TEXT -> rawValue;
        };
    }

    private static Object parseIntegerOrRaw(final String rawValue) {
        try {
            return Integer.parseInt(rawValue.trim());
        } catch (NumberFormatException ignored) {
            return rawValue;
        }
    }

    /**
     * Yields a Float whenever parsing succeeds: "1.5" gives 1.5f, "3" gives 3.0f through an int,
     * and "3px" stays the string "3px".
     */
    private static Object parseNumberOrRaw(final String rawValue) {
        try {
            if (rawValue.contains(".")) {
                return Float.parseFloat(rawValue.trim());
            }
            return (float) Integer.parseInt(rawValue.trim());
        } catch (NumberFormatException ignored) {
            return rawValue;
        }
    }

    /**
     * Names are matched after trimming and lowercasing, and most theme names accept both dashed
     * and joined spellings, such as "Text-Primary" and "textprimary". Any other text is handed to
     * parseHexColor untouched.
     */
    private static Object parseColor(final String value) {
        final String normalized = value.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "background" -> Theme.backgroundColor();
            case "surface" -> Theme.surfaceColor();
            case "surface-hover", "surfacehover" -> Theme.surfaceHoverColor();
            case "border" -> Theme.borderColor();
            case "border-bright", "borderbright" -> Theme.borderBrightColor();
            case "text-primary", "textprimary" -> Theme.textPrimaryColor();
            case "text-secondary", "textsecondary" -> Theme.textSecondaryColor();
            case "text-muted", "textmuted" -> Theme.textMutedColor();
            case "text-accent", "textaccent" -> Theme.textAccentColor();
            case "accent" -> Theme.accentColor();
            case "accent-dim", "accentdim" -> Theme.accentDimColor();
            case "success" -> Theme.successColor();
            case "warning" -> Theme.warningColor();
            case "danger" -> Theme.dangerColor();
            case "button-bg", "buttonbg" -> Theme.buttonBackgroundColor();
            case "button-hover", "buttonhover" -> Theme.buttonHoverColor();
            case "button-border", "buttonborder" -> Theme.buttonBorderColor();
            case "button-text", "buttontext" -> Theme.buttonTextColor();
            case "progress-bg", "progressbg" -> Theme.progressBackgroundColor();
            case "progress-border", "progressborder" -> Theme.progressBorderColor();
            case "black" -> 0xFF000000;
            case "white" -> 0xFFFFFFFF;
            case "red" -> 0xFFFF0000;
            case "green" -> 0xFF008000;
            case "blue" -> 0xFF0000FF;
            case "yellow" -> 0xFFFFFF00;
            case "orange" -> 0xFFFFA500;
            case "purple" -> 0xFF800080;
            case "pink" -> 0xFFFFC0CB;
            case "brown" -> 0xFFA52A2A;
            case "gray", "grey" -> 0xFF808080;
            case "lightgray", "lightgrey" -> 0xFFD3D3D3;
            case "darkgray", "darkgrey" -> 0xFFA9A9A9;
            case "cyan", "aqua" -> 0xFF00FFFF;
            case "magenta", "fuchsia" -> 0xFFFF00FF;
            case "lime" -> 0xFF00FF00;
            case "navy" -> 0xFF000080;
            case "teal" -> 0xFF008080;
            case "olive" -> 0xFF808000;
            case "maroon" -> 0xFF800000;
            case "silver" -> 0xFFC0C0C0;
            default -> parseHexColor(value);
        };
    }

    /**
     * Six hex digits after # get the top byte forced to 0xFF, so "#336699" becomes 0xFF336699.
     * Eight digits keep their own top byte, and the long is cast to int, so "#80FFFFFF" becomes a
     * negative int with the same bits. Other forms go through Integer.decode, and text that parses
     * as none of these throws NumberFormatException.
     */
    private static int parseHexColor(final String value) {
        final String normalized = value.trim();
        if (normalized.startsWith("#")) {
            final String hex = normalized.substring(1);
            if (hex.length() == 6) {
                return (int) (0xFF000000L | Long.parseLong(hex, 16));
            }
            if (hex.length() == 8) {
                return (int) Long.parseLong(hex, 16);
            }
        }
        // A 0x prefix is parsed as a long, so eight digits with a high first digit still fit
        // before the int cast.
        if (normalized.startsWith("0x") || normalized.startsWith("0X")) {
            return (int) Long.parseLong(normalized.substring(2), 16);
        }
        return Integer.decode(normalized);
    }
}
