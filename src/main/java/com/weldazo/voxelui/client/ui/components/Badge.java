/*
 * A text pill component that sizes itself from the current text renderer plus fixed inner padding
 * and the node's own padding. When rendered, it submits a rounded background shape to the shared
 * render service and then draws the text over it. Chained setters change the text, colors and
 * shadow, and getDefaultStyles reports the same values for style inspection. Nothing is drawn
 * while the node is hidden or its text is empty.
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
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public class Badge extends UINode implements StyleInspectable, UiRenderContributor {
    private String text;
    private int bgColor;
    private int textColor;
    private boolean shadow;

    /**
     * Unscaled spacing between the background edge and the text, applied inside the node padding:
     * 4 on each side horizontally and 2 vertically.
     */
    private static final int PADDING_H = 4;
    private static final int PADDING_V = 2;

    public Badge(String text) {
        // Null text becomes empty, so measure and render never see null, and empty text suppresses
        // drawing.
        this.text = text == null ? "" : text;
        this.bgColor = Theme.accentColor();
        // The default text color is a fixed opaque ARGB constant, not a theme lookup, and matches
        // the "#08101B" label reported in getDefaultStyles.
        this.textColor = 0xFF08101B;
        this.shadow = false;
    }

    public Badge text(String text) { this.text = text == null ? "" : text; return this; }
    public Badge color(int bgColor) { this.bgColor = bgColor; return this; }
    public Badge textColor(int textColor) { this.textColor = textColor; return this; }
    public Badge shadow(boolean shadow) { this.shadow = shadow; return this; }

    public String getText() { return text; }
    public int getBgColor() { return bgColor; }
    public int getTextColor() { return textColor; }
    public boolean hasShadow() { return shadow; }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Each entry pairs a source label with the current field value, so after color() the
        // "accent" label still appears next to the new background value.
        return List.of(
                new StyleValue("color", "accent", bgColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("textColor", "#08101B", textColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("shadow", Boolean.toString(shadow), shadow, StyleType.FLAG, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        int fw = textRenderer().width(text, textStyle());
        // For example, text 30 wide with zero node padding measures 30 + 8 = 38 wide, and its
        // height is the line height plus 4.
        measuredWidth = fw + PADDING_H * 2 + paddingLeft + paddingRight;
        measuredHeight = textRenderer().lineHeight(textStyle()) + PADDING_V * 2 + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible || text.isEmpty()) {
            return;
        }

        int innerX = x + paddingLeft;
        int innerY = y + paddingTop;

        // The background is submitted before the text is drawn so the text sits on top of it.
        contributeRender(UiRenderService.getInstance());
        int textX = innerX + PADDING_H;
        int textY = innerY + PADDING_V;
        textRenderer().draw(graphics, text, textX, textY, textStyle());
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // The background covers the assigned bounds minus node padding, so it uses the laid-out
        // width and height, not the measured size.
        int innerX = x + paddingLeft;
        int innerY = y + paddingTop;
        int innerW = width - paddingLeft - paddingRight;
        int innerH = height - paddingTop - paddingBottom;
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                UiRenderLayer.BASE,
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                innerX,
                innerY,
                innerW,
                innerH,
                bgColor,
                0,
                0,
                "rounded"));
    }

    private static UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }

    private UiTextStyle textStyle() {
        // A new style is built on each call from the current fields, so setter changes take effect
        // on the next measure or render.
        return new UiTextStyle(textColor, shadow, 1.0f);
    }
}
