/*
 * Holds a UI node's per-node state: lazily created decoration and effects, an id, a parent link,
 * mount listeners, the computed style and three dirty flags (measure, layout, render). The fluent
 * setters write into the decoration or effects and mark the node render-dirty. Measure and layout
 * invalidations climb the parent chain so every ancestor is marked too. Tree-wide queries and
 * clearing go to UINodeTreeSupport, and style-aware value resolution goes to UINodeRenderSupport
 * with the raw, possibly null, decoration and effects. Every cast of this to UINode or T assumes
 * the runtime object is a UINode.
 */
package com.weldazo.voxelui.client.ui.core;

import com.weldazo.voxelui.client.ui.style.ComputedStyle;

abstract class UINodeStateBase {
    private BoxDecoration decoration;
    private VisualEffects effects;
    private String id;
    private UINode parent;
    private boolean mounted = false;
    /**
     * Listeners default to a no-op rather than null, so mount and unmount can call run() without a
     * check.
     */
    private Runnable onMount = () -> {};
    private Runnable onUnmount = () -> {};
    private ComputedStyle computedStyle;
    /**
     * The dirty flags start true, so a newly built node reports that it needs measuring, layout
     * and rendering before anything has invalidated it.
     */
    private boolean renderDirty = true;
    private boolean layoutDirty = true;
    private boolean measureDirty = true;

    /**
     * Mounting is idempotent: a second call returns early and does not run the listener again.
     * mounted is set before the listener runs, so isMounted() is already true inside it.
     */
    public final void mount() {
        if (mounted) {
            return;
        }
        mounted = true;
        renderDirty = true;
        onMount.run();
    }

    /**
     * Unmounting clears mounted before the listener runs and leaves the dirty flags as they are.
     */
    public final void unmount() {
        if (!mounted) {
            return;
        }
        mounted = false;
        onUnmount.run();
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T shape(String shape) {
        decoration().setShape(shape);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T cornerStyle(String cornerStyle) {
        decoration().setCornerStyle(cornerStyle);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T borderThickness(int borderThickness) {
        decoration().setBorderThickness(borderThickness);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T fillColor(int fillColor) {
        decoration().setFillColor(fillColor);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T fillMode(String fillMode) {
        decoration().setFillMode(fillMode);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T fillColorStart(int fillColorStart) {
        decoration().setFillColorStart(fillColorStart);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T fillColorEnd(int fillColorEnd) {
        decoration().setFillColorEnd(fillColorEnd);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T fillGradientDirection(String fillGradientDirection) {
        decoration().setFillGradientDirection(fillGradientDirection);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T borderColor(int borderColor) {
        decoration().setBorderColor(borderColor);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T accentColor(int accentColor) {
        decoration().setAccentColor(accentColor);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T maskShape(String maskShape) {
        effects().setMaskShape(maskShape);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T shadowStyle(String shadowStyle) {
        effects().setShadowStyle(shadowStyle);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T shaderVariant(String shaderVariant) {
        effects().setShaderVariant(shaderVariant);
        invalidateRender();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T onMount(Runnable listener) {
        // Replaces the whole mount chain, including anything added through appendOnMount; null
        // resets it to a no-op.
        this.onMount = listener == null ? () -> {} : listener;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T onUnmount(Runnable listener) {
        this.onUnmount = listener == null ? () -> {} : listener;
        return (T) this;
    }

    /**
     * Chains the listener after the current mount action as captured now. Two appends of A and
     * then B run the old action, then A, then B. A null listener leaves the chain unchanged.
     */
    @SuppressWarnings("unchecked")
    public <T extends UINode> T appendOnMount(Runnable listener) {
        if (listener == null) {
            return (T) this;
        }
        Runnable previous = onMount;
        this.onMount = () -> {
            previous.run();
            listener.run();
        };
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends UINode> T appendOnUnmount(Runnable listener) {
        if (listener == null) {
            return (T) this;
        }
        Runnable previous = onUnmount;
        this.onUnmount = () -> {
            previous.run();
            listener.run();
        };
        return (T) this;
    }

    public void setId(String id) {
        // A null or blank id (for example "  ") is stored as null, so such a node can never be
        // matched by findById.
        this.id = (id == null || id.isBlank()) ? null : id;
    }

    public String getId() {
        return id;
    }

    /**
     * Creates the decoration on first access. The getters below read the field directly, so asking
     * for a value does not create it, and hasDecoration() stays false until a setter or this
     * accessor runs.
     */
    public final BoxDecoration decoration() {
        if (decoration == null) {
            decoration = new BoxDecoration();
        }
        return decoration;
    }

    public final VisualEffects effects() {
        if (effects == null) {
            effects = new VisualEffects();
        }
        return effects;
    }

    public final boolean hasDecoration() { return decoration != null; }

    public final boolean hasEffects() { return effects != null; }

    public UINode findById(String targetId) {
        return UINodeTreeSupport.findById((UINode) this, id, targetId);
    }

    /**
     * Returns null when nothing matches or the match is not of the requested type, because
     * isInstance(null) is false. The type argument must not be null.
     */
    public <T extends UINode> T findById(String targetId, Class<T> type) {
        UINode found = findById(targetId);
        if (type.isInstance(found)) {
            return type.cast(found);
        }
        return null;
    }

    public void setParent(UINode parent) {
        this.parent = parent;
    }

    public UINode getParent() {
        return parent;
    }

    public void invalidateRender() {
        this.renderDirty = true;
    }

    /**
     * Marks this node layout- and render-dirty but not measure-dirty, then reports to the parent,
     * which marks itself and passes the report on. A change three levels down therefore dirties
     * every node on the path to the root.
     */
    public void invalidateLayout() {
        this.layoutDirty = true;
        this.renderDirty = true;
        if (parent != null) {
            parent.onChildLayoutInvalidated((UINode) this);
        }
    }

    /**
     * Same as invalidateLayout, but also marks measure. A measure change implies new layout and
     * render, so all three flags are set here and in every ancestor.
     */
    public void invalidateMeasure() {
        this.measureDirty = true;
        this.layoutDirty = true;
        this.renderDirty = true;
        if (parent != null) {
            parent.onChildMeasureInvalidated((UINode) this);
        }
    }

    /**
     * Hook called by a child. The base version ignores which child it was and simply passes the
     * invalidation up to its own parent.
     */
    protected void onChildLayoutInvalidated(UINode child) {
        this.layoutDirty = true;
        this.renderDirty = true;
        if (parent != null) {
            parent.onChildLayoutInvalidated((UINode) this);
        }
    }

    protected void onChildMeasureInvalidated(UINode child) {
        this.measureDirty = true;
        this.layoutDirty = true;
        this.renderDirty = true;
        if (parent != null) {
            parent.onChildMeasureInvalidated((UINode) this);
        }
    }

    public boolean isRenderDirty() {
        return renderDirty;
    }

    public boolean isLayoutDirty() {
        return layoutDirty;
    }

    public boolean isMeasureDirty() {
        return measureDirty;
    }

    /**
     * Ignores the render flag, so a tree that is only render-dirty reports false.
     */
    public boolean hasDirtyLayoutState() {
        return UINodeTreeSupport.hasDirtyLayoutState((UINode) this);
    }

    public void clearDirtyStateRecursively() {
        UINodeTreeSupport.clearDirtyStateRecursively((UINode) this);
    }

    public void clearRenderDirtyRecursively() {
        UINodeTreeSupport.clearRenderDirtyRecursively((UINode) this);
    }

    /**
     * Package-private and final so that only the tree helpers can reset the flags, once the
     * measure, layout and render work is done.
     */
    final void clearOwnDirtyState() {
        this.measureDirty = false;
        this.layoutDirty = false;
        this.renderDirty = false;
    }

    final void clearOwnRenderDirty() {
        this.renderDirty = false;
    }

    /**
     * When no decoration or effects exist, these getters return fixed fallbacks (empty strings,
     * thickness 1, a constant color, null gradient ends) rather than creating the holder.
     */
    public String getShape() { return decoration == null ? "" : decoration.getShape(); }
    public String getCornerStyle() { return decoration == null ? "" : decoration.getCornerStyle(); }
    public int getRenderBorderThickness() { return decoration == null ? 1 : decoration.getBorderThickness(); }
    public int getRenderFillColor() { return decoration == null ? 0xFFFFFFFF : decoration.getFillColor(); }
    public String getRenderFillMode() { return decoration == null ? "" : decoration.getFillMode(); }
    public Integer getRenderFillColorStart() { return decoration == null ? null : decoration.getFillColorStart(); }
    public Integer getRenderFillColorEnd() { return decoration == null ? null : decoration.getFillColorEnd(); }
    public String getRenderFillGradientDirection() { return decoration == null ? "" : decoration.getFillGradientDirection(); }
    public int getRenderBorderColor() { return decoration == null ? 0xFFFFFFFF : decoration.getBorderColor(); }
    public int getRenderAccentColor() { return decoration == null ? 0xFFFFFFFF : decoration.getAccentColor(); }
    public String getMaskShape() { return effects == null ? "" : effects.getMaskShape(); }
    public String getShadowStyle() { return effects == null ? "" : effects.getShadowStyle(); }
    public String getShaderVariant() { return effects == null ? "" : effects.getShaderVariant(); }
    public boolean isMounted() { return mounted; }
    public ComputedStyle getComputedStyle() { return computedStyle; }
    public void setComputedStyle(ComputedStyle style) { this.computedStyle = style; }
    /**
     * The tree helpers reach only the nodes returned here. Because this returns an empty list, a
     * node that does not override it is treated as a leaf for lookup, dirty checks and clearing.
     */
    public java.util.List<UINode> getLifecycleChildren() { return java.util.List.of(); }

    /**
     * The resolve methods pass the computed style, the raw decoration or effects (which may be
     * null) and the caller's fallback to UINodeRenderSupport, which decides the order of
     * precedence.
     */
    protected final String resolveShape(String fallback) {
        return UINodeRenderSupport.resolveShape(computedStyle, decoration, fallback);
    }

    protected final String resolveCornerStyle(String fallback) {
        return UINodeRenderSupport.resolveCornerStyle(computedStyle, decoration, fallback);
    }

    protected final String resolveMaskShape(String fallback) {
        return UINodeRenderSupport.resolveMaskShape(computedStyle, effects, fallback);
    }

    protected final String resolveShaderVariant(String fallback) {
        return UINodeRenderSupport.resolveShaderVariant(computedStyle, effects, fallback);
    }

    protected final com.weldazo.voxelui.client.ui.render.UiFillMode resolveFillMode(
            com.weldazo.voxelui.client.ui.render.UiFillMode fallback) {
        return UINodeRenderSupport.resolveFillMode(computedStyle, decoration, fallback);
    }

    protected final int resolveFillStartColor(int fallback) {
        return UINodeRenderSupport.resolveFillStartColor(computedStyle, decoration, fallback);
    }

    protected final int resolveFillEndColor(int fallback) {
        return UINodeRenderSupport.resolveFillEndColor(computedStyle, decoration, fallback);
    }

    protected final com.weldazo.voxelui.client.ui.render.UiGradientDirection resolveFillGradientDirection(
            com.weldazo.voxelui.client.ui.render.UiGradientDirection fallback) {
        return UINodeRenderSupport.resolveFillGradientDirection(computedStyle, decoration, fallback);
    }

    /**
     * The plain fill color resolves exactly as the gradient start color does, so a solid fill and
     * the first gradient stop share one source.
     */
    protected final int resolveRenderFillColor(int fallback) {
        return resolveFillStartColor(fallback);
    }

    protected final int resolveRenderBorderColor(int fallback) {
        return UINodeRenderSupport.resolveRenderBorderColor(computedStyle, decoration, fallback);
    }

    protected final int resolveRenderAccentColor(int fallback) {
        return UINodeRenderSupport.resolveRenderAccentColor(computedStyle, decoration, fallback);
    }

    protected final int resolveRenderBorderThickness(int fallback) {
        return UINodeRenderSupport.resolveRenderBorderThickness(computedStyle, decoration, fallback);
    }

    /**
     * Convenience overload that forwards every argument unchanged and passes -1f as the corner
     * radius.
     */
    protected final com.weldazo.voxelui.client.ui.render.UiShapeCommand createStyledShapeCommand(
            com.weldazo.voxelui.client.ui.render.UiRenderPrimitive primitive,
            com.weldazo.voxelui.client.ui.render.UiRenderLayer layer,
            com.weldazo.voxelui.client.ui.render.UiShapeType shapeType,
            float x,
            float y,
            float width,
            float height,
            int fallbackFillColor,
            int fallbackBorderColor,
            int fallbackBorderThickness,
            String fallbackCornerStyle) {
        return createStyledShapeCommand(
                primitive,
                layer,
                shapeType,
                x,
                y,
                width,
                height,
                fallbackFillColor,
                fallbackBorderColor,
                fallbackBorderThickness,
                fallbackCornerStyle,
                -1f);
    }

    protected final com.weldazo.voxelui.client.ui.render.UiShapeCommand createStyledShapeCommand(
            com.weldazo.voxelui.client.ui.render.UiRenderPrimitive primitive,
            com.weldazo.voxelui.client.ui.render.UiRenderLayer layer,
            com.weldazo.voxelui.client.ui.render.UiShapeType shapeType,
            float x,
            float y,
            float width,
            float height,
            int fallbackFillColor,
            int fallbackBorderColor,
            int fallbackBorderThickness,
            String fallbackCornerStyle,
            float cornerRadius) {
        return UINodeRenderSupport.createStyledShapeCommand(
                computedStyle,
                decoration,
                effects,
                primitive,
                layer,
                shapeType,
                x,
                y,
                width,
                height,
                fallbackFillColor,
                fallbackBorderColor,
                fallbackBorderThickness,
                fallbackCornerStyle,
                cornerRadius);
    }
}
