/*
 * Draws a horizontal progress bar whose fill width is the ratio of a current value to a maximum.
 * Both values are read through IntSupplier fields, so the same node can show fixed numbers or
 * values polled each frame. Every setter stores a field and then invalidates render, or
 * invalidates measure when the node's height can change. measure adds rows for an optional label
 * above the bar and an optional "current / max" text below it. render draws those texts and hands
 * the two bar shapes to contributeRender, which applies the same label offset so text and shapes
 * line up. The max supplier is always wrapped to return at least 1, which keeps the fill ratio
 * finite.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiFillMode;
import com.weldazo.voxelui.client.ui.render.UiGradientDirection;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.List;
import java.util.Objects;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Progress bar with configurable fill color.
 *
 * <h3>Two usage modes:</h3>
 * <ul>
 *   <li><b>Snapshot</b> — {@code values(current, max)} keeps the values given at call time.</li>
 *   <li><b>Live</b> — {@code values(IntSupplier, IntSupplier)} reads the suppliers on each access, with a minimum max of 1.</li>
 * </ul>
 */
@ApiStatus(ApiStability.BETA)
public class ProgressBar extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Read on every getCurrent call, so render and contributeRender both poll it each frame; it is
     * not clamped here, and negative or larger-than-max values are handled when the fill width is
     * computed.
     */
    private IntSupplier currentSupplier;
    /**
     * Always returns at least 1, because each assignment goes through wrapMaxSupplier or Math.max,
     * so the division in contributeRender never divides by zero.
     */
    private IntSupplier maxSupplier;
    private int fillColor;
    private int bgColor;
    /**
     * Bar thickness in pixels; the height setter stores it already passed through UiScale.scale,
     * while the constructor stores the theme default as is.
     */
    private int barHeight;
    private boolean showText;
    /**
     * Null means no label row; label(String) with null also gives no row, since the supplier then
     * returns null and measure and render test getLabel for null.
     */
    private Supplier<String> labelSupplier;
    /**
     * Appended directly after the max in the progress text, e.g. "30 / 100 XP"; an empty suffix
     * shows only the numbers.
     */
    private String suffix = " XP";

    /**
     * Creates a progress bar with a fixed current and max value.
     *
     * @param current initial current value
     * @param max maximum value used as the upper bound
     * @param fillColor fill color
     */
    public ProgressBar(int current, int max, int fillColor) {
        // The lambdas capture the arguments, so this bar keeps fixed values; the max still passes
        // through wrapMaxSupplier in the delegated constructor, so a max of 0 reads as 1.
        this(() -> current, () -> max, fillColor);
    }

    /**
     * Creates a progress bar backed by suppliers.
     *
     * @param currentSupplier supplier for the current value
     * @param maxSupplier supplier for the maximum value
     * @param fillColor fill color
     */
    public ProgressBar(IntSupplier currentSupplier, IntSupplier maxSupplier, int fillColor) {
        this.currentSupplier = Objects.requireNonNull(currentSupplier, "currentSupplier");
        this.maxSupplier = wrapMaxSupplier(maxSupplier);
        this.fillColor = fillColor;
        this.bgColor = Theme.progressBackgroundColor();
        this.barHeight = Theme.progressBarHeight();
        this.showText = false;
    }

    /**
     * Snapshot values: keeps the given current/max. Max is clamped at a minimum of 1.
     */
    public ProgressBar values(int current, int max) {
        this.currentSupplier = () -> current;
        // Clamped at read time, so values(30, 0) shows "30 / 1" and a full bar.
        this.maxSupplier = () -> Math.max(max, 1);
        invalidateRender();
        return this;
    }

    /** Live values supplied by methods, e.g. {@code .values(this::getCurrentXp, this::getMaxXp)}. Max is clamped at a minimum of 1. */
    public ProgressBar values(IntSupplier currentSupplier, IntSupplier maxSupplier) {
        this.currentSupplier = Objects.requireNonNull(currentSupplier, "currentSupplier");
        this.maxSupplier = wrapMaxSupplier(maxSupplier);
        invalidateRender();
        return this;
    }

    @Override
    public ProgressBar fillColor(int color) {
        this.fillColor = color;
        invalidateRender();
        return this;
    }

    public ProgressBar bgColor(int color) {
        this.bgColor = color;
        invalidateRender();
        return this;
    }

    public ProgressBar height(int h) {
        // Invalidates measure rather than render because barHeight feeds measuredHeight, and a
        // render-only invalidation would leave the layout at the old height.
        this.barHeight = UiScale.scale(h);
        invalidateMeasure();
        return this;
    }

    @Override
    public ProgressBar cornerStyle(String cornerStyle) {
        return super.cornerStyle(cornerStyle);
    }

    public ProgressBar showText(boolean show) {
        this.showText = show;
        // Measure is invalidated because the text row adds a line plus a gap to the measured
        // height.
        invalidateMeasure();
        return this;
    }

    public ProgressBar label(String label) {
        this.labelSupplier = constantLabelSupplier(label);
        invalidateMeasure();
        return this;
    }

    /** Label supplied at render time. */
    public ProgressBar label(Supplier<String> labelSupplier) {
        this.labelSupplier = Objects.requireNonNull(labelSupplier, "labelSupplier");
        invalidateMeasure();
        return this;
    }

    public ProgressBar suffix(String suffix) {
        this.suffix = suffix;
        invalidateRender();
        return this;
    }

    public int getCurrent() {
        return currentSupplier.getAsInt();
    }

    public int getMax() {
        return maxSupplier.getAsInt();
    }

    public int getFillColor() { return fillColor; }
    public int getBackgroundColor() { return bgColor; }
    public int getBarHeight() { return barHeight; }
    public boolean isShowText() { return showText; }
    /**
     * Calls the supplier on every call, so a live label can change between measure and render.
     */
    public String getLabel() { return labelSupplier == null ? null : labelSupplier.get(); }
    public String getSuffix() { return suffix; }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Reports the current field values next to the theme token names they default from;
        // barHeight and showText use their own value as the token text.
        return List.of(
                new StyleValue("fillColor", "accent", fillColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("bgColor", "progress-bg", bgColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("barHeight", Integer.toString(barHeight), barHeight, StyleType.SIZE, StyleOrigin.component()),
                new StyleValue("showText", Boolean.toString(showText), showText, StyleType.FLAG, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Takes all available width minus margins; horizontal padding is not subtracted here but
        // is taken off the bar width when drawing.
        measuredWidth = availableWidth - marginLeft - marginRight;
        int totalH = barHeight + paddingTop + paddingBottom;
        if (getLabel() != null) totalH += baseLineHeight() + Theme.gapSm();
        if (showText) totalH += progressLineHeight() + Theme.gapSm();
        measuredHeight = totalH;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;

        String label = getLabel();
        int cur = getCurrent();
        // Current and max are read once here for the text; contributeRender calls the suppliers
        // again for the fill.
        int max = getMax();

        if (label != null) {
            textRenderer().draw(graphics, label, drawX, drawY, labelTextStyle());
            // Shifts the bar down by the label row; contributeRender repeats the same shift, so
            // the two offsets must change together.
            drawY += baseLineHeight() + Theme.gapSm();
        }

        int barW = width - paddingLeft - paddingRight;

        // Bar shapes are submitted to the shared render service after the label is drawn and
        // before the progress text.
        contributeRender(UiRenderService.getInstance());

        if (showText) {
            String txt = cur + " / " + max + suffix;
            int txtW = textRenderer().width(txt, progressTextStyle());
            // Right-aligns the text to the bar's right edge and places it one gap below the bar.
            textRenderer().draw(graphics, txt, drawX + barW - txtW, drawY + barHeight + Theme.gapSm(), progressTextStyle());
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;

        String label = getLabel();
        if (label != null) {
            drawY += baseLineHeight() + Theme.gapSm();
        }

        // Clamped to 0 so a node narrower than its horizontal padding draws an empty bar instead
        // of a negative width.
        int barW = Math.max(0, width - paddingLeft - paddingRight);
        int cur = getCurrent();
        int max = getMax();
        // max is at least 1, so the division is defined; the ratio is clamped to 0..1, e.g. cur 30
        // of max 100 gives 0.3, cur 150 gives 1 and cur -5 gives 0.
        float pct = Math.max(0f, Math.min(1f, (float) cur / max));
        // With barW 200 and pct 0.3 the fill is 60 px; the cast truncates, so 0.999 of 200 gives
        // 199, not 200.
        int fillW = Math.max(0, Math.min(barW, (int) (barW * pct)));

        String corner = resolveCornerStyle("rounded");
        UiShapeType shapeType = UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE);
        int strokeColor = resolveRenderBorderColor(Theme.progressBorderColor());
        int strokeThickness = resolveRenderBorderThickness(1);

        // The background goes first and spans the whole bar with the border stroke; the fill
        // follows on the same layer and corner style, so it sits over the left part of the track.
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                UiRenderLayer.BASE,
                resolveShaderVariant("default"),
                shapeType,
                drawX,
                drawY,
                barW,
                barHeight,
                bgColor,
                strokeColor,
                strokeThickness,
                corner
        ));

        // A zero-width fill is skipped, so an empty bar shows only the background.
        if (fillW > 0) {
            // In solid mode the end color equals the start color, so no gradient appears;
            // otherwise the end color is resolved with the start color as its fallback. The fill
            // has no stroke.
            renderService.render(new UiShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                    UiRenderLayer.BASE,
                    resolveShaderVariant("default"),
                    shapeType,
                    drawX,
                    drawY,
                    fillW,
                    barHeight,
                    resolveFillMode(UiFillMode.SOLID),
                    resolveFillStartColor(fillColor),
                    resolveFillMode(UiFillMode.SOLID) == UiFillMode.SOLID
                            ? resolveFillStartColor(fillColor)
                            : resolveFillEndColor(resolveFillStartColor(fillColor)),
                    resolveFillGradientDirection(UiGradientDirection.HORIZONTAL),
                    0,
                    0f,
                    corner
            ));
        }
    }

    /**
     * Wraps the supplier instead of checking it once, so a live supplier that later returns 0 or a
     * negative number still reads as 1; a null supplier fails at once with a NullPointerException
     * naming maxSupplier.
     */
    private static IntSupplier wrapMaxSupplier(IntSupplier maxSupplier) {
        Objects.requireNonNull(maxSupplier, "maxSupplier");
        return () -> Math.max(maxSupplier.getAsInt(), 1);
    }

    private static Supplier<String> constantLabelSupplier(String label) {
        return () -> label;
    }

    private static UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }

    private static UiTextStyle labelTextStyle() {
        return new UiTextStyle(Theme.textSecondaryColor(), true, 1.0f);
    }

    private static UiTextStyle progressTextStyle() {
        return new UiTextStyle(Theme.textMutedColor(), false, 0.8f);
    }

    /**
     * Line height of the label row, measured from a fixed white style rather than labelTextStyle;
     * measure, render and contributeRender all use it for the label offset.
     */
    private static int baseLineHeight() {
        return textRenderer().lineHeight(new UiTextStyle(0xFFFFFFFF, false, 1.0f));
    }

    /**
     * Uses progressTextStyle, so the reserved row height matches the style the progress text is
     * drawn with.
     */
    private static int progressLineHeight() {
        return textRenderer().lineHeight(progressTextStyle());
    }
}
