/*
 * A clickable button with an optional icon, a toggle mode and an enabled state. Each render frame
 * eases a hover blend, submits a background shape through the render service, then centers the
 * icon and label on top of it. The shape's colors are resolved by layering the disabled, toggled,
 * hover and pressed states in that order. onClick sets pressed and starts a short flash counter,
 * onMouseReleased clears pressed, and tick counts the flash down. Together these keep the pressed
 * look visible for at least two ticks even if the release arrives at once. Sizes are converted
 * through UiScale when they are configured or read.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.animation.UiAnimationMath;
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
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

@ApiStatus(ApiStability.BETA)
public class Button extends UINode implements StyleInspectable, UiRenderContributor {
    /**
     * Sizes in unscaled pixels; they go through UiScale.scale when stored or read.
     */
    private static final int DEFAULT_ICON_SIZE = 12;
    /**
     * Number of ticks the pressed look lingers after a click, counted down in tick().
     */
    private static final int PRESSED_FLASH_TICKS = 2;
    private static final int COMPACT_HEIGHT = 14;
    private static final int DEFAULT_HEIGHT = 18;
    private static final int LARGE_HEIGHT = 24;

    /**
     * Preset heights in unscaled pixels; getButtonHeight scales them, and a positive custom height
     * overrides them.
     */
    public enum Size {
        COMPACT(COMPACT_HEIGHT), DEFAULT(DEFAULT_HEIGHT), LARGE(LARGE_HEIGHT);

        private final int height;

        Size(int height) {
            this.height = height;
        }

        public int height() {
            return height;
        }
    }

    private final String label;
    private final Runnable onClick;
    private int bgColor;
    private int bgHoverColor;
    private int borderColor;
    private int textColor;
    /**
     * -1 means unset, so measure sizes to the content; a positive value is a width that has
     * already been scaled.
     */
    private int fixedWidth = -1;
    /**
     * Blend from the normal background (0) to the hover background (1), advanced once per render
     * frame.
     */
    private float hoverProgress = 0.0f;
    private boolean enabled = true;
    private boolean pressed = false;
    private int pressedFlashTicks = 0;
    private boolean toggle = false;
    private boolean toggled = false;
    private Consumer<Boolean> onToggle;
    private ResourceLocation icon;
    private int iconSize = UiScale.scale(DEFAULT_ICON_SIZE);
    private Size size = Size.DEFAULT;
    /**
     * -1 means the Size preset applies; size() resets it to -1, so whichever of height() or size()
     * was called last wins.
     */
    private int customHeight = -1;

    public Button(String label, Runnable onClick) {
        this.label = label == null ? "" : label;
        this.onClick = onClick;
        this.bgColor = Theme.buttonBackgroundColor();
        this.bgHoverColor = Theme.buttonHoverColor();
        this.borderColor = Theme.buttonBorderColor();
        this.textColor = Theme.buttonTextColor();
    }

    /**
     * The width and height setters store scaled values, so callers pass unscaled pixels.
     */
    public Button width(int w) { this.fixedWidth = UiScale.scale(w); return this; }
    @Override public Button widthPercent(double widthPercent) { return super.widthPercent(widthPercent); }
    public Button height(int height) { this.customHeight = UiScale.scale(height); return this; }
    @Override public Button cornerStyle(String cornerStyle) { return super.cornerStyle(cornerStyle); }

    public Button size(Size size) {
        // A null size falls back to DEFAULT.
        this.size = size == null ? Size.DEFAULT : size;
        this.customHeight = -1;
        return this;
    }

    public Button colors(int bg, int bgHover, int border, int text) {
        this.bgColor = bg; this.bgHoverColor = bgHover;
        this.borderColor = border; this.textColor = text;
        return this;
    }

    /**
     * Disabling clears any press in progress and its flash, so a disabled button never looks
     * pressed.
     */
    public Button enabled(boolean enabled) { this.enabled = enabled; if (!enabled) { pressed = false; pressedFlashTicks = 0; } return this; }
    public Button disabled(boolean disabled) { return enabled(!disabled); }
    public Button toggle(boolean toggle) { this.toggle = toggle; return this; }
    public Button toggled(boolean toggled) { this.toggled = toggled; return this; }
    public Button onToggle(Consumer<Boolean> onToggle) { this.onToggle = onToggle; return this; }
    public Button icon(ResourceLocation icon) { this.icon = icon; return this; }
    /**
     * The icon size is clamped to at least the scaled value of 8; the one-argument overload keeps
     * the current size.
     */
    public Button icon(ResourceLocation icon, int iconSize) { this.icon = icon; this.iconSize = Math.max(UiScale.scale(8), UiScale.scale(iconSize)); return this; }

    public String getLabel() { return label; }
    public int getBackgroundColor() { return bgColor; }
    public int getHoverBackgroundColor() { return bgHoverColor; }
    public int getBorderColor() { return borderColor; }
    public int getTextColor() { return textColor; }
    public float getHoverProgress() { return hoverProgress; }
    public boolean isEnabled() { return enabled; }
    public boolean isPressed() { return pressed; }
    public boolean isToggle() { return toggle; }
    public boolean isToggled() { return toggled; }
    public ResourceLocation getIcon() { return icon; }
    public int getIconSize() { return iconSize; }
    public Size getSize() { return size; }
    /**
     * With DEFAULT at a scale of 1 this returns 18; after height(30) it returns the scaled 30
     * until size() is called.
     */
    public int getButtonHeight() { return customHeight > 0 ? customHeight : UiScale.scale(size.height()); }

    void updateHoverAnimation(boolean hovered) {
        // Hovering from 0 gives 0.28, 0.4816 and then about 0.627 over the first frames; leaving
        // the button decays the value back toward 0 the same way.
        hoverProgress = UiAnimationMath.approach(hoverProgress, hovered ? 1.0f : 0.0f, 0.28f);
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Reports the configured colors, not the state-dependent colors that render actually
        // draws.
        return List.of(
                new StyleValue("bgColor", "button-bg", bgColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("bgHoverColor", "button-hover", bgHoverColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "button-border", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("textColor", "button-text", textColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("enabled", Boolean.toString(enabled), enabled, StyleType.FLAG, StyleOrigin.component()),
                new StyleValue("toggle", Boolean.toString(toggle), toggle, StyleType.FLAG, StyleOrigin.component()),
                new StyleValue("toggled", Boolean.toString(toggled), toggled, StyleType.FLAG, StyleOrigin.component()),
                new StyleValue("size", size.name(), size.name(), StyleType.TEXT, StyleOrigin.component()),
                new StyleValue("icon", icon == null ? "unset" : icon.toString(), icon == null ? null : icon.toString(), StyleType.TEXT, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Content width is the label plus the icon, plus a small gap only when both are present;
        // render repeats this same sum to center the content.
        int contentWidth = textWidth(label);
        if (icon != null) {
            contentWidth += iconSize;
            if (!label.isEmpty()) contentWidth += Theme.gapSm();
        }
        // A fixed width replaces the whole computed width, including the node padding. Otherwise,
        // for example, a label 40 wide with no icon measures 40 plus twice paddingMd plus the node
        // padding.
        if (fixedWidth > 0) {
            measuredWidth = fixedWidth;
        } else {
            measuredWidth = contentWidth + Theme.paddingMd() * 2 + paddingLeft + paddingRight;
        }
        // Height ignores the content and uses the preset or custom height plus the vertical node
        // padding.
        measuredHeight = getButtonHeight() + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // A disabled button never counts as hovered, so its hover blend decays back to 0.
        boolean hovered = enabled && isHovered(mouseX, mouseY);
        updateHoverAnimation(hovered);
        // The background is submitted before the icon and text so they draw over it.
        contributeRender(UiRenderService.getInstance());
        int text = resolvedTextColor();

        int contentWidth = textWidth(label);
        if (icon != null) {
            contentWidth += iconSize;
            if (!label.isEmpty()) contentWidth += Theme.gapSm();
        }
        // While the button looks pressed, its content shifts down one pixel.
        int visualOffsetY = isVisuallyPressed() ? 1 : 0;
        // Content is centered horizontally; if it is wider than the button, it starts at x instead
        // of going further left.
        int contentStartX = x + Math.max(0, (width - contentWidth) / 2);
        // This vertical position centers the icon; the label computes its own vertical position
        // from the line height below.
        int contentCenterY = y + (height - iconSize) / 2 + visualOffsetY;
        if (icon != null) {
            // Draws the whole texture, treated as iconSize by iconSize, into an iconSize square.
            graphics.blit(icon, contentStartX, contentCenterY, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
            // Moves past the icon, and past the gap only when a label follows.
            contentStartX += iconSize + (label.isEmpty() ? 0 : Theme.gapSm());
        }
        if (!label.isEmpty()) {
            int textY = y + (height - lineHeight()) / 2 + visualOffsetY;
            textRenderer().draw(graphics, label, contentStartX, textY, textStyle(text));
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // The shape spans the full node bounds, including padding, with a 1-pixel border.
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                UiRenderLayer.BASE,
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                resolvedBackgroundColor(),
                resolvedBorderColor(),
                1,
                "rounded"));
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Reacts only to the left button (0) while enabled and hovered; otherwise it returns false
        // without changing any state.
        if (!enabled || button != 0 || !isHovered(mouseX, mouseY)) return false;
        pressed = true;
        // The flash counter keeps the pressed look for two ticks even if the release arrives
        // before the next tick.
        pressedFlashTicks = PRESSED_FLASH_TICKS;
        // The toggle flips and onToggle fires before onClick, so onClick already sees the new
        // toggled value.
        if (toggle) {
            toggled = !toggled;
            if (onToggle != null) onToggle.accept(toggled);
        }
        if (onClick != null) onClick.run();
        return true;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // The release is consumed only when this button took the press.
        if (button != 0 || !pressed) return false;
        pressed = false;
        return true;
    }

    @Override
    public void tick() {
        // Counts down to 0 and stays there.
        if (pressedFlashTicks > 0) pressedFlashTicks--;
    }

    private int resolvedBackgroundColor() {
        if (!enabled) {
            return Theme.buttonDisabledBackgroundColor();
        }

        // When toggled on, the base blends 75% toward the dim accent and the hover color 70%
        // toward the accent, then hoverProgress picks between the two: 0 gives the base and 1
        // gives the hover color.
        int base = toggle && toggled ? UiAnimationMath.lerpColor(bgColor, Theme.accentDimColor(), 0.75f) : bgColor;
        int hover = toggle && toggled ? UiAnimationMath.lerpColor(bgHoverColor, Theme.accentColor(), 0.70f) : bgHoverColor;
        int background = UiAnimationMath.lerpColor(base, hover, hoverProgress);
        if (isVisuallyPressed()) {
            // The pressed color is mixed 65% over the hover-blended background.
            return UiAnimationMath.lerpColor(background, Theme.buttonPressedColor(), 0.65f);
        }
        return background;
    }

    /**
     * Priority order: the disabled border, then the accent when toggled on, then the configured
     * border.
     */
    private int resolvedBorderColor() {
        if (!enabled) {
            return Theme.buttonDisabledBorderColor();
        }

        if (toggle && toggled) {
            return Theme.accentColor();
        }

        return borderColor;
    }

    private int resolvedTextColor() {
        if (!enabled) {
            return Theme.buttonDisabledTextColor();
        }

        return textColor;
    }

    private boolean isVisuallyPressed() {
        return pressed || pressedFlashTicks > 0;
    }

    private static int textWidth(String text) {
        // Width and line height are measured with a fixed white, shadowless style at scale 1,
        // independent of the resolved text color.
        return UiTextRenderers.current().width(text, new UiTextStyle(0xFFFFFFFF, false, 1.0f));
    }

    private static int lineHeight() {
        return UiTextRenderers.current().lineHeight(new UiTextStyle(0xFFFFFFFF, false, 1.0f));
    }

    private static UiTextStyle textStyle(int color) {
        return new UiTextStyle(color, false, 1.0f);
    }

    private static UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }
}
