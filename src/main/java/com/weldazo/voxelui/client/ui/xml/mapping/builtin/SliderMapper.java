/*
 * Turns a slider element into a Slider. The range and starting value from the styled node go into
 * the constructor. After that come optional width, step, discrete mode, label and value display.
 * Colours are then applied as one group, but only if any colour attribute is present. Next, an
 * onChange action is bound to the slider's change hook. Last, observers keep value, label and step
 * in step with their bindings, so a new value or step repaints the slider and a new label asks for
 * a fresh measure.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Slider;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder.UiInvalidation;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;

public final class SliderMapper implements ComponentMapper {
   private static final Set<String> TAGS = Set.of("slider");
   private static final Set<String> ATTRIBUTES = Set.of("min", "max", "value", "step", "discrete", "label", "width", "valueDisplay", "value-display", "onChange", "on-change", "backgroundColor", "background-color", "borderColor", "border-color", "trackColor", "track-color", "fillColor", "fill-color", "knobColor", "knob-color", "textColor", "text-color");

   public Set<String> tags() {
      return TAGS;
   }

   public Set<String> supportedAttributes() {
      return ATTRIBUTES;
   }

   public UINode map(MappingContext context) {
      // The range defaults to 0 through 100, and value falls back to min; with min 10 and no
      // value, the slider starts at 10.
      double min = AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), (double)0.0F, "min");
      double max = AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), (double)100.0F, "max");
      double value = AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), min, "value");
      Slider slider = new Slider(min, max, value);
      // Width, step, discrete and label are set only when present, so the slider's own defaults
      // stay in place otherwise.
      if (context.styledNode().hasAttribute("width")) {
         slider.width(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "width"));
      }

      if (context.styledNode().hasAttribute("step")) {
         slider.step(AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), (double)1.0F, "step"));
      }

      if (context.styledNode().hasAttribute("discrete")) {
         slider.discrete(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "discrete"));
      }

      if (context.styledNode().hasAttribute("label")) {
         slider.label(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "label"));
      }

      // As with the other pairs, valueDisplay wins over value-display; the string is parsed into
      // the slider's display mode.
      if (context.styledNode().hasAttribute("valueDisplay")) {
         slider.valueDisplay(MappingHelpers.parseSliderValueDisplay(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "valueDisplay"), "valueDisplay", context.styledNode().name()));
      } else if (context.styledNode().hasAttribute("value-display")) {
         slider.valueDisplay(MappingHelpers.parseSliderValueDisplay(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "value-display"), "value-display", context.styledNode().name()));
      }

      // colors() takes four values at once, so each local starts from the slider's current colour
      // and only the attributes that are present replace it; setting just knobColor therefore
      // writes back the unchanged track, fill and text colours.
      if (hasSliderColors(context)) {
         int backgroundColor = slider.getBackgroundColor();
         int borderColor = slider.getBorderColor();
         int trackColor = slider.getTrackColor();
         int fillColor = slider.getFillColor();
         int knobColor = slider.getKnobColor();
         int textColor = slider.getTextColor();
         if (context.styledNode().hasAttribute("backgroundColor") || context.styledNode().hasAttribute("background-color")) {
            // readStringAlias accepts either spelling, while parseColor always receives the
            // camelCase name, whichever spelling the element used.
            backgroundColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "backgroundColor", "background-color"), "backgroundColor", context.styledNode().name());
         }

         if (context.styledNode().hasAttribute("borderColor") || context.styledNode().hasAttribute("border-color")) {
            borderColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "borderColor", "border-color"), "borderColor", context.styledNode().name());
         }

         if (context.styledNode().hasAttribute("trackColor") || context.styledNode().hasAttribute("track-color")) {
            trackColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "trackColor", "track-color"), "trackColor", context.styledNode().name());
         }

         if (context.styledNode().hasAttribute("fillColor") || context.styledNode().hasAttribute("fill-color")) {
            fillColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "fillColor", "fill-color"), "fillColor", context.styledNode().name());
         }

         if (context.styledNode().hasAttribute("knobColor") || context.styledNode().hasAttribute("knob-color")) {
            knobColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "knobColor", "knob-color"), "knobColor", context.styledNode().name());
         }

         if (context.styledNode().hasAttribute("textColor") || context.styledNode().hasAttribute("text-color")) {
            textColor = MappingHelpers.parseColor(AttributeReader.readStringAlias(context.bindingResolver(), context.styledNode(), "textColor", "text-color"), "textColor", context.styledNode().name());
         }

         // Background and border have their own setters; the remaining four go through colors()
         // together.
         slider.backgroundColor(backgroundColor);
         slider.borderColor(borderColor);
         slider.colors(trackColor, fillColor, knobColor, textColor);
      }

      // The action name is handed to bindOptionalValueAction with slider::onChange as the target;
      // onChange is preferred over on-change when both appear.
      if (context.styledNode().hasAttribute("onChange")) {
         AttributeBinder.bindOptionalValueAction(context, slider::onChange, AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "onChange"), "onChange", context.styledNode().name());
      } else if (context.styledNode().hasAttribute("on-change")) {
         AttributeBinder.bindOptionalValueAction(context, slider::onChange, AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "on-change"), "on-change", context.styledNode().name());
      }

      // The fallback is the min read at mapping time, so a missing value on a later read resets
      // the slider to that min.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "value", slider, () -> {
         slider.value(AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), min, "value"));
      }, UiInvalidation.RENDER);
      // A label change asks for a new measure, while value and step changes only repaint.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "label", slider, () -> {
         slider.label(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "label"));
      }, UiInvalidation.MEASURE);
      // The fallback step of 1.0 matches the default used in the first read above.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "step", slider, () -> {
         slider.step(AttributeReader.readDouble(context.bindingResolver(), context.styledNode(), (double)1.0F, "step"));
      }, UiInvalidation.RENDER);
      return slider;
   }

   /**
    * True when any of the twelve colour spellings exists; this guard skips the colour block
    * entirely for sliders that have no colour attributes.
    */
   private static boolean hasSliderColors(MappingContext context) {
      return context.styledNode().hasAttribute("trackColor") || context.styledNode().hasAttribute("track-color") || context.styledNode().hasAttribute("backgroundColor") || context.styledNode().hasAttribute("background-color") || context.styledNode().hasAttribute("borderColor") || context.styledNode().hasAttribute("border-color") || context.styledNode().hasAttribute("fillColor") || context.styledNode().hasAttribute("fill-color") || context.styledNode().hasAttribute("knobColor") || context.styledNode().hasAttribute("knob-color") || context.styledNode().hasAttribute("textColor") || context.styledNode().hasAttribute("text-color");
   }
}
