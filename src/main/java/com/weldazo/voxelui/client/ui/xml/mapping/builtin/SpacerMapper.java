/*
 * Turns a spacer element into a Spacer sized from its size attribute.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Spacer;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;

import java.util.Set;

public final class SpacerMapper implements ComponentMapper {
   private static final Set<String> TAGS = Set.of("spacer");
   private static final Set<String> ATTRIBUTES = Set.of("size");

   public Set<String> tags() {
      return TAGS;
   }

   public Set<String> supportedAttributes() {
      return ATTRIBUTES;
   }

   public UINode map(MappingContext context) {
      // Size falls back to 8 when the attribute is absent; it is read once and not observed.
      return new Spacer(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 8, "size"));
   }
}
