/*
 * Abstract base for UI tree nodes, where subclasses implement measure and render and this class
 * stores box-model settings and assigns bounds. A parent is expected to call measure first so
 * measuredWidth and measuredHeight are filled, then a layout overload to set x, y, width and
 * height. Hover checks and rendering read those bounds afterwards. Fluent setters scale pixel
 * arguments through UiScale and call invalidateMeasure or invalidateLayout from the inherited
 * state base. They return this cast to whatever type the caller assigns it to. The input hooks
 * return false unless a subclass overrides them.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public abstract class UINode extends UINodeStateBase {
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   /**
    * Raw results written by measure; the public getters clamp them to the min and max limits on
    * every read.
    */
   protected int measuredWidth;
   protected int measuredHeight;
   protected int marginTop;
   protected int marginBottom;
   protected int marginLeft;
   protected int marginRight;
   protected int paddingTop;
   protected int paddingBottom;
   protected int paddingLeft;
   protected int paddingRight;
   protected int minWidth = 0;
   protected int minHeight = 0;
   /**
    * Integer.MAX_VALUE works as the unbounded sentinel, and the max setters keep it unscaled.
    */
   protected int maxWidth = Integer.MAX_VALUE;
   protected int maxHeight = Integer.MAX_VALUE;
   protected boolean visible = true;
   protected boolean stretchCrossAxis = false;
   protected double flexGrow = 0.0;
   /**
    * -1 marks the percentage as unset; widthPercent clamps any argument to 0..100, so that setter
    * can never restore -1.
    */
   protected double widthPercent = -1.0;

   public abstract void measure(int availableWidth);

   /**
    * Passing getOuterHeight lets the margins subtract back out. With a measured height of 20 and
    * margins of 4 and 4, the outer height is 28, the inner height is 20, and the node keeps its
    * measured height.
    */
   public void layout(int x, int y, int width) {
      this.layout(x, y, width, this.getOuterHeight());
   }

   public void layout(int x, int y, int width, int availableHeight) {
      this.layout(x, y, width, availableHeight, false);
   }

   /**
    * The stored position is shifted inward by the left and top margins. The width is the given
    * width minus the horizontal margins, passed to clampDimension. Either stretch flag makes the
    * height take the full inner available height. For example, an availableHeight of 50 with
    * margins of 5 and 5 gives 40 before clamping; otherwise the measured height is used.
    */
   public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
      this.x = x + this.marginLeft;
      this.y = y + this.marginTop;
      this.width = UINodeSupport.clampDimension(width - this.marginLeft - this.marginRight, this.minWidth, this.maxWidth);
      // The floor at 0 keeps the height non-negative when the vertical margins exceed the
      // available height.
      int innerAvailableHeight = Math.max(0, availableHeight - this.marginTop - this.marginBottom);
      int desiredHeight = stretchMainAxis ? innerAvailableHeight : (this.stretchCrossAxis ? innerAvailableHeight : this.getMeasuredHeight());
      this.height = UINodeSupport.clampDimension(desiredHeight, this.minHeight, this.maxHeight);
   }

   public abstract void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

   public boolean isHovered(int mouseX, int mouseY) {
      // Both edges are inclusive, so a point exactly at x + width still counts, and a hidden node
      // never reports hover.
      return this.visible && mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
   }

   public boolean onClick(int mouseX, int mouseY, int button) {
      return false;
   }

   public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
      return false;
   }

   public boolean onCharTyped(char codePoint, int modifiers) {
      return false;
   }

   public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
      return false;
   }

   public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
      return false;
   }

   public boolean onMouseReleased(double mouseX, double mouseY, int button) {
      return false;
   }

   public void tick() {
   }

   /**
    * The cast to T is unchecked; if the caller assigns the result to the wrong type, a
    * ClassCastException is thrown at the call site.
    */
   public <T extends UINode> T margin(int all) {
      int scaled = UiScale.scale(all);
      this.marginTop = scaled;
      this.marginBottom = scaled;
      this.marginLeft = scaled;
      this.marginRight = scaled;
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T margin(int vertical, int horizontal) {
      this.marginTop = UiScale.scale(vertical);
      this.marginBottom = UiScale.scale(vertical);
      this.marginLeft = UiScale.scale(horizontal);
      this.marginRight = UiScale.scale(horizontal);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T padding(int all) {
      int scaled = UiScale.scale(all);
      this.paddingTop = scaled;
      this.paddingBottom = scaled;
      this.paddingLeft = scaled;
      this.paddingRight = scaled;
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T padding(int vertical, int horizontal) {
      this.paddingTop = UiScale.scale(vertical);
      this.paddingBottom = UiScale.scale(vertical);
      this.paddingLeft = UiScale.scale(horizontal);
      this.paddingRight = UiScale.scale(horizontal);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T minWidth(int min) {
      this.minWidth = UiScale.scale(min);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T minHeight(int min) {
      this.minHeight = UiScale.scale(min);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T maxWidth(int max) {
      // The sentinel skips scaling so an unbounded limit stays exactly Integer.MAX_VALUE.
      this.maxWidth = max == Integer.MAX_VALUE ? max : UiScale.scale(max);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T maxHeight(int max) {
      this.maxHeight = max == Integer.MAX_VALUE ? max : UiScale.scale(max);
      this.invalidateMeasure();
      return (T) this;
   }

   public <T extends UINode> T visible(boolean v) {
      // Returning early when nothing changes avoids a needless re-measure.
      if (this.visible == v) {
         return (T) this;
      } else {
         this.visible = v;
         this.invalidateMeasure();
         return (T) this;
      }
   }

   public <T extends UINode> T stretchCrossAxis(boolean stretch) {
      // These three setters change placement inputs, so they invalidate layout rather than
      // measure.
      this.stretchCrossAxis = stretch;
      this.invalidateLayout();
      return (T) this;
   }

   public <T extends UINode> T flexGrow(double flexGrow) {
      // Negative grow factors are floored at 0.
      this.flexGrow = Math.max(0.0, flexGrow);
      this.invalidateLayout();
      return (T) this;
   }

   public <T extends UINode> T widthPercent(double widthPercent) {
      this.widthPercent = Math.max(0.0, Math.min(100.0, widthPercent));
      this.invalidateLayout();
      return (T) this;
   }

   public int getMeasuredWidth() {
      return UINodeSupport.clampDimension(this.measuredWidth, this.minWidth, this.maxWidth);
   }

   public int getMeasuredHeight() {
      return UINodeSupport.clampDimension(this.measuredHeight, this.minHeight, this.maxHeight);
   }

   public boolean isVisible() {
      return this.visible;
   }

   public boolean isStretchCrossAxis() {
      return this.stretchCrossAxis;
   }

   public double getFlexGrow() {
      return this.flexGrow;
   }

   public double getWidthPercent() {
      return this.widthPercent;
   }

   public int getMinWidth() {
      return this.minWidth;
   }

   public int getMinHeight() {
      return this.minHeight;
   }

   public int getMaxWidth() {
      return this.maxWidth;
   }

   public int getMaxHeight() {
      return this.maxHeight;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int getMarginTop() {
      return this.marginTop;
   }

   public int getMarginBottom() {
      return this.marginBottom;
   }

   public int getMarginLeft() {
      return this.marginLeft;
   }

   public int getMarginRight() {
      return this.marginRight;
   }

   public int getPaddingTop() {
      return this.paddingTop;
   }

   public int getPaddingBottom() {
      return this.paddingBottom;
   }

   public int getPaddingLeft() {
      return this.paddingLeft;
   }

   public int getPaddingRight() {
      return this.paddingRight;
   }

   /**
    * The outer size is the clamped measured size plus margins; padding is not added here.
    */
   public int getOuterHeight() {
      return this.getMeasuredHeight() + this.marginTop + this.marginBottom;
   }

   public int getOuterWidth() {
      return this.getMeasuredWidth() + this.marginLeft + this.marginRight;
   }
}
