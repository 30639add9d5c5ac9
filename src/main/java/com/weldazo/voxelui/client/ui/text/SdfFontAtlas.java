/*
 * Loads a signed-distance-field font atlas lazily from a JSON metrics resource and a PNG texture,
 * then serves glyph metrics, texture coordinates and font-wide sizes to the SDF text renderer.
 * Every accessor first calls buildIfNeeded, so whichever accessor is called first triggers
 * loading, and invalidate releases the texture so that the next call loads again. Glyph metrics
 * are kept in an array indexed by character code. If loading fails, the error is logged, fallback
 * values are set and resourceLocation stays null, so isAvailable reports false and no retry
 * happens until invalidate.
 */
package com.weldazo.voxelui.client.ui.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/**
 * Lightweight MSDF/SDF atlas loader. Metrics are cached in plain arrays and the atlas texture is a
 * single dynamic texture resource.
 */
public final class SdfFontAtlas {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final ResourceLocation ATLAS_TEXTURE =
      ResourceLocation.parse("voxelui:fonts/roboto_mono_sdf.png");
  private static final ResourceLocation ATLAS_JSON =
      ResourceLocation.parse("voxelui:fonts/roboto_mono_sdf.json");
  private static final SdfFontAtlas INSTANCE = new SdfFontAtlas();

  /**
   * Indexed directly by character code; codes below 32 and any code the JSON does not list hold
   * GlyphMetrics.EMPTY.
   */
  private final GlyphMetrics[] metrics = new GlyphMetrics[128];
  private DynamicTexture texture;
  private ResourceLocation resourceLocation;
  private int atlasWidth;
  private int atlasHeight;
  private float distanceRange;
  private float atlasEmSize;
  private float atlasLineHeightEm;
  private float atlasAscenderEm;
  private float atlasDescenderEm;
  private boolean topOrigin;
  /**
   * Screen units per em at scale 1, derived so that one font line fills renderLineHeight.
   */
  private float renderEmSize;
  private float renderLineHeight;
  private float baselineFromTop;
  /**
   * Set after a load attempt whether it succeeded or failed, so a failure is not retried on every
   * accessor call.
   */
  private boolean built;

  private SdfFontAtlas() {
    clearMetrics();
  }

  public static SdfFontAtlas getInstance() {
    return INSTANCE;
  }

  ResourceLocation resourceLocation() {
    buildIfNeeded();
    return resourceLocation;
  }

  GlyphMetrics metrics(char c) {
    buildIfNeeded();
    // Control characters and codes outside the array get the invisible, zero-advance EMPTY
    // metrics.
    if (c < 32 || c >= metrics.length) {
      return GlyphMetrics.EMPTY;
    }
    return metrics[c];
  }

  boolean canRender(String text) {
    buildIfNeeded();
    // Returns true only if every character other than newline, tab and space has a visible glyph
    // in the array, and the text has no '§' formatting code; empty text returns true.
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\t' || c == ' ') {
        continue;
      }
      if (c < 32 || c >= metrics.length || !metrics[c].visible()) {
        return false;
      }
    }
    return text.indexOf('§') < 0;
  }

  float atlasWidth() {
    buildIfNeeded();
    return atlasWidth;
  }

  float atlasHeight() {
    buildIfNeeded();
    return atlasHeight;
  }

  float distanceRange() {
    buildIfNeeded();
    return distanceRange;
  }

  float renderEmSize() {
    buildIfNeeded();
    return renderEmSize;
  }

  float lineHeight() {
    buildIfNeeded();
    return renderLineHeight;
  }

  float baselineFromTop() {
    buildIfNeeded();
    return baselineFromTop;
  }

  float ascender() {
    buildIfNeeded();
    return atlasAscenderEm;
  }

  float descender() {
    buildIfNeeded();
    return atlasDescenderEm;
  }

  boolean topOrigin() {
    buildIfNeeded();
    return topOrigin;
  }

  GlyphUv uvFor(GlyphMetrics metrics) {
    buildIfNeeded();
    if (metrics == null || !metrics.visible()) {
      return GlyphUv.EMPTY;
    }
    // Converts atlas pixel bounds to 0..1 texture coordinates; e.g. a left edge at 64 in a
    // 512-wide atlas gives u0 = 0.125.
    float u0 = metrics.atlasLeft() / atlasWidth;
    float u1 = metrics.atlasRight() / atlasWidth;
    float v0 = metrics.atlasTop() / atlasHeight;
    float v1 = metrics.atlasBottom() / atlasHeight;
    return new GlyphUv(u0, v0, u1, v1);
  }

  boolean isAvailable() {
    buildIfNeeded();
    return resourceLocation != null;
  }

  /**
   * Closes the texture and clears all glyph data; the next accessor call loads both resources
   * again.
   */
  public void invalidate() {
    if (texture != null) {
      texture.close();
      texture = null;
    }
    resourceLocation = null;
    built = false;
    clearMetrics();
  }

  private void buildIfNeeded() {
    if (built) {
      return;
    }
    build();
  }

  private void build() {
    // Cleared first so that glyphs from an earlier load do not survive if the new JSON lists fewer
    // of them.
    clearMetrics();
    try {
      Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(ATLAS_JSON);
      if (resource.isEmpty()) {
        throw new IOException("Missing SDF metrics resource: " + ATLAS_JSON);
      }
      try (Reader reader = resource.get().openAsReader()) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject atlas = root.getAsJsonObject("atlas");
        JsonObject fontMetrics = root.getAsJsonObject("metrics");
        atlasWidth = atlas.get("width").getAsInt();
        atlasHeight = atlas.get("height").getAsInt();
        distanceRange = atlas.get("distanceRange").getAsFloat();
        atlasEmSize = atlas.get("size").getAsFloat();
        // The y origin counts as top only when yOrigin is present and equals "top", ignoring case.
        topOrigin = atlas.has("yOrigin") && "top".equalsIgnoreCase(atlas.get("yOrigin").getAsString());
        atlasLineHeightEm = fontMetrics.get("lineHeight").getAsFloat();
        atlasAscenderEm = fontMetrics.get("ascender").getAsFloat();
        atlasDescenderEm = fontMetrics.get("descender").getAsFloat();
        renderLineHeight = 10.0f;
        // One line is fixed at 10 screen units; e.g. a lineHeight of 1.2 em gives renderEmSize =
        // 10 / 1.2 ≈ 8.33.
        renderEmSize = renderLineHeight / atlasLineHeightEm;
        // A negative ascender, e.g. -0.9 em with renderEmSize 8.33, puts the baseline 7.5 units
        // below the top; a positive ascender clamps this to 0.
        baselineFromTop = Math.max(0.0f, (-atlasAscenderEm) * renderEmSize);

        JsonArray glyphs = root.getAsJsonArray("glyphs");
        for (int i = 0; i < glyphs.size(); i++) {
          JsonObject glyph = glyphs.get(i).getAsJsonObject();
          int unicode = glyph.get("unicode").getAsInt();
          // Glyphs outside 32..127 are dropped because the array only holds that range.
          if (unicode < 32 || unicode >= metrics.length) {
            continue;
          }
          JsonObject planeBounds = glyph.getAsJsonObject("planeBounds");
          JsonObject atlasBounds = glyph.getAsJsonObject("atlasBounds");
          metrics[unicode] = new GlyphMetrics(
              planeBounds.get("left").getAsFloat(),
              planeBounds.get("top").getAsFloat(),
              planeBounds.get("right").getAsFloat(),
              planeBounds.get("bottom").getAsFloat(),
              atlasBounds.get("left").getAsFloat(),
              atlasBounds.get("top").getAsFloat(),
              atlasBounds.get("right").getAsFloat(),
              atlasBounds.get("bottom").getAsFloat(),
              glyph.get("advance").getAsFloat(),
              true);
        }
        // Runs after all glyphs are read so that it can look up '0'.
        synthesizeSpaceMetrics();
      }

      Optional<Resource> imageResource = Minecraft.getInstance().getResourceManager().getResource(ATLAS_TEXTURE);
      if (imageResource.isEmpty()) {
        throw new IOException("Missing SDF atlas texture resource: " + ATLAS_TEXTURE);
      }
      try (InputStream input = imageResource.get().open()) {
        NativeImage image = NativeImage.read(input);
        // Closes any earlier texture before it is replaced so that it is released.
        if (texture != null) {
          texture.close();
        }
        texture = new DynamicTexture(image);
        texture.upload();
        // Blur on and mipmaps off gives linear filtering, so the shader samples distances that are
        // smoothly interpolated between texels.
        texture.setFilter(true, false);
        resourceLocation = Minecraft.getInstance().getTextureManager().register("voxelui/roboto_mono_sdf", texture);
      }

      built = true;
      LOGGER.info("[VoxelUI] Loaded SDF atlas {} ({}x{}, range={}, renderEmSize={})",
          resourceLocation, atlasWidth, atlasHeight, distanceRange, renderEmSize);
    } catch (Exception ex) {
      LOGGER.error("[VoxelUI] Failed to load SDF atlas resources", ex);
      resourceLocation = null;
      atlasWidth = 0;
      atlasHeight = 0;
      // Fallback values; renderLineHeight stays 10, the same as after a successful load.
      distanceRange = 6.0f;
      atlasEmSize = 0.0f;
      atlasLineHeightEm = 1.0f;
      atlasAscenderEm = 0.0f;
      atlasDescenderEm = 0.0f;
      topOrigin = false;
      renderEmSize = 0.0f;
      renderLineHeight = 10.0f;
      baselineFromTop = 0.0f;
      built = true;
    }
  }

  /**
   * If the JSON has no visible space glyph, an invisible space is created with the advance of '0',
   * or 0.5 em if '0' is also missing, so that a space still has an advance.
   */
  private void synthesizeSpaceMetrics() {
    if (metrics[' '].visible()) {
      return;
    }
    float fallbackAdvance = metrics['0'].visible() ? metrics['0'].advance() : 0.5f;
    metrics[' '] = new GlyphMetrics(0, 0, 0, 0, 0, 0, 0, 0, fallbackAdvance, false);
  }

  private void clearMetrics() {
    for (int i = 0; i < metrics.length; i++) {
      metrics[i] = GlyphMetrics.EMPTY;
    }
  }

  /**
   * Plane bounds are in ems relative to the cursor and baseline, atlas bounds are in atlas pixels,
   * and advance is in ems.
   */
  record GlyphMetrics(float planeLeft, float planeTop, float planeRight, float planeBottom,
      float atlasLeft, float atlasTop, float atlasRight, float atlasBottom, float advance,
      boolean visible) {
    static final GlyphMetrics EMPTY = new GlyphMetrics(0, 0, 0, 0, 0, 0, 0, 0, 0, false);
  }

  /**
   * Texture coordinates in 0..1 for the top-left (u0, v0) and bottom-right (u1, v1) corners of a
   * glyph.
   */
  record GlyphUv(float u0, float v0, float u1, float v1) {
    static final GlyphUv EMPTY = new GlyphUv(0, 0, 0, 0);
  }
}
