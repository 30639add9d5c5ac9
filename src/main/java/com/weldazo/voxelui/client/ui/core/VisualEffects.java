/*
 * Holds a node's mask shape, shadow style and shader variant as strings that are never null,
 * because the setters turn null into "". The constructor and setters are package-private, so
 * values change only through the node's fluent methods, which also mark the node render-dirty.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

@ApiStatus(ApiStability.BETA)
public final class VisualEffects {
    private String maskShape = "";
    private String shadowStyle = "";
    private String shaderVariant = "";

    VisualEffects() {
    }

    public String getMaskShape() {
        return maskShape;
    }

    public String getShadowStyle() {
        return shadowStyle;
    }

    public String getShaderVariant() {
        return shaderVariant;
    }

    void setMaskShape(String maskShape) { this.maskShape = maskShape == null ? "" : maskShape; }

    void setShadowStyle(String shadowStyle) { this.shadowStyle = shadowStyle == null ? "" : shadowStyle; }

    void setShaderVariant(String shaderVariant) { this.shaderVariant = shaderVariant == null ? "" : shaderVariant; }
}
