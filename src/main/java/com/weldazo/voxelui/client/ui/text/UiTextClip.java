package com.weldazo.voxelui.client.ui.text;

/**
 * A text clip rectangle in GUI pixels, from (x1, y1) to (x2, y2). Records compare by value, so a
 * clip can group text commands as a map key.
 */
public record UiTextClip(int x1, int y1, int x2, int y2) {
  /**
   * The overlap of both clips; clips that do not overlap give an empty clip.
   */
  public UiTextClip intersect(UiTextClip other) {
    return new UiTextClip(Math.max(x1, other.x1), Math.max(y1, other.y1), Math.min(x2, other.x2), Math.min(y2, other.y2));
  }

  public boolean isEmpty() {
    return x2 <= x1 || y2 <= y1;
  }
}
