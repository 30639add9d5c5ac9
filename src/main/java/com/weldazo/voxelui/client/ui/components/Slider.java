/*
 * Implements a horizontal slider that keeps a double value inside a fixed [minValue, maxValue]
 * range. In discrete mode the value is also snapped to step multiples counted from minValue. Every
 * path that changes the value goes through clampAndSnap, but only user input through
 * setValueInternal fires onChange; the value setter stays silent. Layout is shared by three
 * methods that must agree. measure reserves the text rows, and render draws the texts with a
 * cursor that starts 4 px in. trackY repeats that cursor walk, so contributeRender places the
 * track, fill and knob between the texts. Mouse click and release set and clear the dragging flag,
 * which also gates arrow-key handling.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.text.UiTextCommand;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

/**
 * Horizontal slider with continuous or stepped values.
 *
 * <h3>Stepped mode</h3>
 * <pre>{@code
 * slider.discrete(true).step(1).value(5);
 * }</pre>
 * <p>When {@code discrete(true)}, values are snapped to the nearest {@code step} multiple above the minimum.
 * The scroll wheel, and the arrow keys while dragging, move by one {@code step}.
 */
@ApiStatus(ApiStability.BETA)
public class Slider extends UINode implements StyleInspectable, UiRenderContributor {
    /**
     * Track thickness in pixels; the knob is drawn 4 px taller and 2 px higher, so it overhangs
     * the track by 2 px above and below.
     */
    private static final int TRACK_HEIGHT = 6;
    /**
     * The knob travels over trackWidth minus this width, so at the maximum its right edge meets
     * the end of the track.
     */
    private static final int KNOB_WIDTH = 8;

    /** Where the numeric value is shown relative to the track. */
    public enum ValueDisplay { NONE, ABOVE, SIDE }

    /**
     * Fixed at construction; the constructor guarantees minValue <= maxValue, and equal bounds are
     * allowed.
     */
    private final double minValue;
    private final double maxValue;
    /**
     * Kept inside the range at all times, and on a step multiple from minValue while discrete is
     * on.
     */
    private double value;
    /**
     * Used for scroll and arrow-key moves in both modes, but for snapping only in discrete mode;
     * it also picks the number format, with integers when it is 1 or more.
     */
    private double step = 1.0;
    private String label;
    /**
     * Starts as a no-op so setValueInternal can call it without a null check.
     */
    private Consumer<Double> onChange = ignored -> {};
    /**
     * Set by a left click on the slider and cleared by a left release or stopDragging; while it is
     * set, drags and arrow keys change the value.
     */
    private boolean dragging;
    private boolean discrete = false;
    private ValueDisplay valueDisplay = ValueDisplay.ABOVE;
    private int backgroundColor = Theme.surfaceColor();
    private int borderColor = Theme.borderColor();
    private int trackColor = Theme.progressBackgroundColor();
    private int fillColor = Theme.accentColor();
    private int knobColor = Theme.borderBrightColor();
    private int textColor = Theme.textPrimaryColor();
    /**
     * -1, or any value of 0 or less, means the slider fills the available width.
     */
    private int fixedWidth = -1;

    public Slider(double minValue, double maxValue, double value) {
        if (maxValue < minValue) {
            throw new IllegalArgumentException("maxValue must be >= minValue");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
        // discrete still holds its default false here, so the start value is only clamped until
        // discrete is turned on.
        this.value = clampAndSnap(value);
    }

    public Slider width(int width) { this.fixedWidth = width; invalidateMeasure(); return this; }
    /**
     * A zero or negative step becomes 1, and the current value is snapped again so it stays on the
     * new grid.
     */
    public Slider step(double step) { this.step = step <= 0 ? 1.0 : step; this.value = clampAndSnap(value); invalidateRender(); return this; }
    /**
     * Turning discrete on snaps the current value at once, e.g. 3.7 with step 1 becomes 4.0.
     */
    public Slider discrete(boolean discrete) { this.discrete = discrete; this.value = clampAndSnap(value); invalidateRender(); return this; }
    /**
     * Null falls back to ABOVE; measure is invalidated because the mode changes how many text rows
     * sit above the track.
     */
    public Slider valueDisplay(ValueDisplay valueDisplay) { this.valueDisplay = valueDisplay == null ? ValueDisplay.ABOVE : valueDisplay; invalidateMeasure(); return this; }
    public Slider label(String label) { this.label = label; invalidateMeasure(); return this; }
    public Slider onChange(Consumer<Double> onChange) { this.onChange = Objects.requireNonNull(onChange, "onChange"); return this; }
    public Slider colors(int trackColor, int fillColor, int knobColor, int textColor) {
        this.trackColor = trackColor; this.fillColor = fillColor; this.knobColor = knobColor; this.textColor = textColor; invalidateRender(); return this;
    }

    public Slider backgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; invalidateRender(); return this; }
    @Override public Slider borderColor(int borderColor) { this.borderColor = borderColor; invalidateRender(); return this; }

    /**
     * Clamps and snaps like user input, but does not call onChange.
     */
    public Slider value(double value) { this.value = clampAndSnap(value); invalidateRender(); return this; }

    public double getMinValue() { return minValue; }
    public double getMaxValue() { return maxValue; }
    public double getValue() { return value; }
    public double getStep() { return step; }
    public String getLabel() { return label; }
    public boolean isDiscrete() { return discrete; }
    public ValueDisplay getValueDisplay() { return valueDisplay; }
    public int getTrackColor() { return trackColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getBorderColor() { return borderColor; }
    public int getFillColor() { return fillColor; }
    public int getKnobColor() { return knobColor; }
    public int getTextColor() { return textColor; }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("backgroundColor", "surface", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "border", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("trackColor", "progress-bg", trackColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("fillColor", "accent", fillColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("knobColor", "border-bright", knobColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("textColor", "text-primary", textColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("step", Double.toString(step), step, StyleType.NUMBER, StyleOrigin.component()),
                new StyleValue("discrete", Boolean.toString(discrete), discrete, StyleType.FLAG, StyleOrigin.component()),
                new StyleValue("valueDisplay", valueDisplay.name(), valueDisplay, StyleType.ENUM, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // A fixed width wins; otherwise the slider takes the width left after margins, but never
        // less than 140 px.
        int contentWidth = fixedWidth > 0 ? fixedWidth : Math.max(140, availableWidth - marginLeft - marginRight);
        measuredWidth = contentWidth;
        int topRows = topTextRows();
        // Adds paddings, KNOB_WIDTH, each top text row with a 4 px gap, the track, a 4 px gap and
        // the min/max row; e.g. with line height 9 and only the ABOVE row, 8 + 13 + 6 + 4 + 9 = 40
        // plus padding.
        measuredHeight = paddingTop + paddingBottom
                + KNOB_WIDTH
                + topRows * lineHeight() + topRows * 4
                + TRACK_HEIGHT + 4 + lineHeight();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        int contentWidth = Math.max(1, width - paddingLeft - paddingRight);
        // All shapes are handed to the render service before any text is drawn.
        contributeRender(UiRenderService.getInstance());

        // This 4 px inset and start offset must match trackX in contributeRender and the start of
        // trackY, or the texts drift away from the track.
        drawX += 4;
        int cursorY = drawY + 4;

        String titleText = label != null && !label.isBlank()
                ? label
                : "";
        String minText = formatValue(minValue);
        String maxText = formatValue(maxValue);
        String currentValueText = formatValue(value);

        if (hasHeaderRow()) {
            if (!titleText.isBlank()) {
                drawText(graphics, titleText, drawX, cursorY, textStyle());
            }
            if (valueDisplay == ValueDisplay.SIDE) {
                // Right-aligned to the track end, since contentWidth - 8 equals the track width;
                // the offset is clamped to 0, so text wider than the track starts at the left
                // edge.
                int sideValueX = drawX + Math.max(0, contentWidth - 8 - textWidth(currentValueText));
                drawText(graphics, currentValueText, sideValueX, cursorY, textStyle());
            }
            cursorY += lineHeight() + 4;
        }
        if (valueDisplay == ValueDisplay.ABOVE) {
            // Centered over the track: with a 132 px track and 20 px of text, the value starts at
            // drawX + 56.
            int valueX = drawX + Math.max(0, (Math.max(1, contentWidth - 8) - textWidth(currentValueText)) / 2);
            drawText(graphics, currentValueText, valueX, cursorY, textStyle());
            cursorY += lineHeight() + 4;
        }

        int trackWidth = Math.max(1, contentWidth - 8);
        // Min and max labels sit one track height plus 4 px below the top of the track, with min
        // at the left and max right-aligned to the track end.
        int labelsY = cursorY + TRACK_HEIGHT + 4;
        drawText(graphics, minText, drawX, labelsY, textStyle());
        drawText(graphics, maxText, drawX + Math.max(0, trackWidth - textWidth(maxText)), labelsY, textStyle());
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        int contentWidth = Math.max(1, width - paddingLeft - paddingRight);
        int contentHeight = Math.max(1, height - paddingTop - paddingBottom);
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                drawX,
                drawY,
                contentWidth,
                contentHeight,
                backgroundColor,
                borderColor,
                1,
                "rounded"
        ));

        int trackX = drawX + 4;
        int trackWidth = Math.max(1, contentWidth - 8);
        // Uses the same cursor walk as render through trackY, so the track lands just below any
        // header and ABOVE rows.
        int trackY = trackY(drawY);
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                UiShapeType.ROUNDED_RECTANGLE,
                trackX,
                trackY,
                trackWidth,
                TRACK_HEIGHT,
                resolveRenderBorderColor(trackColor),
                0,
                0,
                "rounded"
        ));

        // Rounded rather than truncated, e.g. a 132 px track at 0.5 fills 66 px; a zero-width fill
        // is not submitted.
        int fillWidth = (int) Math.round(trackWidth * normalizedValue());
        if (fillWidth > 0) {
            renderService.render(createStyledShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    UiShapeType.ROUNDED_RECTANGLE,
                    trackX,
                    trackY,
                    fillWidth,
                    TRACK_HEIGHT,
                    resolveRenderAccentColor(fillColor),
                    0,
                    0,
                    "rounded"
            ));
        }

        // E.g. trackWidth 132 at 0.5 puts the knob 62 px from the track start, centered at 66
        // where the fill ends.
        int knobX = knobX(trackX, trackWidth);
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                UiShapeType.ROUNDED_RECTANGLE,
                knobX,
                trackY - 2,
                KNOB_WIDTH,
                TRACK_HEIGHT + 4,
                resolveRenderBorderColor(knobColor),
                0,
                0,
                "rounded"
        ));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Only the left button on a hovered slider starts a drag, and the value jumps to the
        // clicked position at once.
        if (button != 0 || !isHovered(mouseX, mouseY)) return false;
        dragging = true;
        updateFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        if (!isHovered((int) mouseX, (int) mouseY) || delta == 0) return false;
        // Moves one step per event whatever the size of delta, and outside discrete mode the step
        // is applied without snapping; e.g. 5 with step 1 scrolled up gives 6, while at maxValue
        // the clamp keeps the value and onChange does not fire.
        setValueInternal(value + Math.signum(delta) * step);
        return true;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Has no hover check, so once a drag has started it follows the pointer even outside the
        // slider; updateFromMouse clamps the result to the range.
        if (!dragging || button != 0) return false;
        updateFromMouse((int) mouseX);
        return true;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        if (!dragging || button != 0) return false;
        dragging = false;
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow keys are handled only during a drag; other keys, and any key pressed outside a
        // drag, are not consumed.
        if (!dragging) return false;
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            setValueInternal(value - step);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            setValueInternal(value + step);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        // Never consumes typed characters.
        return false;
    }

    /**
     * Clears the drag state without a release event; after that, drag events and arrow keys are no
     * longer consumed by this slider.
     */
    public void stopDragging() {
        dragging = false;
    }

    private void updateFromMouse(int mouseX) {
        // Must match trackX and trackWidth in contributeRender so the clicked pixel maps to the
        // knob position; e.g. a 100 px track, range 0..10 and pointer 37 px in give 0.37 and 3.7,
        // snapped to 4 in discrete mode with step 1.
        int trackX = x + paddingLeft + 4;
        int trackWidth = Math.max(1, width - paddingLeft - paddingRight - 8);
        double normalized = (double) (mouseX - trackX) / trackWidth;
        setValueInternal(minValue + clamp(normalized, 0, 1) * (maxValue - minValue));
    }

    private void setValueInternal(double nextValue) {
        double snapped = clampAndSnap(nextValue);
        // onChange and render invalidation fire only when the snapped value differs, so in
        // discrete mode a drag that snaps to the same value stays silent.
        if (Double.compare(snapped, value) != 0) {
            value = snapped;
            invalidateRender();
            onChange.accept(value);
        } else {
            value = snapped;
        }
    }

    /** Clamp to range and snap to nearest step when discrete mode is active. */
    private double clampAndSnap(double rawValue) {
        double clamped = clamp(rawValue, minValue, maxValue);
        // Outside discrete mode the value is only clamped, so any double in range is kept.
        if (!discrete || step <= 0) return clamped;
        // Snaps relative to minValue, not zero: min 0.5, step 1 and raw 2.2 give 0.5 + round(1.7)
        // * 1 = 2.5.
        double snapped = minValue + Math.round((clamped - minValue) / step) * step;
        // Rounding can pass maxValue when the range is not a step multiple: min 0, max 10, step 4
        // and raw 10 give round(2.5) * 4 = 12, which is clamped back to 10.
        return clamp(snapped, minValue, maxValue);
    }

    private double normalizedValue() {
        // Equal bounds would divide by zero, so the slider then shows no fill and the knob at the
        // start.
        if (maxValue == minValue) return 0;
        return (value - minValue) / (maxValue - minValue);
    }

    private int knobX(int trackX, int trackWidth) {
        return trackX + (int) Math.round((trackWidth - KNOB_WIDTH) * normalizedValue());
    }

    private int trackY(int contentY) {
        // Repeats the cursor steps of render: a 4 px start, then one line plus 4 px for each top
        // row present.
        int cursorY = contentY + 4;
        if (hasHeaderRow()) {
            cursorY += lineHeight() + 4;
        }
        if (valueDisplay == ValueDisplay.ABOVE) {
            cursorY += lineHeight() + 4;
        }
        return cursorY;
    }

    private String formatValue(double rawValue) {
        // Steps of 1 or more show rounded integers, e.g. 3.6 as "4"; smaller steps show two
        // decimals with Locale.ROOT, so the separator is a dot in every default locale.
        return step >= 1
                ? Integer.toString((int) Math.round(rawValue))
                : String.format(Locale.ROOT, "%.2f", rawValue);
    }

    private String displayText() {
        String formattedValue = formatValue(value);
        // Joins label and value as "Label: 4", or gives the value alone when the label is null or
        // blank.
        return label != null && !label.isBlank() ? label + ": " + formattedValue : formattedValue;
    }

    public int getFixedWidth() { return fixedWidth; }

    private boolean hasHeaderRow() {
        // The header row exists when there is a non-blank title, or when SIDE mode puts the value
        // beside it.
        return (label != null && !label.isBlank()) || valueDisplay == ValueDisplay.SIDE;
    }

    private int topTextRows() {
        // Gives 0 to 2 rows: NONE with no label has none, while ABOVE with a label has two.
        int rows = hasHeaderRow() ? 1 : 0;
        if (valueDisplay == ValueDisplay.ABOVE) rows += 1;
        return rows;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    private static void drawText(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
        // Prefers the queued text service, and draws the text immediately with the current
        // renderer only when submit returns false.
        if (UiTextRenderService.getInstance().submit(new UiTextCommand(text, x, y, style))) {
            return;
        }
        textRenderer().draw(graphics, text, x, y, style);
    }

    private static UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }

    private UiTextStyle textStyle() {
        return new UiTextStyle(textColor, false, 1.0f);
    }

    private int textWidth(String text) {
        return textRenderer().width(text, textStyle());
    }

    private int lineHeight() {
        return textRenderer().lineHeight(textStyle());
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // Falls back to BASE when the render service has no current context.
        return renderService.currentContext() == null ? UiRenderLayer.BASE : renderService.currentContext().layer();
    }
}
