/*
 * Holds per-node box styling overrides: shape, corner style, border thickness and color, fill
 * color or gradient endpoints, fill mode, gradient direction and accent color. The constructor and
 * setters are package-private, so only code in this package can create and fill it, while the
 * getters are public. An int override cannot mark itself unset because any int may be a real
 * color, so each one pairs with an explicit flag. The gradient endpoints use nullable Integers
 * instead, and the strings use the empty string. UINodeRenderSupport checks these flags, non-null
 * endpoints and non-blank strings to decide whether the decoration overrides the computed style.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.theme.UiScale;

@ApiStatus(ApiStability.BETA)
public final class BoxDecoration {
   private String shape = "";
   private String cornerStyle = "";
   /**
    * The default of 1 is only a stored value; resolvers ignore it until setBorderThickness sets
    * the explicit flag.
    */
   private int borderThickness = 1;
   private boolean borderThicknessExplicit = false;
   /**
    * The -1 defaults are placeholders that no resolver reads while the matching explicit flag is
    * false.
    */
   private int borderColor = -1;
   private boolean borderColorExplicit = false;
   private int fillColor = -1;
   private boolean fillColorExplicit = false;
   private Integer fillColorStart = null;
   private Integer fillColorEnd = null;
   private String fillMode = "";
   private String fillGradientDirection = "";
   private int accentColor = -1;
   private boolean accentColorExplicit = false;

   BoxDecoration() {
   }

   public String getShape() {
      return this.shape;
   }

   public String getCornerStyle() {
      return this.cornerStyle;
   }

   public int getBorderThickness() {
      return this.borderThickness;
   }

   public int getBorderColor() {
      return this.borderColor;
   }

   public int getFillColor() {
      return this.fillColor;
   }

   public Integer getFillColorStart() {
      return this.fillColorStart;
   }

   public Integer getFillColorEnd() {
      return this.fillColorEnd;
   }

   public String getFillMode() {
      return this.fillMode;
   }

   public String getFillGradientDirection() {
      return this.fillGradientDirection;
   }

   public int getAccentColor() {
      return this.accentColor;
   }

   boolean isBorderThicknessExplicit() {
      return this.borderThicknessExplicit;
   }

   boolean isBorderColorExplicit() {
      return this.borderColorExplicit;
   }

   boolean isFillColorExplicit() {
      return this.fillColorExplicit;
   }

   boolean isAccentColorExplicit() {
      return this.accentColorExplicit;
   }

   void setShape(String shape) {
      // Null becomes the empty string, so readers can call isBlank without a null check.
      this.shape = shape == null ? "" : shape;
   }

   void setCornerStyle(String cornerStyle) {
      this.cornerStyle = cornerStyle == null ? "" : cornerStyle;
   }

   void setBorderThickness(int borderThickness) {
      // The stored value is already run through UiScale.scale and floored at 0, so a request of -3
      // stores 0 and the getter returns the scaled value.
      this.borderThickness = Math.max(0, UiScale.scale(borderThickness));
      this.borderThicknessExplicit = true;
   }

   void setBorderColor(int borderColor) {
      this.borderColor = borderColor;
      this.borderColorExplicit = true;
   }

   void setFillColor(int fillColor) {
      this.fillColor = fillColor;
      this.fillColorExplicit = true;
   }

   void setFillColorStart(int fillColorStart) {
      // Setting an endpoint leaves fillColorExplicit untouched; the resolvers check the endpoint
      // before the single fill color.
      this.fillColorStart = fillColorStart;
   }

   void setFillColorEnd(int fillColorEnd) {
      this.fillColorEnd = fillColorEnd;
   }

   void setFillMode(String fillMode) {
      this.fillMode = fillMode == null ? "" : fillMode;
   }

   void setFillGradientDirection(String fillGradientDirection) {
      this.fillGradientDirection = fillGradientDirection == null ? "" : fillGradientDirection;
   }

   void setAccentColor(int accentColor) {
      this.accentColor = accentColor;
      this.accentColorExplicit = true;
   }
}
