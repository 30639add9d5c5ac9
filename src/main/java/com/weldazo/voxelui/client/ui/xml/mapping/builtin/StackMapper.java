/*
 * Turns a stack element into a Stack whose children are layered by a per-child z-index. Background
 * and border are applied from the styled node. Each styled child is then mapped together with the
 * original child at the same index and added along with its layer value. Observers re-parse
 * background and border whenever their bindings change.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Stack;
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

public final class StackMapper implements ComponentMapper {
   private static final Set<String> TAGS = Set.of("stack");
   private static final Set<String> ATTRIBUTES = Set.of("background", "border");

   public Set<String> tags() {
      return TAGS;
   }

   public Set<String> supportedAttributes() {
      return ATTRIBUTES;
   }

   public UINode map(MappingContext context) {
      Stack stack = new Stack();
      if (context.styledNode().hasAttribute("background")) {
         stack.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name()));
      }

      if (context.styledNode().hasAttribute("border")) {
         stack.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name()));
      }

      // The loop pairs children by index, so this filtered list must keep the styled order and be
      // at least as long as the styled list, or get(i) throws.
      List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());

      for(int i = 0; i < context.styledNode().children().size(); ++i) {
         UiXmlNode originalChild = originalChildren.get(i);
         UiXmlNode styledChild = context.styledNode().children().get(i);
         UINode mappedChild = context.mapChild(originalChild, styledChild);
         // The layer value is read from the child node, not from the stack, under zIndex or
         // z-index, and defaults to 0 when neither is present.
         int zIndex = AttributeReader.readIntAliases(context.bindingResolver(), styledChild, 0, "zIndex", "z-index");
         stack.add(mappedChild, zIndex);
      }

      // Only background and border are observed; each change parses the colour again and repaints
      // the stack.
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", stack, () -> {
         stack.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name()));
      }, UiInvalidation.RENDER);
      AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", stack, () -> {
         stack.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name()));
      }, UiInvalidation.RENDER);
      return stack;
   }
}
