/*
 * Resolves the visual properties of a node's box with one fixed precedence. A value set on the
 * BoxDecoration or VisualEffects wins. Otherwise the method asks UINodeSupport to look up the
 * ComputedStyle under the listed keys, usually camelCase and hyphenated forms, passing the
 * caller's fallback. Strings count as set when non-blank, gradient endpoints when non-null, and
 * colors and thickness when the decoration's explicit flag is true. createStyledShapeCommand runs
 * these resolvers in order and packs the results into one UiShapeCommand.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.client.ui.render.UiFillMode;
import com.weldazo.voxelui.client.ui.render.UiGradientDirection;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.ComputedStyle;

final class UINodeRenderSupport {
   private UINodeRenderSupport() {
   }

   /**
    * A null decoration or a blank shape sends the lookup to the style under the single key
    * "shape".
    */
   static String resolveShape(ComputedStyle computedStyle, BoxDecoration decoration, String fallbackShape) {
      if (decoration != null && !decoration.getShape().isBlank()) {
         return decoration.getShape();
      } else {
         return UINodeSupport.resolveStyleText(computedStyle, fallbackShape, "shape");
      }
   }

   static String resolveCornerStyle(ComputedStyle computedStyle, BoxDecoration decoration, String fallbackCornerStyle) {
      if (decoration != null && !decoration.getCornerStyle().isBlank()) {
         return decoration.getCornerStyle();
      } else {
         return UINodeSupport.resolveStyleText(computedStyle, fallbackCornerStyle, "cornerStyle", "corner-style");
      }
   }

   /**
    * Mask shape and shader variant are overridden from VisualEffects instead of BoxDecoration.
    */
   static String resolveMaskShape(ComputedStyle computedStyle, VisualEffects effects, String fallbackMaskShape) {
      if (effects != null && !effects.getMaskShape().isBlank()) {
         return effects.getMaskShape();
      } else {
         return UINodeSupport.resolveStyleText(computedStyle, fallbackMaskShape, "maskShape", "mask-shape");
      }
   }

   static String resolveShaderVariant(ComputedStyle computedStyle, VisualEffects effects, String fallbackVariant) {
      if (effects != null && !effects.getShaderVariant().isBlank()) {
         return effects.getShaderVariant();
      } else {
         return UINodeSupport.resolveStyleText(computedStyle, fallbackVariant, "shaderVariant", "shader-variant");
      }
   }

   /**
    * Both branches hand text to UiFillMode.fromStyle along with fallbackMode. The style lookup
    * gets null as its own fallback, so the mode default comes only from fallbackMode.
    */
   static UiFillMode resolveFillMode(ComputedStyle computedStyle, BoxDecoration decoration, UiFillMode fallbackMode) {
      if (decoration != null && !decoration.getFillMode().isBlank()) {
         return UiFillMode.fromStyle(decoration.getFillMode(), fallbackMode);
      } else {
         return UiFillMode.fromStyle(UINodeSupport.resolveStyleText(computedStyle, null, "fillMode", "fill-mode"), fallbackMode);
      }
   }

   /**
    * The precedence is an explicit start endpoint, then an explicit single fill color, then the
    * style keys for the start color and the plain fill color. A decoration with only
    * setFillColor(C) yields C, and adding setFillColorStart(S) yields S.
    */
   static int resolveFillStartColor(ComputedStyle computedStyle, BoxDecoration decoration, int fallbackColor) {
      if (decoration != null && decoration.getFillColorStart() != null) {
         return decoration.getFillColorStart();
      } else {
         return decoration != null && decoration.isFillColorExplicit() ? decoration.getFillColor() : UINodeSupport.resolveStyleColor(computedStyle, fallbackColor, "fillColorStart", "fill-color-start", "fillColor", "fill-color");
      }
   }

   /**
    * This mirrors the start resolver: an explicit end endpoint, then an explicit single fill
    * color, then the end and plain fill style keys.
    */
   static int resolveFillEndColor(ComputedStyle computedStyle, BoxDecoration decoration, int fallbackColor) {
      if (decoration != null && decoration.getFillColorEnd() != null) {
         return decoration.getFillColorEnd();
      } else {
         return decoration != null && decoration.isFillColorExplicit() ? decoration.getFillColor() : UINodeSupport.resolveStyleColor(computedStyle, fallbackColor, "fillColorEnd", "fill-color-end", "fillColor", "fill-color");
      }
   }

   static UiGradientDirection resolveFillGradientDirection(ComputedStyle computedStyle, BoxDecoration decoration, UiGradientDirection fallbackDirection) {
      if (decoration != null && !decoration.getFillGradientDirection().isBlank()) {
         return UiGradientDirection.fromStyle(decoration.getFillGradientDirection(), fallbackDirection);
      } else {
         return UiGradientDirection.fromStyle(
            UINodeSupport.resolveStyleText(computedStyle, null, "fillGradientDirection", "fill-gradient-direction"), fallbackDirection
         );
      }
   }

   /**
    * The style lookup also accepts the shorthand key "border" after the two border-color
    * spellings.
    */
   static int resolveRenderBorderColor(ComputedStyle computedStyle, BoxDecoration decoration, int fallbackColor) {
      return decoration != null && decoration.isBorderColorExplicit()
         ? decoration.getBorderColor()
         : UINodeSupport.resolveStyleColor(computedStyle, fallbackColor, "borderColor", "border-color", "border");
   }

   static int resolveRenderAccentColor(ComputedStyle computedStyle, BoxDecoration decoration, int fallbackColor) {
      return decoration != null && decoration.isAccentColorExplicit()
         ? decoration.getAccentColor()
         : UINodeSupport.resolveStyleColor(computedStyle, fallbackColor, "accentColor", "accent-color", "accent");
   }

   /**
    * A decoration thickness was already scaled and floored at 0 by its setter.
    */
   static int resolveRenderBorderThickness(ComputedStyle computedStyle, BoxDecoration decoration, int fallbackThickness) {
      return decoration != null && decoration.isBorderThicknessExplicit()
         ? decoration.getBorderThickness()
         : UINodeSupport.resolveStyleInt(computedStyle, fallbackThickness, "borderThickness", "border-thickness");
   }

   static UiShapeCommand createStyledShapeCommand(
      ComputedStyle computedStyle,
      BoxDecoration decoration,
      VisualEffects effects,
      UiRenderPrimitive primitive,
      UiRenderLayer layer,
      UiShapeType shapeType,
      float x,
      float y,
      float width,
      float height,
      int fallbackFillColor,
      int fallbackBorderColor,
      int fallbackBorderThickness,
      String fallbackCornerStyle,
      float cornerRadiusOverride
   ) {
      // The fill mode is resolved first because it decides whether an end color is looked up at
      // all.
      UiFillMode fillMode = resolveFillMode(computedStyle, decoration, UiFillMode.SOLID);
      int fillStart = resolveFillStartColor(computedStyle, decoration, fallbackFillColor);
      // In SOLID mode the end color equals the start color. In other modes, fillStart is the
      // fallback for the end lookup, so a missing end configuration is filled in from the start
      // color.
      int fillEnd = fillMode == UiFillMode.SOLID ? fillStart : resolveFillEndColor(computedStyle, decoration, fillStart);
      // The shader variant defaults to "default" and the gradient direction to HORIZONTAL. The
      // position, size, primitive, layer, shape type and cornerRadiusOverride pass through
      // unchanged.
      return new UiShapeCommand(
         primitive,
         layer,
         resolveShaderVariant(computedStyle, effects, "default"),
         shapeType,
         x,
         y,
         width,
         height,
         fillMode,
         fillStart,
         fillEnd,
         resolveFillGradientDirection(computedStyle, decoration, UiGradientDirection.HORIZONTAL),
         resolveRenderBorderColor(computedStyle, decoration, fallbackBorderColor),
         resolveRenderBorderThickness(computedStyle, decoration, fallbackBorderThickness),
         resolveCornerStyle(computedStyle, decoration, fallbackCornerStyle),
         cornerRadiusOverride
      );
   }
}
