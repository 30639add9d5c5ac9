/*
 * Copies the attributes that every element shares from a parsed XML node onto a UINode and keeps
 * them in sync with their bindings. apply is the only public entry point. For each attribute it
 * checks presence, reads the current value through the context's binding resolver and calls the
 * matching UINode setter. It then registers a binder callback that repeats the same read and set,
 * tagged with a MEASURE, LAYOUT or RENDER invalidation level. Most attributes accept a camelCase
 * and a kebab-case spelling, tested in that order, and the two private helpers recompute both axes
 * of margin or padding together.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.client.ui.core.UINode;

/**
 * Shared mapping entry for common UI attributes (layout, sizing, styling, events).
 * <p>
 * Both camelCase and kebab-case spellings are accepted; when both are present the camelCase one wins.
 */
public final class CommonAttributes {

    /**
     * Common attribute names, including their aliases.
     */
    public static final java.util.Set<String> NAMES = java.util.Set.of(
            "id",
            "class",

            "margin",
            "marginVertical", "margin-vertical",
            "marginHorizontal", "margin-horizontal",

            "padding",
            "paddingVertical", "padding-vertical",
            "paddingHorizontal", "padding-horizontal",

            "minWidth", "min-width",
            "minHeight", "min-height",
            "maxWidth", "max-width",
            "maxHeight", "max-height",

            "visible",
            "stretchCrossAxis", "stretch-cross-axis",
            "flexGrow", "flex-grow",
            "widthPercent", "width-percent",

            "shape",
            "cornerStyle", "corner-style",
            "borderThickness", "border-thickness",

            "fillMode", "fill-mode",
            "fillColor", "fill-color",
            "fillColorStart", "fill-color-start",
            "fillColorEnd", "fill-color-end",
            "fillGradientDirection", "fill-gradient-direction",

            "borderColor", "border-color",
            "accentColor", "accent-color",

            "maskShape", "mask-shape",
            "shadowStyle", "shadow-style",
            "shaderVariant", "shader-variant",

            "zIndex", "z-index",

            "onMount", "on-mount",
            "onUnmount", "on-unmount"
    );

    /**
     * Private, so the class is used only through its static members. It holds no state of its own,
     * and each call to apply works solely on the arguments it is given.
     */
    private CommonAttributes() {
        // static utility
    }

    /**
     * Needs node already parsed and mapped already created, because every branch both writes to
     * mapped at once and hands mapped to the binder. Attributes are visited in a fixed order: id,
     * box spacing, size limits, visibility, layout flags, visual styling, then lifecycle actions.
     * An absent attribute is skipped and leaves whatever value mapped already holds. The exception
     * is id, which is assigned on every call.
     */
    public static void apply(MappingContext ctx, com.weldazo.voxelui.client.ui.xml.UiXmlNode node, UINode mapped) {
        // The fallback is null, so a node without an id attribute sets a null id on mapped. The id
        // is read once and gets no binder, so it does not follow later binding changes.
        mapped.setId(node.attribute("id", null));

        // Margin (canonical + aliases)
        if (node.hasAttribute("margin")) {
            // A uniform margin takes precedence over the per-axis forms. When margin is present,
            // the vertical and horizontal attributes are neither read nor watched. The reader
            // receives 0 as its fallback.
            mapped.margin(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "margin"));
            // The callback repeats the exact read used for the initial value, so a binding update
            // resolves again through ctx.bindingResolver() before it is written. MEASURE is the
            // level requested for every spacing and size-limit attribute in this method.
            AttributeBinder.bindObservableAttribute(ctx, node, "margin", mapped,
                    () -> mapped.margin(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "margin")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else {
            // Either spelling counts as present for its axis. These flags only decide whether
            // margin is touched at all, not which spelling is read.
            boolean hasMV = node.hasAttribute("marginVertical") || node.hasAttribute("margin-vertical");
            boolean hasMH = node.hasAttribute("marginHorizontal") || node.hasAttribute("margin-horizontal");
            // When neither axis is given, margin is never called and mapped keeps its existing
            // margin.
            if (hasMV || hasMH) {
                // Each axis is read on its own with 0 as fallback, passing the camelCase name
                // before the kebab-case one. For example, marginVertical=4 with no horizontal
                // spelling yields mv=4 and mh=0, so margin(4, 0) is applied.
                int mv = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "marginVertical", "margin-vertical");
                int mh = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "marginHorizontal", "margin-horizontal");
                mapped.margin(mv, mh);

                // All four spellings are registered, not only the ones present, and every callback
                // runs applyMarginAliases, which reads both axes again. Since margin(v, h) always
                // sets both sides, a change to the vertical binding re-applies the current
                // horizontal value instead of losing it.
                AttributeBinder.bindObservableAttribute(ctx, node, "marginVertical", mapped,
                        () -> applyMarginAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "margin-vertical", mapped,
                        () -> applyMarginAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "marginHorizontal", mapped,
                        () -> applyMarginAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "margin-horizontal", mapped,
                        () -> applyMarginAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
            }
        }

        // Padding (canonical + aliases)
        if (node.hasAttribute("padding")) {
            // Same precedence as margin: a uniform padding suppresses the per-axis attributes
            // entirely, with 0 as the fallback.
            mapped.padding(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "padding"));
            AttributeBinder.bindObservableAttribute(ctx, node, "padding", mapped,
                    () -> mapped.padding(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "padding")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else {
            // Mirrors the margin alias handling. With neither axis given, the padding on mapped is
            // left untouched.
            boolean hasPV = node.hasAttribute("paddingVertical") || node.hasAttribute("padding-vertical");
            boolean hasPH = node.hasAttribute("paddingHorizontal") || node.hasAttribute("padding-horizontal");
            if (hasPV || hasPH) {
                // For example, padding-horizontal=6 alone gives pv=0 and ph=6, so padding(0, 6) is
                // applied.
                int pv = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "paddingVertical", "padding-vertical");
                int ph = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "paddingHorizontal", "padding-horizontal");
                mapped.padding(pv, ph);

                // As with margin, every padding spelling is watched, and each update rebuilds both
                // axes through applyPaddingAliases.
                AttributeBinder.bindObservableAttribute(ctx, node, "paddingVertical", mapped,
                        () -> applyPaddingAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "padding-vertical", mapped,
                        () -> applyPaddingAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "paddingHorizontal", mapped,
                        () -> applyPaddingAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
                AttributeBinder.bindObservableAttribute(ctx, node, "padding-horizontal", mapped,
                        () -> applyPaddingAliases(ctx, node, mapped), AttributeBinder.UiInvalidation.MEASURE);
            }
        }

        // Min/max (aliases)
        if (node.hasAttribute("minWidth")) {
            // From here on the spellings are exclusive. The camelCase name is read and bound when
            // present, and the kebab-case name is consulted only otherwise, so a node carrying
            // both only ever reacts to the camelCase one. 0 is the reader fallback for all four
            // size limits.
            mapped.minWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "minWidth"));
            AttributeBinder.bindObservableAttribute(ctx, node, "minWidth", mapped,
                    () -> mapped.minWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "minWidth")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else if (node.hasAttribute("min-width")) {
            // Reached only when minWidth is absent, so both the read and the callback use
            // min-width, the name that supplied the value.
            mapped.minWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "min-width"));
            AttributeBinder.bindObservableAttribute(ctx, node, "min-width", mapped,
                    () -> mapped.minWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "min-width")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }

        // minHeight follows the minWidth pattern, with the camelCase name first, 0 as fallback and
        // MEASURE on change.
        if (node.hasAttribute("minHeight")) {
            mapped.minHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "minHeight"));
            AttributeBinder.bindObservableAttribute(ctx, node, "minHeight", mapped,
                    () -> mapped.minHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "minHeight")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else if (node.hasAttribute("min-height")) {
            mapped.minHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "min-height"));
            AttributeBinder.bindObservableAttribute(ctx, node, "min-height", mapped,
                    () -> mapped.minHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "min-height")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }

        // maxWidth and maxHeight follow the same camelCase-first pattern with fallback 0 and
        // MEASURE invalidation.
        if (node.hasAttribute("maxWidth")) {
            mapped.maxWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "maxWidth"));
            AttributeBinder.bindObservableAttribute(ctx, node, "maxWidth", mapped,
                    () -> mapped.maxWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "maxWidth")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else if (node.hasAttribute("max-width")) {
            mapped.maxWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "max-width"));
            AttributeBinder.bindObservableAttribute(ctx, node, "max-width", mapped,
                    () -> mapped.maxWidth(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "max-width")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }

        if (node.hasAttribute("maxHeight")) {
            mapped.maxHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "maxHeight"));
            AttributeBinder.bindObservableAttribute(ctx, node, "maxHeight", mapped,
                    () -> mapped.maxHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "maxHeight")),
                    AttributeBinder.UiInvalidation.MEASURE);
        } else if (node.hasAttribute("max-height")) {
            mapped.maxHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "max-height"));
            AttributeBinder.bindObservableAttribute(ctx, node, "max-height", mapped,
                    () -> mapped.maxHeight(AttributeReader.readInt(ctx.bindingResolver(), node, 0, "max-height")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }

        if (node.hasAttribute("visible")) {
            // The fallback is true, not false. There is a single spelling, and a change requests
            // MEASURE like the spacing attributes, not RENDER like the styling ones.
            mapped.visible(AttributeReader.readBoolean(ctx.bindingResolver(), node, true, "visible"));
            AttributeBinder.bindObservableAttribute(ctx, node, "visible", mapped,
                    () -> mapped.visible(AttributeReader.readBoolean(ctx.bindingResolver(), node, true, "visible")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }

        // Layout flags (default false)
        if (node.hasAttribute("stretchCrossAxis")) {
            // Layout flags use false as fallback and request the LAYOUT level, unlike the MEASURE
            // level used above for spacing and size limits.
            mapped.stretchCrossAxis(AttributeReader.readBoolean(ctx.bindingResolver(), node, false, "stretchCrossAxis"));
            AttributeBinder.bindObservableAttribute(ctx, node, "stretchCrossAxis", mapped,
                    () -> mapped.stretchCrossAxis(AttributeReader.readBoolean(ctx.bindingResolver(), node, false, "stretchCrossAxis")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        } else if (node.hasAttribute("stretch-cross-axis")) {
            mapped.stretchCrossAxis(AttributeReader.readBoolean(ctx.bindingResolver(), node, false, "stretch-cross-axis"));
            AttributeBinder.bindObservableAttribute(ctx, node, "stretch-cross-axis", mapped,
                    () -> mapped.stretchCrossAxis(AttributeReader.readBoolean(ctx.bindingResolver(), node, false, "stretch-cross-axis")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        }

        // Flex-like (default 0)
        if (node.hasAttribute("flexGrow")) {
            // Read with readDouble rather than readInt, so the setter receives a double. 0.0 is
            // the fallback, and a change requests LAYOUT.
            mapped.flexGrow(AttributeReader.readDouble(ctx.bindingResolver(), node, 0.0, "flexGrow"));
            AttributeBinder.bindObservableAttribute(ctx, node, "flexGrow", mapped,
                    () -> mapped.flexGrow(AttributeReader.readDouble(ctx.bindingResolver(), node, 0.0, "flexGrow")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        } else if (node.hasAttribute("flex-grow")) {
            mapped.flexGrow(AttributeReader.readDouble(ctx.bindingResolver(), node, 0.0, "flex-grow"));
            AttributeBinder.bindObservableAttribute(ctx, node, "flex-grow", mapped,
                    () -> mapped.flexGrow(AttributeReader.readDouble(ctx.bindingResolver(), node, 0.0, "flex-grow")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        }

        if (node.hasAttribute("widthPercent")) {
            // Also read as a double, but with -1.0 as the reader fallback instead of 0. Like
            // flexGrow, it requests LAYOUT on change.
            mapped.widthPercent(AttributeReader.readDouble(ctx.bindingResolver(), node, -1.0, "widthPercent"));
            AttributeBinder.bindObservableAttribute(ctx, node, "widthPercent", mapped,
                    () -> mapped.widthPercent(AttributeReader.readDouble(ctx.bindingResolver(), node, -1.0, "widthPercent")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        } else if (node.hasAttribute("width-percent")) {
            mapped.widthPercent(AttributeReader.readDouble(ctx.bindingResolver(), node, -1.0, "width-percent"));
            AttributeBinder.bindObservableAttribute(ctx, node, "width-percent", mapped,
                    () -> mapped.widthPercent(AttributeReader.readDouble(ctx.bindingResolver(), node, -1.0, "width-percent")),
                    AttributeBinder.UiInvalidation.LAYOUT);
        }

        // Visuals / styling (aliases)
        if (node.hasAttribute("shape")) {
            // shape has only one spelling, so there is no kebab-case branch. readRequiredString is
            // used for every string styling value. Each of those calls is guarded by hasAttribute,
            // so the attribute exists when it is first read. Styling changes request only RENDER.
            mapped.shape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shape"));
            AttributeBinder.bindObservableAttribute(ctx, node, "shape", mapped,
                    () -> mapped.shape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shape")),
                    AttributeBinder.UiInvalidation.RENDER);
        }
        // cornerStyle and the other non-color styles are passed to mapped as strings, with no
        // parsing done in this class, and they follow the camelCase-first pattern.
        if (node.hasAttribute("cornerStyle")) {
            mapped.cornerStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "cornerStyle"));
            AttributeBinder.bindObservableAttribute(ctx, node, "cornerStyle", mapped,
                    () -> mapped.cornerStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "cornerStyle")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("corner-style")) {
            mapped.cornerStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "corner-style"));
            AttributeBinder.bindObservableAttribute(ctx, node, "corner-style", mapped,
                    () -> mapped.cornerStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "corner-style")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("borderThickness")) {
            // Falls back to 1 rather than the 0 used for the spacing integers.
            mapped.borderThickness(AttributeReader.readInt(ctx.bindingResolver(), node, 1, "borderThickness"));
            AttributeBinder.bindObservableAttribute(ctx, node, "borderThickness", mapped,
                    () -> mapped.borderThickness(AttributeReader.readInt(ctx.bindingResolver(), node, 1, "borderThickness")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("border-thickness")) {
            mapped.borderThickness(AttributeReader.readInt(ctx.bindingResolver(), node, 1, "border-thickness"));
            AttributeBinder.bindObservableAttribute(ctx, node, "border-thickness", mapped,
                    () -> mapped.borderThickness(AttributeReader.readInt(ctx.bindingResolver(), node, 1, "border-thickness")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("fillColor")) {
            // Colors are read as strings and converted by MappingHelpers.parseColor, which also
            // receives the spelling actually used and the element name from node.name(). The
            // conversion sits inside the callback too, so every binding update is parsed again
            // rather than reusing the first result.
            mapped.fillColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColor"), "fillColor", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fillColor", mapped,
                    () -> mapped.fillColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColor"), "fillColor", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("fill-color")) {
            // The kebab-case branch passes fill-color as the attribute name, so the name given to
            // parseColor matches the one written in the XML.
            mapped.fillColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color"), "fill-color", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fill-color", mapped,
                    () -> mapped.fillColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color"), "fill-color", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        // fillMode is applied after fillColor and before the gradient colors. Each setter call
        // here is independent, so this order only fixes the sequence of initial writes to mapped.
        if (node.hasAttribute("fillMode")) {
            mapped.fillMode(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillMode"));
            AttributeBinder.bindObservableAttribute(ctx, node, "fillMode", mapped,
                    () -> mapped.fillMode(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillMode")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("fill-mode")) {
            mapped.fillMode(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-mode"));
            AttributeBinder.bindObservableAttribute(ctx, node, "fill-mode", mapped,
                    () -> mapped.fillMode(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-mode")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("fillColorStart")) {
            // The gradient start color goes through the same parseColor conversion as fillColor,
            // with its own spelling passed along.
            mapped.fillColorStart(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColorStart"), "fillColorStart", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fillColorStart", mapped,
                    () -> mapped.fillColorStart(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColorStart"), "fillColorStart", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("fill-color-start")) {
            mapped.fillColorStart(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color-start"), "fill-color-start", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fill-color-start", mapped,
                    () -> mapped.fillColorStart(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color-start"), "fill-color-start", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("fillColorEnd")) {
            // The gradient end color is handled the same way as the start color, including the
            // parse step inside its callback.
            mapped.fillColorEnd(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColorEnd"), "fillColorEnd", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fillColorEnd", mapped,
                    () -> mapped.fillColorEnd(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillColorEnd"), "fillColorEnd", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("fill-color-end")) {
            mapped.fillColorEnd(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color-end"), "fill-color-end", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "fill-color-end", mapped,
                    () -> mapped.fillColorEnd(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-color-end"), "fill-color-end", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("fillGradientDirection")) {
            // The gradient direction stays a plain string, like the other non-color styles.
            mapped.fillGradientDirection(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillGradientDirection"));
            AttributeBinder.bindObservableAttribute(ctx, node, "fillGradientDirection", mapped,
                    () -> mapped.fillGradientDirection(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fillGradientDirection")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("fill-gradient-direction")) {
            mapped.fillGradientDirection(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-gradient-direction"));
            AttributeBinder.bindObservableAttribute(ctx, node, "fill-gradient-direction", mapped,
                    () -> mapped.fillGradientDirection(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "fill-gradient-direction")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("borderColor")) {
            // borderColor uses the same read-as-string-then-parseColor path as the fill colors.
            mapped.borderColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "borderColor"), "borderColor", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "borderColor", mapped,
                    () -> mapped.borderColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "borderColor"), "borderColor", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("border-color")) {
            mapped.borderColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "border-color"), "border-color", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "border-color", mapped,
                    () -> mapped.borderColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "border-color"), "border-color", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("accentColor")) {
            // accentColor is handled exactly like borderColor.
            mapped.accentColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "accentColor"), "accentColor", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "accentColor", mapped,
                    () -> mapped.accentColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "accentColor"), "accentColor", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("accent-color")) {
            mapped.accentColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "accent-color"), "accent-color", node.name()));
            AttributeBinder.bindObservableAttribute(ctx, node, "accent-color", mapped,
                    () -> mapped.accentColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "accent-color"), "accent-color", node.name())),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("maskShape")) {
            // maskShape, shadowStyle and shaderVariant are plain strings with RENDER invalidation,
            // following the camelCase-first pattern.
            mapped.maskShape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "maskShape"));
            AttributeBinder.bindObservableAttribute(ctx, node, "maskShape", mapped,
                    () -> mapped.maskShape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "maskShape")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("mask-shape")) {
            mapped.maskShape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "mask-shape"));
            AttributeBinder.bindObservableAttribute(ctx, node, "mask-shape", mapped,
                    () -> mapped.maskShape(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "mask-shape")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("shadowStyle")) {
            mapped.shadowStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shadowStyle"));
            AttributeBinder.bindObservableAttribute(ctx, node, "shadowStyle", mapped,
                    () -> mapped.shadowStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shadowStyle")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("shadow-style")) {
            mapped.shadowStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shadow-style"));
            AttributeBinder.bindObservableAttribute(ctx, node, "shadow-style", mapped,
                    () -> mapped.shadowStyle(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shadow-style")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        if (node.hasAttribute("shaderVariant")) {
            mapped.shaderVariant(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shaderVariant"));
            AttributeBinder.bindObservableAttribute(ctx, node, "shaderVariant", mapped,
                    () -> mapped.shaderVariant(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shaderVariant")),
                    AttributeBinder.UiInvalidation.RENDER);
        } else if (node.hasAttribute("shader-variant")) {
            mapped.shaderVariant(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shader-variant"));
            AttributeBinder.bindObservableAttribute(ctx, node, "shader-variant", mapped,
                    () -> mapped.shaderVariant(AttributeReader.readRequiredString(ctx.bindingResolver(), node, "shader-variant")),
                    AttributeBinder.UiInvalidation.RENDER);
        }

        // Lifecycle events (aliases)
        AttributeBinder.bindOptionalAction(ctx, node, mapped::onMount, "onMount", "on-mount");
        // Lifecycle actions go through bindOptionalAction instead of bindObservableAttribute. The
        // call receives both spellings at once, together with the setter as a method reference, so
        // the choice between onMount and on-mount is made inside that call rather than here.
        AttributeBinder.bindOptionalAction(ctx, node, mapped::onUnmount, "onUnmount", "on-unmount");
    }

    /**
     * Shared callback for all four margin spellings, registered only when the uniform margin
     * attribute is absent. It reads both axes again on every call with fallback 0. For example,
     * after marginVertical changes to 10 while margin-horizontal stays 8, margin(10, 8) is
     * applied.
     */
    private static void applyMarginAliases(MappingContext ctx, com.weldazo.voxelui.client.ui.xml.UiXmlNode node, UINode mapped) {
        int mv = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "marginVertical", "margin-vertical");
        int mh = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "marginHorizontal", "margin-horizontal");
        mapped.margin(mv, mh);
    }

    /**
     * Padding counterpart of applyMarginAliases. It rebuilds both axes on every call, so an update
     * to one axis never resets the other. For example, paddingVertical=2 and paddingHorizontal=5
     * give padding(2, 5).
     */
    private static void applyPaddingAliases(MappingContext ctx, com.weldazo.voxelui.client.ui.xml.UiXmlNode node, UINode mapped) {
        int pv = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "paddingVertical", "padding-vertical");
        int ph = AttributeReader.readIntAliases(ctx.bindingResolver(), node, 0, "paddingHorizontal", "padding-horizontal");
        mapped.padding(pv, ph);
    }
}
