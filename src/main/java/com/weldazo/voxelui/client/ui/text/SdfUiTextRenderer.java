/*
 * Draws UI text as textured quads from the SDF atlas with a dedicated text shader, batching many
 * commands into each draw call, and passes any text the atlas cannot render to a fallback
 * renderer. flush groups commands by clip rectangle and scissors each group, then splits each
 * group into fallback and SDF commands. SDF commands are drawn in a shadow pass followed by a main
 * pass, each grouped by tint color because the color is a shader uniform. width and appendCommand
 * use the same rounded advances, so the measured width matches the drawn width.
 */
package com.weldazo.voxelui.client.ui.text;

import com.weldazo.voxelui.client.ui.render.UiShaderManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/**
 * Batched MSDF text backend with a bitmap Minecraft fallback for unsupported glyphs.
 */
public final class SdfUiTextRenderer implements UiTextRenderer {
  private static final int SPACE_ADVANCE = 4;
  private static final int SHADOW_OFFSET = 1;

  /**
   * Handles text containing characters the atlas lacks or '§' codes, and all text when the atlas
   * or shader is missing; a null fallback defaults to the Minecraft font renderer.
   */
  private final UiTextRenderer fallback;

  public SdfUiTextRenderer(UiTextRenderer fallback) {
    this.fallback = fallback == null ? new MinecraftUiTextRenderer() : fallback;
  }

  @Override
  public int width(String text, UiTextStyle style) {
    String safeText = text == null ? "" : text;
    if (safeText.isEmpty()) {
      return 0;
    }
    SdfFontAtlas atlas = SdfFontAtlas.getInstance();
    if (!atlas.isAvailable() || !atlas.canRender(safeText)) {
      return fallback.width(safeText, style);
    }

    int maxWidth = 0;
    int lineWidth = 0;
    // Tracks the widest line: a newline closes the current line and a tab counts as four spaces;
    // e.g. with advances of 5, "ab\nc" gives lines of 10 and 5, so the width is 10, or 15 at scale
    // 1.5.
    for (int i = 0; i < safeText.length(); i++) {
      char c = safeText.charAt(i);
      if (c == '\n') {
        maxWidth = Math.max(maxWidth, lineWidth);
        lineWidth = 0;
      } else if (c == '\t') {
        lineWidth += SPACE_ADVANCE * 4;
      } else {
        lineWidth += advance(atlas, c);
      }
    }
    return (int) Math.ceil(Math.max(maxWidth, lineWidth) * style.scale());
  }

  @Override
  public int lineHeight(UiTextStyle style) {
    SdfFontAtlas atlas = SdfFontAtlas.getInstance();
    if (!atlas.isAvailable()) {
      return fallback.lineHeight(style);
    }
    // The result is rounded rather than ceiled and never falls below 1; e.g. scale 0.04 gives 0.4,
    // which rounds to 0 and is raised to 1.
    return Math.max(1, Math.round(atlas.lineHeight() * style.scale()));
  }

  @Override
  public void draw(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
    // A single draw is a one-command flush, so it gets a batch of its own.
    flush(graphics, List.of(new UiTextCommand(text, x, y, style)));
  }

  @Override
  public void flush(GuiGraphics graphics, List<UiTextCommand> commands) {
    if (graphics == null || commands == null || commands.isEmpty()) {
      return;
    }

    ShaderInstance shader = UiShaderManager.getInstance().getTextShader();
    SdfFontAtlas atlas = SdfFontAtlas.getInstance();
    // Without the text shader or the atlas every command goes to the fallback, clips kept.
    boolean sdfReady = shader != null && atlas.isAvailable();

    // LinkedHashMap keeps the order in which clips first appear, and a null clip is a valid key
    // for unclipped commands.
    Map<UiTextClip, List<UiTextCommand>> byClip = new LinkedHashMap<>();
    for (UiTextCommand command : commands) {
      if (command == null || command.text().isEmpty()) {
        continue;
      }
      byClip.computeIfAbsent(command.clip(), ignored -> new ArrayList<>()).add(command);
    }

    Matrix4f modelView = graphics.pose().last().pose();
    for (var entry : byClip.entrySet()) {
      UiTextClip clip = entry.getKey();
      // Commands under an empty clip would be fully hidden, so the group is skipped and no scissor
      // is set.
      if (clip != null && clip.isEmpty()) {
        continue;
      }
      if (clip != null) {
        graphics.enableScissor(clip.x1(), clip.y1(), clip.x2(), clip.y2());
      }

      List<UiTextCommand> fallbackCommands = new ArrayList<>();
      List<UiTextCommand> renderable = new ArrayList<>();
      for (UiTextCommand command : entry.getValue()) {
        // The choice is made per command: one unsupported character sends the whole string to the
        // fallback.
        if (!sdfReady || !atlas.canRender(command.text())) {
          fallbackCommands.add(command);
        } else {
          renderable.add(command);
        }
      }

      // Fallback text is drawn before the SDF text of the same clip group, at rounded coordinates,
      // so SDF text lands on top where the two overlap.
      for (UiTextCommand command : fallbackCommands) {
        fallback.draw(graphics, command.text(), Math.round(command.x()), Math.round(command.y()), command.style());
      }

      if (!renderable.isEmpty()) {
        // Shadows are drawn first so the main text is drawn over them.
        drawGrouped(shader, modelView, atlas, renderable, true);
        drawGrouped(shader, modelView, atlas, renderable, false);
      }

      if (clip != null) {
        graphics.disableScissor();
      }
    }
  }

  private void drawGrouped(ShaderInstance shader, Matrix4f modelView, SdfFontAtlas atlas,
      List<UiTextCommand> commands, boolean shadowPass) {
    Map<Integer, List<UiTextCommand>> byColor = new LinkedHashMap<>();
    for (UiTextCommand command : commands) {
      // The shadow pass keeps only commands whose style asks for a shadow.
      if (shadowPass && !command.style().shadow()) {
        continue;
      }
      int color = shadowPass ? shadowColor(command.style().color()) : command.style().color();
      // Commands with equal colors share one batch because TintColor is set once per draw.
      byColor.computeIfAbsent(color, ignored -> new ArrayList<>()).add(command);
    }

    for (var entry : byColor.entrySet()) {
      drawBatch(shader, modelView, atlas, entry.getValue(), entry.getKey(), shadowPass);
    }
  }

  private void drawBatch(ShaderInstance shader, Matrix4f modelView, SdfFontAtlas atlas,
      List<UiTextCommand> commands, int color, boolean shadowPass) {
    // Shader, atlas texture, blending and depth state are set again for every batch, with blending
    // on and depth testing off.
    RenderSystem.setShader(() -> shader);
    RenderSystem.setShaderTexture(0, atlas.resourceLocation());
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.disableDepthTest();

    setUniforms(shader, modelView, color, atlas);

    Tesselator tess = Tesselator.getInstance();
    BufferBuilder buffer = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
    for (UiTextCommand command : commands) {
      appendCommand(buffer, modelView, atlas, command, shadowPass);
    }

    MeshData mesh = buffer.build();
    // A batch that added no vertices, such as text made only of spaces and newlines, yields no
    // mesh and draws nothing.
    if (mesh != null) {
      BufferUploader.drawWithShader(mesh);
    }
  }

  private void appendCommand(BufferBuilder buffer, Matrix4f modelView, SdfFontAtlas atlas, UiTextCommand command, boolean shadowPass) {
    float scale = command.style().scale();
    // The shadow is offset one unit right and down, scaled with the text.
    float baseX = command.x() + (shadowPass ? SHADOW_OFFSET * scale : 0.0f);
    float cursorX = baseX;
    float lineTop = command.y() + (shadowPass ? SHADOW_OFFSET * scale : 0.0f);
    float lineHeight = atlas.lineHeight() * scale;
    float fontScale = atlas.renderEmSize() * scale;
    // The ascender is negated, so a negative ascender gives a positive ascent above the baseline.
    float glyphAscent = -atlas.ascender() * fontScale;
    float glyphDescent = atlas.descender() * fontScale;
    float glyphHeight = glyphAscent + glyphDescent;
    // Centers the glyph box in the line; e.g. line height 10, ascent 7.5 and descent 2.5 give an
    // inset of 0 and a baseline 7.5 below the line top.
    float verticalInset = Math.max(0.0f, (lineHeight - glyphHeight) * 0.5f);
    float baselineY = lineTop + verticalInset + glyphAscent;

    for (int i = 0; i < command.text().length(); i++) {
      char c = command.text().charAt(i);
      // A newline returns the cursor to the command's starting x, shadow offset included, and
      // moves down one scaled line.
      if (c == '\n') {
        cursorX = baseX;
        lineTop += lineHeight;
        baselineY = lineTop + verticalInset + glyphAscent;
        continue;
      }
      if (c == '\t') {
        cursorX += SPACE_ADVANCE * 4 * scale;
        continue;
      }
      // Spaces and tabs only move the cursor, using the same fixed widths as width().
      if (c == ' ') {
        cursorX += SPACE_ADVANCE * scale;
        continue;
      }

      SdfFontAtlas.GlyphMetrics metrics = atlas.metrics(c);
      if (metrics.visible()) {
        SdfFontAtlas.GlyphUv uv = atlas.uvFor(metrics);
        // Plane bounds in ems are scaled to screen units and placed relative to the cursor and
        // baseline.
        float left = cursorX + metrics.planeLeft() * fontScale;
        float top = baselineY + metrics.planeTop() * fontScale;
        float right = cursorX + metrics.planeRight() * fontScale;
        float bottom = baselineY + metrics.planeBottom() * fontScale;

        // Vertex order matches the UV corners: top-left, bottom-left, bottom-right, top-right.
        // drawWithShader sets ModelViewMat to the global matrix, so the pose places the vertices.
        buffer.addVertex(modelView, left, top, 0.0f).setUv(uv.u0(), uv.v0());
        buffer.addVertex(modelView, left, bottom, 0.0f).setUv(uv.u0(), uv.v1());
        buffer.addVertex(modelView, right, bottom, 0.0f).setUv(uv.u1(), uv.v1());
        buffer.addVertex(modelView, right, top, 0.0f).setUv(uv.u1(), uv.v0());
      }
      // The rounded advance is scaled afterwards, matching width().
      cursorX += advance(atlas, c) * scale;
    }
  }

  private static void setUniforms(ShaderInstance shader, Matrix4f modelView, int color, SdfFontAtlas atlas) {
    // Each uniform is set only when the shader declares it.
    if (shader.getUniform("ModelViewMat") != null) {
      shader.getUniform("ModelViewMat").set(modelView);
    }
    if (shader.getUniform("ProjMat") != null) {
      shader.getUniform("ProjMat").set(RenderSystem.getProjectionMatrix());
    }
    if (shader.getUniform("TintColor") != null) {
      // Unpacks ARGB into RGBA floats; e.g. 0x80FF0000 gives red 1.0 and alpha 128/255 ≈ 0.50.
      float alpha = ((color >>> 24) & 0xFF) / 255.0f;
      float red = ((color >>> 16) & 0xFF) / 255.0f;
      float green = ((color >>> 8) & 0xFF) / 255.0f;
      float blue = (color & 0xFF) / 255.0f;
      shader.getUniform("TintColor").set(red, green, blue, alpha);
    }
    if (shader.getUniform("PxRange") != null) {
      shader.getUniform("PxRange").set(atlas.distanceRange());
    }
  }

  /**
   * Each glyph advance is rounded to whole units, the same way in width() and in appendCommand. A
   * space advances SPACE_ADVANCE, as appendCommand draws it.
   */
  private int advance(SdfFontAtlas atlas, char c) {
    if (c == ' ') {
      return SPACE_ADVANCE;
    }
    // Ems times renderEmSize, rounded; e.g. 0.6 em at 8.33 gives 5.
    return Math.round(atlas.metrics(c).advance() * atlas.renderEmSize());
  }

  private static int shadowColor(int color) {
    int alpha = (color >>> 24) & 0xFF;
    int red = (color >>> 16) & 0xFF;
    int green = (color >>> 8) & 0xFF;
    int blue = color & 0xFF;
    // Keeps three quarters of the alpha and a quarter of each color channel; e.g. opaque white
    // 0xFFFFFFFF becomes 0xBF3F3F3F.
    return ((alpha * 3 / 4) << 24) | ((red / 4) << 16) | ((green / 4) << 8) | (blue / 4);
  }
}
