/*
 * Draws a keyboard key as a bordered box holding the key text, with an optional action label to
 * its right. measure sizes the node from text widths plus fixed key padding and a gap. render
 * submits the key box through contributeRender and then draws both texts at offsets that repeat
 * the same arithmetic, so measure, render and contributeRender must agree on the key width and the
 * padding constants. Text setters request a new measurement, while color changes only request a
 * repaint because colors do not affect size.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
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
import com.weldazo.voxelui.client.ui.text.UiTextCommand;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Displays a key and an associated action in a compact horizontal layout.
 */
@ApiStatus(ApiStability.BETA)
public class KeybindDisplay extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Horizontal inset of the key text inside its box, applied on both sides, so a key box is ten
     * pixels wider than its text.
     */
    private static final int KEY_PADDING_X = 5;
    /**
     * Vertical inset above and below the key text, so the box is the line height plus four.
     */
    private static final int KEY_PADDING_Y = 2;
    /**
     * Space between the key box and the label, added only when the label is not blank.
     */
    private static final int LABEL_GAP = 8;

    private String key;
    private String label;
    /**
     * These colors default from the current theme at construction, and only colors() replaces
     * them.
     */
    private int keyBackgroundColor;
    private int keyBorderColor;
    private int keyTextColor;
    private int labelColor;

    public KeybindDisplay(String key) {
        this(key, "");
    }

    public KeybindDisplay(String key, String label) {
        // Null key and label become empty strings, so width measurement and isBlank checks never
        // see null.
        this.key = key == null ? "" : key;
        this.label = label == null ? "" : label;
        this.keyBackgroundColor = Theme.surfaceHoverColor();
        this.keyBorderColor = Theme.borderBrightColor();
        this.keyTextColor = Theme.textPrimaryColor();
        this.labelColor = Theme.textPrimaryColor();
    }

    public KeybindDisplay key(String key) {
        this.key = key == null ? "" : key;
        // The key text sets the box width, so layout must be redone, not just a repaint.
        invalidateMeasure();
        return this;
    }

    public KeybindDisplay label(String label) {
        this.label = label == null ? "" : label;
        invalidateMeasure();
        return this;
    }

    public KeybindDisplay colors(int keyBackgroundColor, int keyBorderColor, int keyTextColor, int labelColor) {
        this.keyBackgroundColor = keyBackgroundColor;
        this.keyBorderColor = keyBorderColor;
        this.keyTextColor = keyTextColor;
        this.labelColor = labelColor;
        // Colors do not change size, so only a repaint is requested.
        invalidateRender();
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getKeyBackgroundColor() {
        return keyBackgroundColor;
    }

    public int getKeyBorderColor() {
        return keyBorderColor;
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    public int getLabelColor() {
        return labelColor;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Reports each property with its current value; the color entries carry the theme token
        // name the constructor draws each default from, alongside the resolved color int.
        return List.of(
                new StyleValue(
                        "key",
                        key,
                        key,
                        StyleType.TEXT,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "label",
                        label,
                        label,
                        StyleType.TEXT,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "keyBackgroundColor",
                        "surface-hover",
                        keyBackgroundColor,
                        StyleType.COLOR,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "keyBorderColor",
                        "border-bright",
                        keyBorderColor,
                        StyleType.COLOR,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "keyTextColor",
                        "text-primary",
                        keyTextColor,
                        StyleType.COLOR,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "labelColor",
                        "text-primary",
                        labelColor,
                        StyleType.COLOR,
                        StyleOrigin.component()
                )
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Example: a key measuring 6 wide and a label measuring 24 give 16 + 32 = 48 before
        // horizontal padding. availableWidth is not used, so the node never shrinks to fit.
        int keyWidth = fontWidth(key, keyTextStyle()) + (KEY_PADDING_X * 2);
        int labelWidth = label.isBlank() ? 0 : fontWidth(label, labelTextStyle()) + LABEL_GAP;
        this.measuredWidth = keyWidth + labelWidth + paddingLeft + paddingRight;
        // Height follows only the key style's line height, because the label is drawn on the same
        // row as the key text.
        this.measuredHeight = textRenderer().lineHeight(keyTextStyle()) + (KEY_PADDING_Y * 2) + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden node skips both the box and the texts.
        if (!visible) {
            return;
        }

        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        int keyWidth = fontWidth(key, keyTextStyle()) + (KEY_PADDING_X * 2);

        // The key box is submitted to the shared render service before either text is submitted or
        // drawn.
        contributeRender(UiRenderService.getInstance());

        // Both texts use the key's vertical inset, so the label lines up with the key text rather
        // than with the top of the box.
        drawText(graphics, key, drawX + KEY_PADDING_X, drawY + KEY_PADDING_Y, keyTextStyle());
        if (!label.isBlank()) {
            drawText(graphics, label, drawX + keyWidth + LABEL_GAP, drawY + KEY_PADDING_Y, labelTextStyle());
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        int keyWidth = fontWidth(key, keyTextStyle()) + (KEY_PADDING_X * 2);
        // Box height repeats the measure arithmetic without the outer padding.
        int innerHeight = textRenderer().lineHeight(keyTextStyle()) + (KEY_PADDING_Y * 2);

        // Shader variant, shape, fill, border, border thickness and corners each pass their
        // component default (rounded rectangle, one-pixel border) through a resolve call inherited
        // from UINode.
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                drawX,
                drawY,
                keyWidth,
                innerHeight,
                resolveRenderFillColor(keyBackgroundColor),
                resolveRenderBorderColor(keyBorderColor),
                resolveRenderBorderThickness(1),
                resolveCornerStyle("rounded")
        ));
    }

    private static int fontWidth(String text, UiTextStyle style) {
        return textRenderer().width(text == null ? "" : text, style);
    }

    private static void drawText(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
        // If the text render service accepts the command, it takes over the drawing; only when
        // submit returns false is the text drawn immediately onto the graphics.
        if (UiTextRenderService.getInstance().submit(new UiTextCommand(text, x, y, style))) {
            return;
        }
        textRenderer().draw(graphics, text, x, y, style);
    }

    private static UiTextRenderer textRenderer() {
        // The renderer is looked up on every call, so a change of the current renderer takes
        // effect on the next measure or render.
        return UiTextRenderers.current();
    }

    private UiTextStyle keyTextStyle() {
        return new UiTextStyle(keyTextColor, false, 1.0F);
    }

    private UiTextStyle labelTextStyle() {
        return new UiTextStyle(labelColor, false, 1.0F);
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // Without an active render context, the box goes on the base layer.
        return renderService.currentContext() == null
                ? UiRenderLayer.BASE
                : renderService.currentContext().layer();
    }
}
