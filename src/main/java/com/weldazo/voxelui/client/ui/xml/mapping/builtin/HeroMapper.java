/*
 * Builds a Hero and copies each attribute that is present onto it, parsing colors and the image
 * location through MappingHelpers. Size, imageSize and shadow are read as int or boolean. The
 * mapper maps no children and registers no observable bindings, so every value is read once at map
 * time. Absent attributes leave the Hero's own defaults in place.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Hero;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;

public final class HeroMapper implements ComponentMapper {

    private static final Set<String> TAGS = Set.of("hero");
    /**
     * Both the camel-case and hyphenated spellings of the image size are listed as supported.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "src",
            "size",
            "imageSize",
            "image-size",
            "text",
            "subtitle",
            "background",
            "border",
            "accent",
            "tint",
            "shadow");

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
        // The Hero is created bare, and every property below is applied through a setter.
        Hero hero = new Hero();

        // Each setter runs only when its attribute exists. src is parsed as a resource location,
        // with the attribute and tag names passed to the parser.
        if (context.styledNode().hasAttribute("src")) {
            hero.src(MappingHelpers.parseResourceLocation(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "src"),
                    "src",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("size")) {
            // Size is read as an int with 96 given as readInt's default.
            hero.size(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 96, "size"));
        }
        // When both spellings are present, imageSize wins and image-size is ignored. image-size is
        // read only when imageSize is absent, with 44 as the default in either case.
        if (context.styledNode().hasAttribute("imageSize")) {
            hero.imageSize(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 44, "imageSize"));
        } else if (context.styledNode().hasAttribute("image-size")) {
            hero.imageSize(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 44, "image-size"));
        }
        // Text and subtitle are taken as strings through the resolver without further parsing.
        if (context.styledNode().hasAttribute("text")) {
            hero.text(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "text"));
        }
        if (context.styledNode().hasAttribute("subtitle")) {
            hero.subtitle(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "subtitle"));
        }
        // Background, border, accent and tint share one pattern: read the string, then parse it as
        // a color with the attribute and tag names.
        if (context.styledNode().hasAttribute("background")) {
            hero.background(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "background"),
                    "background",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("border")) {
            hero.border(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "border"),
                    "border",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("accent")) {
            hero.accent(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "accent"),
                    "accent",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("tint")) {
            hero.tint(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "tint"),
                    "tint",
                    context.styledNode().name()));
        }
        // Shadow is read as a boolean, with true given as readBoolean's default.
        if (context.styledNode().hasAttribute("shadow")) {
            hero.shadow(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "shadow"));
        }

        return hero;
    }
}
