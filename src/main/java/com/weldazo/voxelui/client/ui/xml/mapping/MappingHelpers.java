/*
 * Static parsing helpers shared by the XML component mappers. Each helper turns one attribute
 * string into a typed value. On bad input, each throws UiXmlParseException quoting the value as
 * written, the attribute name and the element name, so the message points at the exact markup. The
 * keyword parsers trim and lowercase with Locale.ROOT before matching, so case and surrounding
 * whitespace are ignored. Colors go through parseColor, which tries theme tokens, then named
 * colors, then parseHexColor. The last two helpers read nodes rather than strings: one drops style
 * children, the other splits the class attribute.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.client.ui.components.Chart;
import com.weldazo.voxelui.client.ui.components.InventoryGrid;
import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.components.Slider;
import com.weldazo.voxelui.client.ui.components.Tabs;
import com.weldazo.voxelui.client.ui.core.Alignment;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class MappingHelpers {
    private MappingHelpers() {
    }

    public static String normalizeTag(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    public static Direction parseDirection(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "column" -> Direction.COLUMN;
            case "row" -> Direction.ROW;
            // The untrimmed input is quoted so the author sees exactly what was written.
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected 'column' or 'row'.");
        };
    }

    public static Alignment parseAlignment(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "start" -> Alignment.START;
            case "center" -> Alignment.CENTER;
            case "end" -> Alignment.END;
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected 'start', 'center' or 'end'.");
        };
    }

    /**
     * Theme tokens are read through Theme at parse time and returned as a plain int; hyphenated
     * and joined spellings are both accepted, e.g. text-primary and textprimary give the same
     * color.
     */
    public static int parseColor(String value, String attributeName, String nodeName) {
        String normalized = value.trim().toLowerCase(Locale.ROOT);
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

            // Named colors are fixed ARGB constants with an FF alpha byte, so they do not change
            // with the theme.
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
            case "cyan", "aqua" -> 0xFF00FFFF;
            case "magenta", "fuchsia" -> 0xFFFF00FF;
            case "gray", "grey" -> 0xFF808080;
            case "lightgray", "lightgrey" -> 0xFFD3D3D3;
            case "darkgray", "darkgrey" -> 0xFFA9A9A9;
            case "lime" -> 0xFF00FF00;
            case "navy" -> 0xFF000080;
            case "teal" -> 0xFF008080;
            case "olive" -> 0xFF808000;
            case "maroon" -> 0xFF800000;
            case "silver" -> 0xFFC0C0C0;

            // The original value is passed on rather than the lowercased one, so the error message
            // quotes it as written.
            default -> parseHexColor(value, attributeName, nodeName);
        };
    }

    /**
     * Tries, in order, #RRGGBB, #AARRGGBB, a 0x or 0X prefix, then Integer.decode; every
     * NumberFormatException is wrapped in UiXmlParseException.
     */
    public static int parseHexColor(String value, String attributeName, String nodeName) {
        String normalized = value.trim();
        try {
            // A # followed by any other digit count falls through to Integer.decode, which reads
            // the rest as hex with no alpha, e.g. #123 gives 0x123.
            if (normalized.startsWith("#")) {
                String hex = normalized.substring(1);
                // Six digits get an opaque alpha OR-ed in, e.g. #FF8800 parses to 0xFF8800 and
                // becomes 0xFFFF8800.
                if (hex.length() == 6) {
                    return (int) (0xFF000000L | Long.parseLong(hex, 16));
                }
                // Eight digits already hold alpha; parsing as a long and then casting lets values
                // above Integer.MAX_VALUE through, e.g. #80FFFFFF gives 0x80FFFFFF, which is
                // negative as an int.
                if (hex.length() == 8) {
                    return (int) Long.parseLong(hex, 16);
                }
            }
            // Also parsed as a long and cast, so 0xFF00FF00 works where Integer.decode would
            // overflow; no alpha is added, so 0x00FF00 yields alpha 0.
            if (normalized.startsWith("0x") || normalized.startsWith("0X")) {
                return (int) Long.parseLong(normalized.substring(2), 16);
            }
            // Integer.decode also takes plain decimal and leading-zero octal, e.g. 255 gives 255
            // and 010 gives 8.
            return Integer.decode(normalized);
        } catch (NumberFormatException ex) {
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected a theme token, #RRGGBB, #AARRGGBB or 0x... color.", ex);
        }
    }

    /**
     * Accepts anything Float.parseFloat does, including NaN and Infinity; range checks are left to
     * callers such as parseFontSize. A null value throws NullPointerException, which is not
     * wrapped.
     */
    public static float parseFloat(String value, String attributeName, String nodeName) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected a float.", ex);
        }
    }

    public static ResourceLocation parseResourceLocation(String value, String attributeName, String nodeName) {
        try {
            // The value is trimmed but not lowercased, and any exception from
            // ResourceLocation.parse is wrapped whatever its type, so callers only ever see
            // UiXmlParseException.
            return ResourceLocation.parse(value.trim());
        } catch (Exception ex) {
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected namespace:path.", ex);
        }
    }

    /**
     * Returns a scale factor relative to 9 rather than the size itself, e.g. 18 yields 2.0 and 4.5
     * yields 0.5.
     */
    public static float parseFontSize(String value, String attributeName, String nodeName) {
        float fontSize = parseFloat(value, attributeName, nodeName);
        // Zero and negative sizes are rejected before the division, so the scale is never zero or
        // negative.
        if (fontSize <= 0.0F) {
            throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected a positive font size.");
        }
        return fontSize / 9.0F;
    }

    public static Label.TextAlign parseTextAlign(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // start and end are accepted as aliases of left and right, matching the keywords
            // parseAlignment uses.
            case "left", "start" -> Label.TextAlign.LEFT;
            case "center" -> Label.TextAlign.CENTER;
            case "right", "end" -> Label.TextAlign.RIGHT;
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected left, center or right.");
        };
    }

    public static Slider.ValueDisplay parseSliderValueDisplay(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // hidden, top and right are aliases, so none/hidden, above/top and side/right each
            // pick the same mode.
            case "none", "hidden" -> Slider.ValueDisplay.NONE;
            case "above", "top" -> Slider.ValueDisplay.ABOVE;
            case "side", "right" -> Slider.ValueDisplay.SIDE;
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected none, above or side.");
        };
    }

    public static Chart.Type parseChartType(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // Singular and plural forms are both accepted, e.g. bars maps to BAR.
            case "bar", "bars" -> Chart.Type.BAR;
            case "line", "lines" -> Chart.Type.LINE;
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected bar or line.");
        };
    }

    public static Tabs.Orientation parseTabsOrientation(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // row/column and top/left are accepted too, so a direction word or a tab-bar side
            // selects the orientation.
            case "horizontal", "row", "top" -> Tabs.Orientation.HORIZONTAL;
            case "vertical", "column", "left" -> Tabs.Orientation.VERTICAL;
            default -> throw new UiXmlParseException("Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected horizontal or vertical.");
        };
    }

    public static InventoryGrid.CountPosition parseCountPosition(String value, String attributeName, String nodeName) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // Each corner has a hyphenated and a joined spelling; only center has a single
            // spelling.
            case "top-left", "topleft" -> InventoryGrid.CountPosition.TOP_LEFT;
            case "top-right", "topright" -> InventoryGrid.CountPosition.TOP_RIGHT;
            case "bottom-left", "bottomleft" -> InventoryGrid.CountPosition.BOTTOM_LEFT;
            case "bottom-right", "bottomright" -> InventoryGrid.CountPosition.BOTTOM_RIGHT;
            case "center" -> InventoryGrid.CountPosition.CENTER;
            default -> throw new UiXmlParseException(
                    "Invalid value '" + value + "' for attribute '" + attributeName + "' on <" + nodeName + ">."
                            + " Expected top-left, top-right, bottom-left, bottom-right or center.");
        };
    }

    /**
     * Drops style children under any casing, since it uses normalizeTag, and keeps the rest in
     * document order, which mapAllChildren relies on when it pairs children by index;
     * Stream.toList returns an unmodifiable list.
     */
    public static List<UiXmlNode> nonStyleChildren(UiXmlNode node) {
        return node.children().stream()
                .filter(child -> !"style".equals(normalizeTag(child.name())))
                .toList();
    }

    /**
     * A missing or blank class attribute gives an empty list.
     */
    public static List<String> parseClasses(UiXmlNode node) {
        String rawClasses = node.attribute("class", "");
        if (rawClasses.isBlank()) {
            return List.of();
        }
        // Splits on runs of whitespace after trimming, e.g. "  btn   primary " gives [btn,
        // primary]; duplicate names are kept.
        return Arrays.stream(rawClasses.trim().split("\\s+"))
                .filter(name -> !name.isBlank())
                .toList();
    }
}
