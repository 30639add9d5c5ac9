/*
 * Holds one text draw with its position, style and optional clip, and replaces null text or a null
 * style with defaults.
 */
package com.weldazo.voxelui.client.ui.text;

/**
 * A deferred UI text draw request.
 */
public record UiTextCommand(String text, float x, float y, UiTextStyle style, UiTextClip clip) {
  public UiTextCommand(String text, float x, float y, UiTextStyle style) {
    // A null clip means the command is drawn without a scissor.
    this(text, x, y, style, null);
  }

  public UiTextCommand {
    text = text == null ? "" : text;
    style = style == null ? new UiTextStyle(0xFFFFFFFF, false, 1.0f) : style;
  }

  public UiTextCommand withClip(UiTextClip clip) {
    return new UiTextCommand(text, x, y, style, clip);
  }
}
