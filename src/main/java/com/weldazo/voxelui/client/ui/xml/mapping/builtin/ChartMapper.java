/*
 * Turns a "chart" XML node into a Chart. It starts from a default Chart and sets type, values,
 * height and three colours only for attributes that are present. For the two colours with aliases,
 * the camelCase spelling wins over the hyphenated one. Values are not read while mapping: the
 * chart instead gets a supplier that resolves the "values" binding on each call and converts the
 * result to doubles. Bad data therefore causes an error when the chart asks for its values, not
 * when the node is mapped.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Chart;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public final class ChartMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("chart");
    /**
     * "values" must resolve to a List of Numbers through a binding; it is not parsed as a literal
     * text list.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "type", "values", "height",
            "color", "backgroundColor", "background-color", "borderColor", "border-color"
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
        Chart chart = new Chart();

        if (context.styledNode().hasAttribute("type")) {
            chart.type(MappingHelpers.parseChartType(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "type"),
                    "type",
                    context.styledNode().name()
            ));
        }

        if (context.styledNode().hasAttribute("values")) {
            // Because a supplier is passed, the chart can re-read the bound data each time it
            // calls the supplier.
            chart.valuesSupplier(readNumberListSupplier(context));
        }

        if (context.styledNode().hasAttribute("height")) {
            // 60 is only the fallback passed to readInt; height is set at all only when the
            // attribute exists.
            chart.height(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 60, "height"));
        }

        if (context.styledNode().hasAttribute("color")) {
            chart.color(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "color"),
                    "color",
                    context.styledNode().name()
            ));
        }

        // When both spellings are present, "backgroundColor" wins.
        if (context.styledNode().hasAttribute("backgroundColor")) {
            chart.backgroundColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "backgroundColor"),
                    "backgroundColor",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("background-color")) {
            chart.backgroundColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background-color"),
                    "background-color",
                    context.styledNode().name()
            ));
        }

        // Same rule as above: "borderColor" is checked before "border-color".
        if (context.styledNode().hasAttribute("borderColor")) {
            chart.borderColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "borderColor"),
                    "borderColor",
                    context.styledNode().name()
            ));
        } else if (context.styledNode().hasAttribute("border-color")) {
            chart.borderColor(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border-color"),
                    "border-color",
                    context.styledNode().name()
            ));
        }

        return chart;
    }

    /**
     * The raw attribute string is captured once, and each get() resolves it again. For example, a
     * binding that resolves to [1, 2.5f, 3L] yields [1.0, 2.5, 3.0]. A null or non-List result
     * throws UiXmlParseException from inside get(), and so does any element that is not a Number,
     * including null.
     */
    private static Supplier<List<Double>> readNumberListSupplier(MappingContext context) {
        String rawValue = context.styledNode().attribute("values");
        return () -> {
            Object resolved = context.bindingResolver().resolveRawValue(rawValue, "values", context.styledNode().name());
            if (!(resolved instanceof List<?> list)) {
                throw new UiXmlParseException(
                        "Invalid value '" + resolved + "' for attribute 'values' on <" + context.styledNode().name()
                                + ">. Expected a List<Number> binding."
                );
            }

            // The list is sized to the input and keeps the input order.
            List<Double> values = new ArrayList<>(list.size());
            for (Object entry : list) {
                if (!(entry instanceof Number number)) {
                    throw new UiXmlParseException(
                            "Invalid value in attribute 'values' on <" + context.styledNode().name()
                                    + ">. Expected a List<Number> binding."
                    );
                }
                // doubleValue() widens every Number subtype; long values above 2^53 can lose
                // precision.
                values.add(number.doubleValue());
            }
            return values;
        };
    }
}
