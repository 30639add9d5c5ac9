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
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Widget séparateur visuel.
 * <p>
 * Dessine une ligne horizontale ou verticale pour séparer visuellement
 * des sections dans un layout. Par défaut, il s'étire sur toute la largeur disponible.
 * </p>
 */
@ApiStatus(ApiStability.BETA)
public class Divider extends UINode implements StyleInspectable, UiRenderContributor {

    /** Orientation possible du séparateur. */
    public enum Orientation { HORIZONTAL, VERTICAL }

    private final int color;
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Used only in vertical orientation; horizontal dividers take their length from the available
     * width.
     */
    private int length = 16; // Pour le vertical

    /**
     * Crée un séparateur avec la couleur par défaut du thème (border).
     */
    public Divider() {
        this(Theme.borderColor());
    }

    /**
     * Crée un séparateur avec une couleur personnalisée.
     */
    public Divider(int color) {
        this.color = color;
    }

    /**
     * Définit l'orientation en vertical.
     */
    public Divider vertical() {
        this.orientation = Orientation.VERTICAL;
        return this;
    }

    /**
     * Définit l'orientation en horizontal.
     */
    public Divider horizontal() {
        this.orientation = Orientation.HORIZONTAL;
        return this;
    }
    
    /**
     * Définit la longueur du séparateur vertical.
     */
    public Divider length(int length) {
        // Not clamped; the value goes straight into the measured height.
        this.length = length;
        return this;
    }
    
    public Orientation getOrientation() { return orientation; }
    public int getLength() { return length; }
    public int getColor() { return color; }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
            new StyleValue("color", "border", color, StyleType.COLOR, StyleOrigin.component()),
            new StyleValue("orientation", orientation.name(), orientation, StyleType.ENUM, StyleOrigin.component())
        );
    }

    /**
     * Mesure le séparateur.
     */
    @Override
    public void measure(int availableWidth) {
        if (orientation == Orientation.HORIZONTAL) {
            // Occupe toute la largeur
            this.measuredWidth = availableWidth - marginLeft - marginRight;
            this.measuredHeight = Theme.dividerHeight() + paddingTop + paddingBottom;
        } else {
            // Vertical : largeur fixe, hauteur configurable
            this.measuredWidth = Theme.dividerHeight() + paddingLeft + paddingRight;
            this.measuredHeight = length + paddingTop + paddingBottom;
        }
    }

    /**
     * Dessine la ligne.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Delegates so that direct rendering and contributed rendering draw the same shape.
        contributeRender(UiRenderService.getInstance());
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int fillColor = resolveRenderFillColor(color);
        // Alpha is the top byte of the ARGB colour; a fully transparent line is skipped.
        if ((fillColor >>> 24) == 0) return;

        // Horizontal lines ignore horizontal padding and span the full width; vertical lines are
        // inset by paddingLeft and span the full laid-out height, padding included, not just
        // length.
        float lineX = orientation == Orientation.HORIZONTAL ? x : x + paddingLeft;
        float lineY = orientation == Orientation.HORIZONTAL ? y + paddingTop : y;
        float lineWidth = orientation == Orientation.HORIZONTAL ? width : Theme.dividerHeight();
        float lineHeight = orientation == Orientation.HORIZONTAL ? Theme.dividerHeight() : height;
        // Always drawn on the base layer, regardless of any current render context.
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                UiRenderLayer.BASE,
                resolveShaderVariant("default"),
                UiShapeType.RECTANGLE,
                lineX, lineY, lineWidth, lineHeight, fillColor, 0, 0f, resolveCornerStyle("sharp")));
    }
}
