/*
 * Draws a fixed-size card made of a styled shape, a hexagon by default, an optional image masked
 * to a shape, and up to two centred lines of text. computeGeometry derives every rectangle from
 * the laid-out bounds, padding and resolved border thickness. render and contributeRender both
 * call it, so they place things the same way. render submits the shape and image to the shared
 * render service through contributeRender and then draws the title and subtitle directly with the
 * current text renderer. measure reports the configured size plus padding, whatever width is
 * offered.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiMaskedTextureCommand;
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
import net.minecraft.resources.ResourceLocation;

@ApiStatus(ApiStability.BETA)
public class Hero extends UINode implements StyleInspectable, UiRenderContributor {

    public static final int DEFAULT_SIZE = 96;

    private ResourceLocation src;
    /**
     * Side of the square the node asks for; size() keeps it at 24 or more.
     */
    private int size = DEFAULT_SIZE;
    /**
     * Upper bound for the image side; the drawn side is smaller when the shape leaves less room,
     * and imageSize() keeps it at 8 or more.
     */
    private int imageSize = 44;
    private int backgroundColor = Theme.surfaceColor();
    private int borderColor = Theme.borderBrightColor();
    private int accentColor = Theme.accentColor();
    private int tint = 0xFFFFFFFF;
    private String text = "";
    private String subtitle = "";
    private boolean shadow = true;

    public Hero src(ResourceLocation src) { this.src = src; return this; }
    public Hero size(int size) { this.size = Math.max(24, size); return this; }
    public Hero imageSize(int imageSize) { this.imageSize = Math.max(8, imageSize); return this; }
    public Hero background(int backgroundColor) { this.backgroundColor = backgroundColor; return this; }
    public Hero border(int borderColor) { this.borderColor = borderColor; return this; }
    public Hero accent(int accentColor) { this.accentColor = accentColor; return this; }
    public Hero tint(int tint) { this.tint = tint; return this; }
    /**
     * Null becomes an empty string, and blank text is not drawn, so null and whitespace behave
     * alike; subtitle() follows the same rule.
     */
    public Hero text(String text) { this.text = text == null ? "" : text; return this; }
    public Hero subtitle(String subtitle) { this.subtitle = subtitle == null ? "" : subtitle; return this; }
    public Hero shadow(boolean shadow) { this.shadow = shadow; return this; }

    public ResourceLocation getSrc() { return src; }
    public int getSize() { return size; }
    public int getImageSize() { return imageSize; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getBorderColor() { return borderColor; }
    public int getAccentColor() { return accentColor; }
    public int getTint() { return tint; }
    public String getText() { return text; }
    public String getSubtitle() { return subtitle; }
    public boolean hasShadow() { return shadow; }

    /**
     * Reports the current values; the colour entries carry theme token names as their raw text
     * even after a setter has replaced the colour.
     */
    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("size", Integer.toString(size), size, StyleType.SIZE, StyleOrigin.component()),
                new StyleValue("imageSize", Integer.toString(imageSize), imageSize, StyleType.SIZE, StyleOrigin.component()),
                new StyleValue("background", "surface", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("border", "border-bright", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("accent", "accent", accentColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("tint", Integer.toHexString(tint), tint, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("text", text, text, StyleType.TEXT, StyleOrigin.component()),
                new StyleValue("subtitle", subtitle, subtitle, StyleType.TEXT, StyleOrigin.component()),
                new StyleValue("shadow", Boolean.toString(shadow), shadow, StyleType.FLAG, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // The card is always size plus padding on each axis, for example 96 + 4 + 4 = 104 with
        // padding 4 on both sides.
        measuredWidth = size + paddingLeft + paddingRight;
        measuredHeight = size + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Geometry is computed here for the text and again inside contributeRender, both from the
        // same fields, so the two results match.
        HeroGeometry geometry = computeGeometry();
        UiRenderService renderService = UiRenderService.getInstance();
        contributeRender(renderService);

        renderContent(graphics, geometry);
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        HeroGeometry geometry = computeGeometry();
        String variant = resolveShaderVariant("default");
        // The shape style defaults to "hexagon", and HEXAGON is passed as the fallback type.
        UiShapeType shapeType = UiShapeType.fromStyle(resolveShape("hexagon"), UiShapeType.HEXAGON);

        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.ROUNDED_HEX,
                UiRenderLayer.BASE,
                shapeType,
                geometry.shapeX(),
                geometry.shapeY(),
                geometry.shapeWidth(),
                geometry.shapeHeight(),
                backgroundColor,
                borderColor,
                geometry.borderThickness(),
                "sharp"
        ));

        // Skipped when there is no source or when computeGeometry left no room, that is when
        // imageDrawSize is 0.
        if (src != null && geometry.imageDrawSize() > 0) {
            // The mask shape is resolved on its own, with the body shape type passed as its
            // fallback.
            renderService.render(new UiMaskedTextureCommand(
                    UiRenderPrimitive.MASKED_IMAGE_SLOT,
                    UiRenderLayer.BASE,
                    variant,
                    UiShapeType.fromStyle(resolveMaskShape("hexagon"), shapeType),
                    geometry.imageX(),
                    geometry.imageY(),
                    geometry.imageDrawSize(),
                    geometry.imageDrawSize(),
                    src,
                    tint,
                    resolveMaskShape("hexagon"),
                    resolveCornerStyle("sharp")
            ));
        }
    }

    private void renderContent(GuiGraphics graphics, HeroGeometry geometry) {
        int contentCenterX = geometry.contentX() + geometry.contentWidth() / 2;
        int textLineHeight = textRenderer().lineHeight(textStyle());
        boolean hasText = !text.isBlank();
        boolean hasSubtitle = !subtitle.isBlank();
        boolean hasImage = src != null && geometry.imageDrawSize() > 0;

        // Height of the stacked parts, used only for centring: the image, then a theme gap and one
        // title line if present, then a gap and a subtitle line at least 8 tall.
        int visualBlockHeight = 0;
        if (hasImage) visualBlockHeight += geometry.imageDrawSize();
        if (hasText) visualBlockHeight += (visualBlockHeight > 0 ? Theme.gapSm() : 0) + textLineHeight;
        if (hasSubtitle) visualBlockHeight += Theme.gapSm() + Math.max(8, textLineHeight - 2);

        // Centres the stack in the content box but keeps it at least 4 below the box top, even
        // when the stack is taller than the box.
        int cursorY = geometry.contentY() + Math.max(4, (geometry.contentHeight() - visualBlockHeight) / 2);

        if (hasImage) {
            // The image itself is drawn at imageY by contributeRender; here its height is only
            // stepped over so the title lands below that space.
            cursorY += geometry.imageDrawSize();
        }

        if (hasText) {
            // The gap before the title appears only after an image, matching how visualBlockHeight
            // counted it.
            cursorY += hasImage ? Theme.gapSm() : 0;
            int textWidth = textRenderer().width(text, textStyle());
            // Centres on the content box: a 30-wide title with centre 50 starts at 35.
            int textX = contentCenterX - textWidth / 2;
            textRenderer().draw(graphics, text, textX, cursorY, textStyle());
            cursorY += textLineHeight;
        }

        if (hasSubtitle) {
            // The subtitle always gets a gap before it, even without a title, matching
            // visualBlockHeight.
            cursorY += Theme.gapSm();
            int subtitleWidth = textRenderer().width(subtitle, subtitleStyle());
            int subtitleX = contentCenterX - subtitleWidth / 2;
            textRenderer().draw(graphics, subtitle, subtitleX, cursorY, subtitleStyle());
        }
    }

    private static UiTextRenderer textRenderer() {
        // Looked up on every call, so the renderer current at draw time is used.
        return UiTextRenderers.current();
    }

    private UiTextStyle textStyle() {
        // The title uses the primary theme colour and the shadow flag; the subtitle style below
        // never has a shadow.
        return new UiTextStyle(Theme.textPrimaryColor(), shadow, 1.0f);
    }

    private static UiTextStyle subtitleStyle() {
        return new UiTextStyle(Theme.textSecondaryColor(), false, 1.0f);
    }

    private HeroGeometry computeGeometry() {
        int innerX = x + paddingLeft;
        int innerY = y + paddingTop;
        // Inner sizes are clamped to 1, so the insets and divisions below start from a positive
        // box.
        int innerW = Math.max(1, width - paddingLeft - paddingRight);
        int innerH = Math.max(1, height - paddingTop - paddingBottom);

        // The base thickness is one per 64 inner pixels and at least 1 before styling resolves it:
        // a 96-wide box gives 1, a 128-wide box gives 2.
        int borderThickness = resolveRenderBorderThickness(Math.max(1, innerW / 64));
        int shapeInsetX = Math.max(12, borderThickness + 8);
        int shapeInsetY = Math.max(8, borderThickness + 3);
        int shapeX = innerX + shapeInsetX;
        int shapeY = innerY + shapeInsetY;
        int shapeW = Math.max(1, innerW - shapeInsetX * 2);
        int shapeH = Math.max(1, innerH - shapeInsetY * 2);

        // For a 96 by 96 box with no padding and thickness 1, insets 12 and 8 give a 72 by 80
        // shape; content insets max(16, 18) = 18 and max(14, 16) = 16 leave a 36 by 48 content
        // box.
        int contentInsetX = Math.max(16, Math.round(shapeW / 4.0f));
        int contentInsetY = Math.max(14, Math.round(shapeH / 5.0f));
        int contentX = shapeX + contentInsetX;
        int contentY = shapeY + contentInsetY;
        int contentW = Math.max(1, shapeW - contentInsetX * 2);
        int contentH = Math.max(1, shapeH - contentInsetY * 2);

        // Limited by imageSize and by the shape minus 40 across and 44 down: for the 72 by 80
        // shape, min(44, 32, 36) = 32; small shapes reduce it to 0.
        int imageDrawSize = src == null
                ? 0
                : Math.max(0, Math.min(imageSize, Math.min(shapeW - 40, shapeH - 44)));

        // Centred across the shape, so a 72-wide shape and a 32 image give an offset of 20; placed
        // at least 24 below the shape top.
        int imageX = shapeX + (shapeW - imageDrawSize) / 2;
        int imageY = shapeY + Math.max(24, shapeH / 4);

        return new HeroGeometry(
                borderThickness,
                shapeX,
                shapeY,
                shapeW,
                shapeH,
                contentX,
                contentY,
                contentW,
                contentH,
                imageDrawSize,
                imageX,
                imageY
        );
    }

    /**
     * Holds the results of one computeGeometry call, so each caller works from a single consistent
     * set of rectangles.
     */
    private record HeroGeometry(
            int borderThickness,
            int shapeX,
            int shapeY,
            int shapeWidth,
            int shapeHeight,
            int contentX,
            int contentY,
            int contentWidth,
            int contentHeight,
            int imageDrawSize,
            int imageX,
            int imageY
    ) {
    }
}
