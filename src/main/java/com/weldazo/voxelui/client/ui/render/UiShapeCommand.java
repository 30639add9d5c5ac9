/*
 * Holds one shape draw as an immutable value that the shader pipeline reads. The three shorter
 * constructors delegate to the full one. When not given, they fill in a solid fill with the one
 * color at both gradient ends, a horizontal direction, and a corner radius override of -1.
 */
package com.weldazo.voxelui.client.ui.render;

public final class UiShapeCommand implements UiRenderCommand {
    private final UiRenderPrimitive primitive;
    private final UiRenderLayer layer;
    private final String shaderVariant;
    private final UiShapeType shapeType;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final UiFillMode fillMode;
    private final int fillColorStart;
    private final int fillColorEnd;
    private final UiGradientDirection fillGradientDirection;
    private final int borderColor;
    private final float borderThickness;
    private final String cornerStyle;
    private final float cornerRadiusOverride;

    /**
     * Solid fill with no override. The single fill color becomes both gradient ends, so the
     * pipeline binds the same start and end color.
     */
    public UiShapeCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        UiShapeType shapeType,
        float x,
        float y,
        float width,
        float height,
        int fillColor,
        int borderColor,
        float borderThickness,
        String cornerStyle
    ) {
        this(primitive, layer, shaderVariant, shapeType, x, y, width, height, UiFillMode.SOLID, fillColor, fillColor, UiGradientDirection.HORIZONTAL, borderColor, borderThickness, cornerStyle, -1.0f);
    }

    /**
     * Solid fill with an explicit override in UI units; the pipeline scales the override to pixels
     * before using it.
     */
    public UiShapeCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        UiShapeType shapeType,
        float x,
        float y,
        float width,
        float height,
        int fillColor,
        int borderColor,
        float borderThickness,
        String cornerStyle,
        float cornerRadiusOverride
    ) {
        this(primitive, layer, shaderVariant, shapeType, x, y, width, height, UiFillMode.SOLID, fillColor, fillColor, UiGradientDirection.HORIZONTAL, borderColor, borderThickness, cornerStyle, cornerRadiusOverride);
    }

    /**
     * Gradient form with no override, so roundness follows the corner style.
     */
    public UiShapeCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        UiShapeType shapeType,
        float x,
        float y,
        float width,
        float height,
        UiFillMode fillMode,
        int fillColorStart,
        int fillColorEnd,
        UiGradientDirection fillGradientDirection,
        int borderColor,
        float borderThickness,
        String cornerStyle
    ) {
        this(primitive, layer, shaderVariant, shapeType, x, y, width, height, fillMode, fillColorStart, fillColorEnd, fillGradientDirection, borderColor, borderThickness, cornerStyle, -1.0f);
    }

    /**
     * Stores every value as given, except that a null fill mode or gradient direction is replaced.
     * Nothing is clamped, so a negative size reaches the pipeline, which turns it into 0 pixels.
     */
    public UiShapeCommand(
        UiRenderPrimitive primitive,
        UiRenderLayer layer,
        String shaderVariant,
        UiShapeType shapeType,
        float x,
        float y,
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
        this.primitive = primitive;
        this.layer = layer;
        this.shaderVariant = shaderVariant;
        this.shapeType = shapeType;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fillMode = fillMode == null ? UiFillMode.SOLID : fillMode;
        this.fillColorStart = fillColorStart;
        this.fillColorEnd = fillColorEnd;
        this.fillGradientDirection = fillGradientDirection == null ? UiGradientDirection.HORIZONTAL : fillGradientDirection;
        this.borderColor = borderColor;
        this.borderThickness = borderThickness;
        this.cornerStyle = cornerStyle;
        this.cornerRadiusOverride = cornerRadiusOverride;
    }

    @Override
    public UiRenderPrimitive primitive() {
        return primitive;
    }

    @Override
    public UiRenderLayer layer() {
        return layer;
    }

    @Override
    public String shaderVariant() {
        return shaderVariant;
    }

    public UiShapeType shapeType() {
        return shapeType;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public UiFillMode fillMode() {
        return fillMode;
    }

    public int fillColorStart() {
        return fillColorStart;
    }

    public int fillColorEnd() {
        return fillColorEnd;
    }

    public UiGradientDirection fillGradientDirection() {
        return fillGradientDirection;
    }

    /**
     * Returns the start color only; for a gradient, fillColorEnd holds the other end.
     */
    public int fillColor() {
        return fillColorStart;
    }

    public int borderColor() {
        return borderColor;
    }

    public float borderThickness() {
        return borderThickness;
    }

    public String cornerStyle() {
        return cornerStyle;
    }

    /**
     * A negative value means no override, and the pipeline then derives roundness from
     * cornerStyle. A value of zero or more is scaled to pixels and used as Roundness directly.
     */
    public float cornerRadiusOverride() {
        return cornerRadiusOverride;
    }
}
