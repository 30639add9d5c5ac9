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
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Checkbox minimalista de dos estados, con etiqueta a la derecha de la caja.
 *
 * <p>Click alterna el estado interno y dispara el callback opcional.
 * Componente de render intermedio — sin clipping manual, colores
 * configurables.
 *
 * <pre>{@code
 * Checkbox smoothLighting = new Checkbox("Iluminación suave", true)
 *     .onChange(value -> System.out.println("Smooth lighting: " + value));
 * root.addChild(smoothLighting);
 * }</pre>
 *
 * <p>La caja renderiza como cuadrada (12x12). El check interno se dibuja
 * como un sub-cuadrado con color de acento, sin necesidad de glifo.
 */
@ApiStatus(ApiStability.BETA)
public class Checkbox extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Logical size, converted to pixels through UiScale.
     */
    private static final int BOX_SIZE = 12;

    private String label;
    private boolean checked;
    /**
     * The default is a no-op, so onClick can call it without a null check, and onChange() rejects
     * null.
     */
    private Consumer<Boolean> onChange = value -> {
    };
    private int boxColor = Theme.surfaceColor();
    private int checkColor = Theme.accentColor();
    private int borderColor = Theme.borderBrightColor();
    private int textColor = Theme.textPrimaryColor();

    /**
     * Constructor por conveniencia con valor inicial desmarcado.
     *
     * @param label etiqueta descriptiva visible a la derecha de la caja
     */
    public Checkbox(String label) {
        this(label, false);
    }

    /**
     * Constructor completo.
     *
     * @param label   etiqueta descriptiva
     * @param checked estado inicial
     */
    public Checkbox(String label, boolean checked) {
        this.label = Objects.requireNonNull(label, "label");
        this.checked = checked;
    }

    /**
     * Marca/desmarca el checkbox desde código sin disparar el callback.
     *
     * @param checked nuevo estado
     * @return esta instancia
     */
    public Checkbox checked(boolean checked) {
        this.checked = checked;
        // Changes the state without notifying, so only a repaint is needed; the measured size does
        // not depend on the state.
        invalidateRender();
        return this;
    }

    /**
     * Reemplaza la etiqueta.
     *
     * @param label nueva etiqueta
     * @return esta instancia
     */
    public Checkbox label(String label) {
        this.label = Objects.requireNonNull(label, "label");
        // Width depends on the label text, so the measure is invalidated and not just the render.
        invalidateMeasure();
        return this;
    }

    /**
     * Define el callback ejecutado cuando el estado cambia tras click.
     *
     * @param onChange callback con el nuevo estado
     * @return esta instancia
     */
    public Checkbox onChange(Consumer<Boolean> onChange) {
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        return this;
    }

    /**
     * Permite sobreescribir los colores del checkbox.
     *
     * @param boxColor    fondo de la caja
     * @param checkColor  color del indicador de checked
     * @param borderColor borde de la caja
     * @param textColor   color de la etiqueta
     * @return esta instancia
     */
    public Checkbox colors(int boxColor, int checkColor, int borderColor, int textColor) {
        this.boxColor = boxColor;
        this.checkColor = checkColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        invalidateRender();
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLabel() {
        return label;
    }

    public int getBoxColor() {
        return boxColor;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("boxColor", "surface", boxColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("checkColor", "accent", checkColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "border-bright", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("textColor", "text-primary", textColor, StyleType.COLOR, StyleOrigin.component()));
    }

    @Override
    public void measure(int availableWidth) {
        int textWidth = textRenderer().width(label, textStyle());
        // Width is box + small gap + text width + padding. Height is the larger of the box and one
        // text line, plus padding.
        measuredWidth = boxSize() + Theme.gapSm() + textWidth + paddingLeft + paddingRight;
        measuredHeight = Math.max(boxSize(), textRenderer().lineHeight(textStyle())) + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;

        int boxSize = boxSize();
        contributeRender(UiRenderService.getInstance());

        int textX = drawX + boxSize + Theme.gapSm();
        // Centres the label vertically in the content height. Math.max(0, …) pins it to the top
        // when the content is shorter than the line.
        int textY = drawY + Math.max(0, (height - paddingTop - paddingBottom - textRenderer().lineHeight(textStyle())) / 2);
        drawText(graphics, label, textX, textY, textStyle());
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int boxSize = boxSize();
        int drawX = x + paddingLeft;
        int drawY = y + paddingTop;
        // Same centring as the label, so box and text share a vertical centre.
        int boxY = drawY + Math.max(0, (height - paddingTop - paddingBottom - boxSize) / 2);

        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                drawX,
                boxY,
                boxSize,
                boxSize,
                boxColor,
                borderColor,
                1,
                "rounded"));
        // The inner square is drawn only when checked.
        if (!checked) {
            return;
        }
        // The inset is applied on each side. At scale 1 the inner square is 12 - 2*3 = 6 px.
        int inset = UiScale.scale(3);
        int innerSize = Math.max(0, boxSize - inset * 2);
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                drawX + inset,
                boxY + inset,
                innerSize,
                innerSize,
                resolveRenderAccentColor(checkColor),
                0,
                0,
                "rounded"));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Only button 0 inside the bounds toggles. The callback receives the new state, and
        // returning true consumes the click.
        if (button == 0 && isHovered(mouseX, mouseY)) {
            checked = !checked;
            onChange.accept(checked);
            invalidateRender();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Sin manejo de teclado.
        return false;
    }

    private static int boxSize() {
        return UiScale.scale(BOX_SIZE);
    }

    private static void drawText(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
        // If the text service accepts the command, the direct draw is skipped. Otherwise the label
        // is drawn immediately with GuiGraphics.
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

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        return renderService.currentContext() == null ? UiRenderLayer.BASE : renderService.currentContext().layer();
    }
}
