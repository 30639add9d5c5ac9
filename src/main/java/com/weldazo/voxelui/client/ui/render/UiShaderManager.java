/*
 * Owns the custom UI shaders and records, per primitive, whether the last draw used a shader or
 * fell back. registerShaders runs from the shader registration event and requests three shaders.
 * Each field is set only when the event's callback delivers the loaded shader, and is set to null
 * if construction throws IOException. isShaderAvailable reads those fields, while a resource
 * reload sets a flag and invalidates the shared font atlas. A single shared instance holds all
 * this mutable state.
 */
package com.weldazo.voxelui.client.ui.render;

import com.weldazo.voxelui.client.ui.text.SdfFontAtlas;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

public class UiShaderManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final UiShaderManager INSTANCE = new UiShaderManager();

    private ShaderInstance shapeShader;
    private ShaderInstance maskedTextureShader;
    private ShaderInstance textShader;
    /**
     * The last recorded mode per primitive, as "shader" or "fallback:" plus a reason; each note
     * overwrites the previous entry, and describeMode reads them.
     */
    private final Map<UiRenderPrimitive, String> lastRenderMode = new EnumMap<>(UiRenderPrimitive.class);
    /**
     * Only ever set to true, by a reload, so it reports whether any reload has happened since
     * startup.
     */
    private boolean resourcesReloaded;

    public static UiShaderManager getInstance() {
        return INSTANCE;
    }

    public void registerShaders(RegisterShadersEvent event) {
        registerShapeShader(event);
        registerMaskedTextureShader(event);
        registerTextShader(event);
    }

    public void registerReloadListener(RegisterClientReloadListenersEvent event) {
        // The cast picks the single-method reload interface so the method reference can be
        // registered; it then runs on each client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) this::onResourceManagerReload);
    }

    public ShaderInstance getShapeShader() {
        return this.shapeShader;
    }

    public ShaderInstance getMaskedTextureShader() {
        return this.maskedTextureShader;
    }

    public ShaderInstance getTextShader() {
        return this.textShader;
    }

    public boolean isShaderAvailable(UiRenderPrimitive primitive) {
        return switch (primitive) {
            // The four shape-style primitives all share the shape shader, and only the masked
            // image slot needs the texture shader; the text shader is never consulted. A null
            // primitive throws, as a switch on null does.
            case ROUNDED_HEX, PANEL_SHAPE, OUTLINE_SHAPE, ACCENT_LINE -> this.shapeShader != null;
            case MASKED_IMAGE_SLOT -> this.maskedTextureShader != null;
        };
    }

    public String describeMode(UiRenderPrimitive primitive) {
        // A primitive that was never noted reports "unknown".
        return this.lastRenderMode.getOrDefault(primitive, "unknown");
    }

    public boolean wasResourcesReloaded() {
        return this.resourcesReloaded;
    }

    public void noteShaderUse(UiRenderPrimitive primitive) {
        this.lastRenderMode.put(primitive, "shader");
    }

    public void noteFallback(UiRenderPrimitive primitive, String reason) {
        this.lastRenderMode.put(primitive, "fallback:" + reason);
    }

    private void registerShapeShader(RegisterShadersEvent event) {
        try {
            // The ShaderInstance constructor reads shader files from the event's resource provider
            // and throws IOException if it cannot load them.
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ResourceLocation.parse("voxelui:ui_shape"),
                            DefaultVertexFormat.POSITION_TEX),
                    shader -> {
                        // The field is set here, when the event hands back the shader, not when
                        // the instance is constructed.
                        this.shapeShader = shader;
                        LOGGER.info("[VoxelUI] UI shape shader loaded");
                    });
        } catch (IOException ex) {
            // Nulling the field makes isShaderAvailable report false for the shape primitives,
            // which steers them to the fallback.
            this.shapeShader = null;
            LOGGER.warn("[VoxelUI] Failed to register UI shape shader, fallback renderer will be used", ex);
        }
    }

    private void registerMaskedTextureShader(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ResourceLocation.parse("voxelui:ui_masked_texture"),
                            DefaultVertexFormat.POSITION_TEX),
                    shader -> {
                        this.maskedTextureShader = shader;
                        LOGGER.info("[VoxelUI] UI masked texture shader loaded");
                    });
        } catch (IOException ex) {
            // As with the shape shader, a null field marks MASKED_IMAGE_SLOT as unavailable.
            this.maskedTextureShader = null;
            LOGGER.warn("[VoxelUI] Failed to register UI masked texture shader, fallback renderer will be used", ex);
        }
    }

    private void registerTextShader(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            ResourceLocation.parse("voxelui:ui_text"),
                            DefaultVertexFormat.POSITION_TEX),
                    shader -> {
                        this.textShader = shader;
                        LOGGER.info("[VoxelUI] UI text shader loaded");
                    });
        } catch (IOException ex) {
            // isShaderAvailable never checks this field, so a failure here changes no primitive's
            // availability.
            this.textShader = null;
            LOGGER.warn("[VoxelUI] Failed to register UI text shader, fallback renderer will be used", ex);
        }
    }

    private void onResourceManagerReload(ResourceManager ignored) {
        this.resourcesReloaded = true;
        // The shared font atlas is invalidated on every reload, together with setting the flag.
        SdfFontAtlas.getInstance().invalidate();
        LOGGER.info("[VoxelUI] UI shader resources and font atlases reloaded");
    }
}
