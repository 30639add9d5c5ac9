/*
 * Builds a NumberInput from a number-input element. Min, max and value are read first and passed
 * to the constructor; step, width and a change handler are applied only when present. value, min,
 * max and step are then bound as observables, so later changes read the attribute again and
 * trigger a re-render.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.NumberInput;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Set;

/**
 * Built-in mapper for {@code <number-input>}.
 */
public final class NumberInputMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("numberinput", "number-input");
    private static final Set<String> ATTRIBUTES = Set.of(
            "value",
            "min",
            "max",
            "step",
            "width",
            "onChange",
            "on-change"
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
        // An absent min or max falls back to the full int range.
        int min = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), Integer.MIN_VALUE, "min");
        int max = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), Integer.MAX_VALUE, "max");
        // The default value depends on min. If min is absent (left at Integer.MIN_VALUE), value
        // defaults to 0; with min="5", it defaults to 5. An explicit min equal to
        // Integer.MIN_VALUE also gives 0.
        int value = AttributeReader.readInt(
                context.bindingResolver(),
                context.styledNode(),
                min == Integer.MIN_VALUE ? 0 : min,
                "value"
        );
        NumberInput input = new NumberInput(value, min, max);

        if (context.styledNode().hasAttribute("step")) {
            // 1 is only a fallback for readInt; step() is never called when the attribute is
            // missing.
            input.step(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 1, "step"));
        }
        if (context.styledNode().hasAttribute("width")) {
            input.width(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "width"));
        }
        // onChange wins over on-change. The handler text is read as a required string and handed
        // to bindOptionalValueAction, which registers it through input::onChange as an Integer
        // action.
        if (context.styledNode().hasAttribute("onChange")) {
            AttributeBinder.<Integer>bindOptionalValueAction(
                    context,
                    input::onChange,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onChange"),
                    "onChange",
                    context.styledNode().name()
            );
        } else if (context.styledNode().hasAttribute("on-change")) {
            AttributeBinder.<Integer>bindOptionalValueAction(
                    context,
                    input::onChange,
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-change"),
                    "on-change",
                    context.styledNode().name()
            );
        }

        // On a value change, the fallback is the value read at mapping time, not min. The min, max
        // and step refreshes below fall back to the full range and 1, not to their first readings.
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "value",
                input,
                () -> input.value(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), value, "value")),
                AttributeBinder.UiInvalidation.RENDER
        );
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "min",
                input,
                () -> input.min(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), Integer.MIN_VALUE, "min")),
                AttributeBinder.UiInvalidation.RENDER
        );
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "max",
                input,
                () -> input.max(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), Integer.MAX_VALUE, "max")),
                AttributeBinder.UiInvalidation.RENDER
        );
        AttributeBinder.bindObservableAttribute(
                context,
                context.styledNode(),
                "step",
                input,
                () -> input.step(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 1, "step")),
                AttributeBinder.UiInvalidation.RENDER
        );
        return input;
    }
}
