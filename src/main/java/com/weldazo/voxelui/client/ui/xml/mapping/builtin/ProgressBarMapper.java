/*
 * Turns a progressbar or progress-bar element into a ProgressBar. Every attribute is read from the
 * styled node through the binding resolver. Most attributes come in a camelCase and a hyphenated
 * spelling. The current and max amounts are built first as int suppliers, along with a fill
 * colour, and passed to the constructor. Optional setters follow, applied only when their
 * attribute exists. Last, observers are registered so that changed bound values either repaint the
 * bar or ask for a new measure.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ProgressBar;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder.UiInvalidation;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.Set;
import java.util.function.IntSupplier;

public final class ProgressBarMapper implements ComponentMapper {
   private static final Set<String> TAGS = Set.of("progressbar", "progress-bar");
   /**
    * Both spellings are listed so that either passes the supported-attribute set; current and
    * value are alternative names that feed the same reading.
    */
   private static final Set<String> ATTRIBUTES = Set.of("current", "value", "max", "fillColor", "fill-color", "bgColor", "bg-color", "height", "showText", "show-text", "label", "suffix");

   public Set<String> tags() {
      return TAGS;
   }

   public Set<String> supportedAttributes() {
      return ATTRIBUTES;
   }

   public UINode map(MappingContext context) {
      // Current and max are kept as suppliers rather than fixed ints so the bar reads them when
      // needed; the current amount is read from current or value with a default of 0, and max
      // defaults to 100.
      IntSupplier current = AttributeReader.readIntSupplier(context.bindingResolver(), context.styledNode(), 0, "current", "value");
      IntSupplier max = AttributeReader.readIntSupplier(context.bindingResolver(), context.styledNode(), 100, "max");
      int fillColor;
      // When fillColor and fill-color are both present, fillColor wins because the hyphenated
      // branch is only an else; with neither, the theme's accent colour is used.
      if (context.styledNode().hasAttribute("fillColor")) {
         fillColor = MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "fillColor"), "fillColor", context.styledNode().name());
      } else if (context.styledNode().hasAttribute("fill-color")) {
         fillColor = MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "fill-color"), "fill-color", context.styledNode().name());
      } else {
         fillColor = Theme.accentColor();
      }

      ProgressBar bar = new ProgressBar(current, max, fillColor);
      // Without either background attribute, the bar keeps the background its constructor gave it.
      if (context.styledNode().hasAttribute("bgColor")) {
         bar.bgColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "bgColor"), "bgColor", context.styledNode().name()));
      } else if (context.styledNode().hasAttribute("bg-color")) {
         bar.bgColor(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "bg-color"), "bg-color", context.styledNode().name()));
      }

      if (context.styledNode().hasAttribute("height")) {
         // This runs only when height is present, so the bar's own height is untouched otherwise.
         bar.height(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "height"));
      }

      if (context.styledNode().hasAttribute("showText")) {
         bar.showText(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "showText"));
      } else if (context.styledNode().hasAttribute("show-text")) {
         bar.showText(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), false, "show-text"));
      }

      if (context.styledNode().hasAttribute("label")) {
         // The label becomes a string supplier, not a fixed string, so its text can follow a
         // binding.
         bar.label(context.bindingResolver().resolveStringSupplier(context.styledNode().attribute("label"), "label", context.styledNode().name()));
      }

      if (context.styledNode().hasAttribute("suffix")) {
         bar.suffix(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "suffix"));
      }

      // The bar already holds suppliers for the current and max amounts, so a change to them needs
      // only a repaint; a label change asks for a new measure instead.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "current", bar, () -> {
         bar.invalidateRender();
      }, UiInvalidation.RENDER);
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "value", bar, () -> {
         bar.invalidateRender();
      }, UiInvalidation.RENDER);
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "max", bar, () -> {
         bar.invalidateRender();
      }, UiInvalidation.RENDER);
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "label", bar, () -> {
         bar.invalidateMeasure();
      }, UiInvalidation.MEASURE);
      // The suffix was stored as a plain string, so its observer must read it again and set it on
      // the bar.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "suffix", bar, () -> {
         bar.suffix(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "suffix"));
      }, UiInvalidation.RENDER);
      return bar;
   }
}
