/*
 * Draws UI render commands with custom shaders and hands a command to a fallback renderer when no
 * shader path can draw it. render picks a path by command type: shape and accent-line commands
 * share the shape shader, and masked textures use their own. Each path binds the matrices,
 * converts UI units to pixels, sets its uniforms and draws one quad. A path returns false when the
 * manager has no shader for it, and a command of any other type is never drawn by a path. Either
 * way the manager records a fallback and the fallback draws the command; a successful draw is
 * recorded as shader use instead.
 */
package com.weldazo.voxelui.client.ui.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class UiShaderPipeline {
    private final UiShaderManager shaderManager;
    private final UiRenderFallback fallback;

    public UiShaderPipeline(UiShaderManager shaderManager, UiRenderFallback fallback) {
        this.shaderManager = shaderManager;
        this.fallback = fallback;
    }

    /**
     * A null context or command is ignored without reaching the fallback or the manager.
     */
    public void render(UiRenderContext context, UiRenderCommand command) {
        if (context == null || command == null) {
            return;
        }

        boolean rendered = false;
        if (command instanceof UiShapeCommand shapeCommand) {
            rendered = renderShapeCommand(context, shapeCommand);
        } else if (command instanceof UiAccentLineCommand accentCommand) {
            rendered = renderAccentCommand(context, accentCommand);
        } else if (command instanceof UiMaskedTextureCommand textureCommand) {
            rendered = renderMaskedTextureCommand(context, textureCommand);
        }

        // Covers both a missing shader and a command of any other type, and both are reported
        // under the same reason string.
        if (!rendered) {
            shaderManager.noteFallback(command.primitive(), "shader-unavailable");
            fallback.render(context, command);
        }
    }

    /**
     * Binds the full shape uniform set from the command, including gradient ends, border and
     * corner override. The quad is placed with the command's position and size in UI units; only
     * the uniforms get pixel sizes.
     */
    private boolean renderShapeCommand(UiRenderContext context, UiShapeCommand command) {
        ShaderInstance shader = shaderManager.getShapeShader();
        if (shader == null) {
            return false;
        }

        // The lambda captures this shader instance, so the supplier keeps returning it even if the
        // manager later returns a different one.
        RenderSystem.setShader(() -> shader);
        bindCommonUniforms(shader, context);
        bindShapeUniforms(
            shader,
            context,
            command.shapeType(),
            command.width(),
            command.height(),
            command.fillMode(),
            command.fillColorStart(),
            command.fillColorEnd(),
            command.fillGradientDirection(),
            command.borderColor(),
            command.borderThickness(),
            command.cornerStyle(),
            command.cornerRadiusOverride()
        );
        drawQuad(context, shader, command.x(), command.y(), command.width(), command.height(), null);
        shaderManager.noteShaderUse(command.primitive());
        return true;
    }

    /**
     * Draws an accent line as a plain rectangle on the shape shader: a solid fill with one color
     * at both ends and no border. The style "square" with override -1 makes roundnessFor return 0
     * and cornerRadiiFor return all zeros.
     */
    private boolean renderAccentCommand(UiRenderContext context, UiAccentLineCommand command) {
        ShaderInstance shader = shaderManager.getShapeShader();
        if (shader == null) {
            return false;
        }

        RenderSystem.setShader(() -> shader);
        bindCommonUniforms(shader, context);
        bindShapeUniforms(
            shader,
            context,
            UiShapeType.RECTANGLE,
            command.width(),
            command.height(),
            UiFillMode.SOLID,
            command.color(),
            command.color(),
            UiGradientDirection.HORIZONTAL,
            0,
            0.0f,
            "square",
            -1.0f
        );
        drawQuad(context, shader, command.x(), command.y(), command.width(), command.height(), null);
        shaderManager.noteShaderUse(command.primitive());
        return true;
    }

    /**
     * Binds only size, tint, shape and roundness; fill, border and corner-radii uniforms are not
     * set on this path. The mask shape keeps the command's own shape type when the string is blank
     * or unknown. Roundness comes from the corner style alone because the override passed is -1.
     */
    private boolean renderMaskedTextureCommand(UiRenderContext context, UiMaskedTextureCommand command) {
        ShaderInstance shader = shaderManager.getMaskedTextureShader();
        if (shader == null) {
            return false;
        }

        RenderSystem.setShader(() -> shader);
        bindCommonUniforms(shader, context);
        float pixelWidth = toPixelSize(command.width(), context.uiScale());
        float pixelHeight = toPixelSize(command.height(), context.uiScale());
        setVec2(shader, "Size", pixelWidth, pixelHeight);
        setVec4(shader, "TintColor", command.tintColor());
        setInt(shader, "ShapeType", UiShapeType.fromStyle(command.maskShape(), command.shapeType()).shaderId());
        setFloat(shader, "Roundness", roundnessFor(command.cornerStyle(), pixelWidth, pixelHeight, -1.0f));
        RenderSystem.setShaderTexture(0, command.texture());
        drawQuad(context, shader, command.x(), command.y(), command.width(), command.height(), command.texture());
        shaderManager.noteShaderUse(command.primitive());
        return true;
    }

    /**
     * Loads the current pose's matrix as ModelViewMat and the global projection as ProjMat. A
     * shader that lacks either uniform skips it.
     */
    private void bindCommonUniforms(ShaderInstance shader, UiRenderContext context) {
        Matrix4f modelView = context.graphics().pose().last().pose();
        Matrix4f projection = RenderSystem.getProjectionMatrix();

        if (shader.getUniform("ModelViewMat") != null) {
            shader.getUniform("ModelViewMat").set(modelView);
        }
        if (shader.getUniform("ProjMat") != null) {
            shader.getUniform("ProjMat").set(projection);
        }
    }

    private void bindShapeUniforms(
        ShaderInstance shader,
        UiRenderContext context,
        UiShapeType shapeType,
        float width,
        float height,
        UiFillMode fillMode,
        int fillColorStart,
        int fillColorEnd,
        UiGradientDirection fillGradientDirection,
        int borderColor,
        float borderThickness,
        String cornerStyle,
        float cornerRadiusOverride
    ) {
        // A 50 by 20 unit shape at uiScale 1.5 becomes Size (75, 30).
        float pixelWidth = toPixelSize(width, context.uiScale());
        float pixelHeight = toPixelSize(height, context.uiScale());
        setVec2(shader, "Size", pixelWidth, pixelHeight);
        // A null fill mode or gradient direction becomes solid or horizontal, the same defaults
        // UiShapeCommand applies.
        setInt(shader, "FillMode", fillMode == null ? UiFillMode.SOLID.shaderId() : fillMode.shaderId());
        setVec4(shader, "FillColorStart", fillColorStart);
        setVec4(shader, "FillColorEnd", fillColorEnd);
        setInt(shader, "FillGradientDirection", fillGradientDirection == null ? UiGradientDirection.HORIZONTAL.shaderId() : fillGradientDirection.shaderId());
        setVec4(shader, "BorderColor", borderColor);
        // Border thickness is scaled like the size, so 2 units at scale 1.5 give 3 pixels.
        setFloat(shader, "BorderThickness", toPixelSize(borderThickness, context.uiScale()));
        setInt(shader, "ShapeType", shapeType.shaderId());
        // An override is in UI units like the size, so it is scaled too; a negative one means none.
        float pixelRadiusOverride = cornerRadiusOverride < 0.0f ? cornerRadiusOverride : toPixelSize(cornerRadiusOverride, context.uiScale());
        // With override -1 and style "rounded" on a 75 by 30 pixel shape, roundness is max(4, 30 *
        // 0.18) = 5.4.
        setFloat(shader, "Roundness", roundnessFor(cornerStyle, pixelWidth, pixelHeight, pixelRadiusOverride));
        // Corner radii come from the style only, never from the override, so an override changes
        // Roundness but leaves CornerRadii as the style sets them.
        float[] cornerRadii = cornerRadiiFor(cornerStyle, pixelWidth, pixelHeight);
        setVec4(shader, "CornerRadii", cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3]);
    }

    /**
     * Enables blending with the default function and disables the depth test, and does not restore
     * either, so later draws inherit this state.
     */
    private void drawQuad(UiRenderContext context, ShaderInstance shader, float x, float y, float width, float height, ResourceLocation texture) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        // A null texture keeps whatever is already bound in slot 0; the shape paths pass null.
        if (texture != null) {
            RenderSystem.setShaderTexture(0, texture);
        }

        Tesselator tesselator = Tesselator.getInstance();
        // UVs run 0..1 across the quad. Vertices go top-left, bottom-left, bottom-right,
        // top-right. drawWithShader sets ModelViewMat to the global matrix, so the vertices are
        // placed by the pose themselves.
        Matrix4f pose = context.graphics().pose().last().pose();
        BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        float z = context.zOffset();
        buffer.addVertex(pose, x, y, z).setUv(0.0f, 0.0f);
        buffer.addVertex(pose, x, y + height, z).setUv(0.0f, 1.0f);
        buffer.addVertex(pose, x + width, y + height, z).setUv(1.0f, 1.0f);
        buffer.addVertex(pose, x + width, y, z).setUv(1.0f, 0.0f);
        MeshData mesh = buffer.buildOrThrow();
        BufferUploader.drawWithShader(mesh);
    }

    /**
     * Unpacks a color packed as 0xAARRGGBB into 0..1 floats and passes them in r, g, b, a order,
     * so 0x80FF0000 gives (1, 0, 0, about 0.502).
     */
    private void setVec4(ShaderInstance shader, String uniformName, int argb) {
        if (shader.getUniform(uniformName) == null) {
            return;
        }

        float a = ((argb >>> 24) & 0xFF) / 255.0f;
        float r = ((argb >>> 16) & 0xFF) / 255.0f;
        float g = ((argb >>> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        shader.getUniform(uniformName).set(r, g, b, a);
    }

    /**
     * Like the other setters, it writes nothing when the shader does not declare the uniform, so a
     * shader may omit any of them.
     */
    private void setVec4(ShaderInstance shader, String uniformName, float x, float y, float z, float w) {
        if (shader.getUniform(uniformName) != null) {
            shader.getUniform(uniformName).set(x, y, z, w);
        }
    }

    private void setVec2(ShaderInstance shader, String uniformName, float x, float y) {
        if (shader.getUniform(uniformName) != null) {
            shader.getUniform(uniformName).set(x, y);
        }
    }

    private void setFloat(ShaderInstance shader, String uniformName, float value) {
        if (shader.getUniform(uniformName) != null) {
            shader.getUniform(uniformName).set(value);
        }
    }

    private void setInt(ShaderInstance shader, String uniformName, int value) {
        if (shader.getUniform(uniformName) != null) {
            shader.getUniform(uniformName).set(value);
        }
    }

    /**
     * The radius is in pixels. Only "rounded", "soft" and "pill" get a radius once trimmed and
     * lowercased: 18% of the shorter side, but at least 4. A 20 by 10 shape therefore gets max(4,
     * 1.8) = 4. Null and every other style, including side styles like "top", give 0.
     */
    private float roundnessFor(String cornerStyle, float width, float height, float cornerRadiusOverride) {
        // An override of zero or more is returned as is; callers pass it in pixels, like width and
        // height.
        if (cornerRadiusOverride >= 0.0f) {
            return cornerRadiusOverride;
        }

        String normalized = cornerStyle == null ? "" : cornerStyle.trim().toLowerCase();
        if ("rounded".equals(normalized) || "soft".equals(normalized) || "pill".equals(normalized)) {
            return Math.max(4.0f, Math.min(width, height) * 0.18f);
        }

        return 0.0f;
    }

    // Radii ordered top-left, top-right, bottom-right, bottom-left.
    private float[] cornerRadiiFor(String cornerStyle, float width, float height) {
        String normalized = cornerStyle == null ? "" : cornerStyle.trim().toLowerCase();
        // A single radius is computed as if the style were "rounded", so every rounded corner uses
        // the same rule of 18% of the shorter side with a floor of 4 pixels.
        float radius = roundnessFor("rounded", width, height, -1.0f);

        // The style "top" on a 100 by 40 pixel shape gives a radius of 7.2 and returns {7.2, 7.2,
        // 0, 0}. An unknown or null style gives all zeros.
        return switch (normalized) {
            case "rounded-top", "top-rounded", "top" -> new float[] { radius, radius, 0.0f, 0.0f };
            case "rounded-bottom", "bottom-rounded", "bottom" -> new float[] { 0.0f, 0.0f, radius, radius };
            case "rounded-left", "left-rounded", "left" -> new float[] { radius, 0.0f, 0.0f, radius };
            case "rounded-right", "right-rounded", "right" -> new float[] { 0.0f, radius, radius, 0.0f };
            case "rounded", "soft", "pill" -> new float[] { radius, radius, radius, radius };
            default -> new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
        };
    }

    /**
     * Negative results clamp to 0, and the scale is floored at 0.0001 so that a zero or negative
     * scale shrinks sizes instead of zeroing or flipping them. For example, 10 units at scale 2
     * give 20 pixels, and at scale 0 they give 0.001.
     */
    private float toPixelSize(float uiUnits, float uiScale) {
        return Math.max(0.0f, uiUnits * Math.max(uiScale, 0.0001f));
    }
}
