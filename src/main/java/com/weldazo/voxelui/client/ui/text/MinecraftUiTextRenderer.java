/*
 * Measures and draws UI text with Minecraft's own font, applying the style's scale factor to
 * width, line height and drawing. When the client or its font is not loaded, width falls back to
 * six units per visible character and draw does nothing.
 */
package com.weldazo.voxelui.client.ui.text;

import com.weldazo.voxelui.client.ui.theme.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Default text renderer that delegates to Minecraft's bitmap font. This wrapper keeps all Minecraft
 * text calls behind the UI text abstraction while preserving the current visual baseline.
 */
public final class MinecraftUiTextRenderer implements UiTextRenderer {

  @Override
  public int width(String text, UiTextStyle style) {
    String safeText = text == null ? "" : text;
    Minecraft minecraft = Minecraft.getInstance();
    int baseWidth;
    // Without a loaded font, each character counts as 6 units, except a '§' formatting code and
    // the character after it; e.g. "§aHi" counts 2 characters, giving 12 units, which becomes 18
    // at scale 1.5.
    if (minecraft == null || minecraft.font == null) {
      int visibleChars = 0;
      for (int i = 0; i < safeText.length(); i++) {
        if (isFormattingCode(safeText, i)) {
          // Skips the code letter after '§'; a trailing '§' with nothing after it counts as
          // visible.
          i++;
          continue;
        }
        visibleChars++;
      }
      baseWidth = visibleChars * 6;
    } else {
      baseWidth = minecraft.font.width(safeText);
    }
    return (int) Math.ceil(baseWidth * style.scale());
  }

  @Override
  public int lineHeight(UiTextStyle style) {
    return (int) Math.ceil(Theme.lineHeight() * style.scale());
  }

  @Override
  public void draw(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
    Minecraft minecraft = Minecraft.getInstance();
    if (graphics == null || minecraft == null || minecraft.font == null || text == null || text.isEmpty()) {
      return;
    }

    // Scaled text is drawn at the origin of a translated and scaled pose, so x and y stay in
    // unscaled screen units; the pose is popped before returning.
    if (style.scale() != 1.0f) {
      graphics.pose().pushPose();
      graphics.pose().translate(x, y, 0.0f);
      graphics.pose().scale(style.scale(), style.scale(), 1.0f);
      if (style.shadow()) {
        // The four-argument drawString draws with a drop shadow.
        graphics.drawString(minecraft.font, text, 0, 0, style.color());
      } else {
        graphics.drawString(minecraft.font, text, 0, 0, style.color(), false);
      }
      graphics.pose().popPose();
      return;
    }

    if (style.shadow()) {
      graphics.drawString(minecraft.font, text, x, y, style.color());
    } else {
      graphics.drawString(minecraft.font, text, x, y, style.color(), false);
    }
  }

  private static boolean isFormattingCode(String text, int index) {
    return index + 1 < text.length() && text.charAt(index) == '§';
  }
}
