/*
 * Turns a scrollpanel or scroll-panel element into a ScrollPanel. Layout values from the styled
 * node go into the constructor first, and optional colours, alignment, scroll step and scrollbar
 * visibility follow. Next, each styled child is mapped together with the original child at the
 * same index and added in order. Last, observers keep background and border in step with their
 * bindings. Every other attribute is read once, so later changes to it do not reach the panel.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ScrollPanel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder.UiInvalidation;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.List;
import java.util.Set;

public final class ScrollPanelMapper implements ComponentMapper {
   private static final Set<String> TAGS = Set.of("scrollpanel", "scroll-panel");
   private static final Set<String> ATTRIBUTES = Set.of("direction", "gap", "viewportHeight", "viewport-height", "background", "border", "alignment", "scrollStep", "scroll-step", "showScrollbar", "show-scrollbar");

   public Set<String> tags() {
      return TAGS;
   }

   public Set<String> supportedAttributes() {
      return ATTRIBUTES;
   }

   public UINode map(MappingContext context) {
      // The direction string defaults to column before it is parsed; gap defaults to 0, and the
      // viewport height defaults to 120 under either spelling.
      Direction direction = MappingHelpers.parseDirection(AttributeReader.readString(context.bindingResolver(), context.styledNode(), "direction", "column"), "direction", context.styledNode().name());
      int gap = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "gap");
      int viewportHeight = AttributeReader.readIntAliases(context.bindingResolver(), context.styledNode(), 120, "viewportHeight", "viewport-height");
      ScrollPanel panel = new ScrollPanel(direction, gap, viewportHeight);
      if (context.styledNode().hasAttribute("background")) {
         panel.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name()));
      }

      if (context.styledNode().hasAttribute("border")) {
         panel.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name()));
      }

      if (context.styledNode().hasAttribute("alignment")) {
         panel.alignment(MappingHelpers.parseAlignment(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "alignment"), "alignment", context.styledNode().name()));
      }

      // The camelCase spelling wins when both spellings are given; without either, the panel keeps
      // its own scroll step.
      if (context.styledNode().hasAttribute("scrollStep")) {
         panel.scrollStep(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scrollStep"));
      } else if (context.styledNode().hasAttribute("scroll-step")) {
         panel.scrollStep(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scroll-step"));
      }

      // The true default belongs to the reader call; when neither spelling exists, showScrollbar
      // is not called at all.
      if (context.styledNode().hasAttribute("showScrollbar")) {
         panel.showScrollbar(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "showScrollbar"));
      } else if (context.styledNode().hasAttribute("show-scrollbar")) {
         panel.showScrollbar(AttributeReader.readBoolean(context.bindingResolver(), context.styledNode(), true, "show-scrollbar"));
      }

      // Original and styled children are paired by index below, so this filtered list must keep
      // the styled order and be at least as long as the styled list, or get(i) throws
      // IndexOutOfBoundsException.
      List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());

      for(int i = 0; i < context.styledNode().children().size(); ++i) {
         // Each child goes through the context's mapper and is added in document order, which
         // fixes the order the panel lays them out.
         panel.add(context.mapChild(originalChildren.get(i), context.styledNode().children().get(i)));
      }

      // Only background and border are observed; each change parses the colour again and repaints.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", panel, () -> {
         panel.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name()));
      }, UiInvalidation.RENDER);
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", panel, () -> {
         panel.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name()));
      }, UiInvalidation.RENDER);
      return panel;
   }
}
