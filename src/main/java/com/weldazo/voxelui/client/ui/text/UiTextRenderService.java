/*
 * Collects text commands between beginFrame and endFrame, tags each with the clip on top of a
 * stack, and hands the collected list to a renderer on flush. The code needs calls in the order
 * beginFrame, then submit with pushClip and popClip, then flush, then endFrame. Without a graphics
 * context set by beginFrame, submit and flush do nothing.
 */
package com.weldazo.voxelui.client.ui.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Collects text commands for a single UI frame.
 */
public final class UiTextRenderService {
  private static final UiTextRenderService INSTANCE = new UiTextRenderService();

  private final List<UiTextCommand> commands = new ArrayList<>();
  private final Deque<UiTextClip> clipStack = new ArrayDeque<>();
  private GuiGraphics currentGraphics;

  private UiTextRenderService() {
  }

  public static UiTextRenderService getInstance() {
    return INSTANCE;
  }

  public void beginFrame(GuiGraphics graphics) {
    this.currentGraphics = graphics;
    this.commands.clear();
    this.clipStack.clear();
  }

  /**
   * Returns false when no frame is collecting or the text is empty, and true when the command is
   * either queued or dropped under an empty clip.
   */
  public boolean submit(UiTextCommand command) {
    if (currentGraphics == null || command == null || command.text().isEmpty()) {
      return false;
    }
    UiTextClip clip = clipStack.peek();
    if (clip != null && clip.isEmpty()) {
      return true;
    }
    commands.add(command.withClip(clip));
    return true;
  }

  public void pushClip(int x1, int y1, int x2, int y2) {
    UiTextClip next = new UiTextClip(x1, y1, x2, y2);
    UiTextClip current = clipStack.peek();
    if (current != null) {
      // The new clip passes through intersect with the current top, so only the top entry needs to
      // be attached to commands.
      next = next.intersect(current);
    }
    clipStack.push(next);
  }

  public void popClip() {
    if (!clipStack.isEmpty()) {
      clipStack.pop();
    }
  }

  public void flush(UiTextRenderer renderer) {
    if (currentGraphics == null || commands.isEmpty() || renderer == null) {
      return;
    }
    // The renderer receives an immutable copy before the queue is cleared, so later submits in the
    // same frame form a new batch.
    renderer.flush(currentGraphics, List.copyOf(commands));
    commands.clear();
  }

  public void endFrame() {
    commands.clear();
    clipStack.clear();
    currentGraphics = null;
  }
}
