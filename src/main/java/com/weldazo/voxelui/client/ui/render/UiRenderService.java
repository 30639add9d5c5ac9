/*
 * Holds the per-frame context and forwards each command to the shader pipeline. Callers call
 * beginFrame, may switch layers with setLayer, and end with endFrame, which clears the context.
 * Outside that window, render returns false and draws nothing. The shared instance pairs the
 * shader manager singleton with a pipeline backed by the fallback renderer.
 */
package com.weldazo.voxelui.client.ui.render;

import net.minecraft.client.gui.GuiGraphics;

public class UiRenderService {
    private static final UiRenderService INSTANCE = new UiRenderService(
            UiShaderManager.getInstance(),
            new UiShaderPipeline(UiShaderManager.getInstance(), new UiRenderFallback()));

    private final UiShaderManager shaderManager;
    private final UiShaderPipeline pipeline;
    private UiRenderContext currentContext;

    public UiRenderService(UiShaderManager shaderManager, UiShaderPipeline pipeline) {
        this.shaderManager = shaderManager;
        this.pipeline = pipeline;
    }

    public static UiRenderService getInstance() {
        return INSTANCE;
    }

    public void beginFrame(GuiGraphics graphics, int uiWidth, int uiHeight, float uiScale, UiRenderLayer layer) {
        this.currentContext = new UiRenderContext(graphics, uiWidth, uiHeight, uiScale, layer);
    }

    public void setLayer(UiRenderLayer layer) {
        // With no frame active this does nothing, so a layer set before beginFrame is lost.
        if (this.currentContext != null) {
            this.currentContext = this.currentContext.withLayer(layer);
        }
    }

    public UiRenderContext currentContext() {
        return this.currentContext;
    }

    public boolean render(UiRenderCommand command) {
        if (this.currentContext == null) {
            return false;
        }

        // Returning true only means a frame was active, not that the pipeline drew anything.
        this.pipeline.render(this.currentContext, command);
        return true;
    }

    public void endFrame() {
        this.currentContext = null;
    }

    public String describeMode(UiRenderPrimitive primitive) {
        return this.shaderManager.describeMode(primitive);
    }
}
