/*
 * Builds timed toast messages counted in 50 ms ticks and draws a list of them stacked against the
 * right edge of the screen. show wraps a new toast and hands it to a UiOverlayContext, which holds
 * the list. tick counts a toast down, and isExpired reports when it reaches zero. renderAll splits
 * the list into top and bottom groups and lays each group out. getAlpha links timing to drawing:
 * it fades a toast in over its first six ticks and out over its last six, and renderSingle applies
 * that alpha to every fill and to the text.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.animation.UiAnimationMath;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class Notification {
    /**
     * Durations given in milliseconds are divided by this to get a tick count.
     */
    private static final int TICK_MS = 50;
    /**
     * Length of both the fade-in ramp and the fade-out ramp in getAlpha.
     */
    private static final int FADE_TICKS = 6;

    private final String message;
    private final NotificationType type;
    private final Position position;

    /**
     * Fixed after construction; tick moves remainingTicks down and ageTicks up together, so their
     * sum stays equal to this until expiry.
     */
    private final int totalTicks;
    private int remainingTicks;
    private int ageTicks;

    public enum Position {
        TOP,
        BOTTOM
    }

    /**
     * A null message becomes an empty string, a null type becomes INFO and a null position becomes
     * TOP, so rendering and the type switch never see null.
     */
    private Notification(String message, NotificationType type, int durationMs, Position position) {
        this.message = message == null ? "" : message;
        this.type = type == null ? NotificationType.INFO : type;
        this.position = position == null ? Position.TOP : position;

        // Negative durations clamp to 0, the division rounds up, and at least one tick is kept:
        // 1000 ms gives 20 ticks, 120 ms gives ceil(2.4) = 3, and 0 or -5 ms gives 1.
        this.totalTicks = Math.max(1, (int) Math.ceil(Math.max(0, durationMs) / (double) TICK_MS));
        this.remainingTicks = this.totalTicks;
        this.ageTicks = 0;
    }

    /**
     * Package-level factory with the same null and duration handling as the constructor; unlike
     * show, it does not push the toast anywhere.
     */
    static Notification create(String message, NotificationType type, int durationMs, Position position) {
        return new Notification(message, type, durationMs, position);
    }

    /**
     * Adds a notification toast to a specific {@link UiOverlayContext}.
     */
    public static void show(UiOverlayContext overlayContext, String message, NotificationType type, int durationMs) {
        show(overlayContext, message, type, durationMs, Notification.Position.TOP);
    }

    public static void show(UiOverlayContext overlayContext, String message, NotificationType type, int durationMs, Notification.Position position) {
        // Fails fast with a NullPointerException naming overlayContext before any toast is built.
        Objects.requireNonNull(overlayContext, "overlayContext");
        overlayContext.pushNotification(new Notification(message, type, durationMs, position));
    }

    /**
     * Stacks notifications at the top-right or bottom-right of the screen, depending on their position.
     */
    public static void renderAll(GuiGraphics graphics, int screenWidth, int screenHeight, List<Notification> notifications) {
        // A null or empty list draws nothing and skips the font lookup.
        if (notifications == null || notifications.isEmpty()) {
            return;
        }

        // Without a client instance there is no font to measure or draw text with, so nothing is
        // drawn.
        Font font = minecraftFont();
        if (font == null) {
            return;
        }

        // Splitting keeps list order inside each group; any position other than BOTTOM goes to the
        // top group.
        List<Notification> top = new ArrayList<>();
        List<Notification> bottom = new ArrayList<>();
        for (Notification toast : notifications) {
            if (toast.position == Position.BOTTOM) {
                bottom.add(toast);
            } else {
                top.add(toast);
            }
        }

        // Top toasts stack downward from the margin, and each one moves the cursor by its returned
        // height plus the gap.
        int cursorTop = screenMargin();
        for (Notification toast : top) {
            cursorTop += toast.renderSingle(graphics, font, screenWidth, cursorTop);
            cursorTop += stackGap();
        }

        // Bottom toasts are walked in reverse, so the last in the list sits nearest the bottom
        // edge. The cursor moves up by the height before drawing because renderSingle takes the
        // top edge as y.
        int cursorBottom = screenHeight - screenMargin();
        for (int index = bottom.size() - 1; index >= 0; index--) {
            Notification toast = bottom.get(index);
            int toastHeight = toast.estimatedHeight();
            cursorBottom -= toastHeight;
            toast.renderSingle(graphics, font, screenWidth, cursorBottom);
            cursorBottom -= stackGap();
        }
    }

    public void tick() {
        // Stops at zero so remainingTicks never goes negative and ageTicks stops growing once the
        // toast has expired.
        if (remainingTicks <= 0) {
            return;
        }
        ageTicks++;
        remainingTicks--;
    }

    public boolean isExpired() {
        return remainingTicks <= 0;
    }

    public String getMessage() {
        return message;
    }

    public NotificationType getType() {
        return type;
    }

    public Position getPosition() {
        return position;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public float getAlpha() {
        // Alpha is the smaller of the two ramps: at age 3 with 40 ticks remaining it is min(0.5,
        // 1) = 0.5; at age 30 with 2 remaining it is 2/6 ≈ 0.33. A toast at age 0 is fully
        // transparent.
        float fadeIn = Math.min(1.0F, ageTicks / (float) FADE_TICKS);
        float fadeOut = Math.min(1.0F, remainingTicks / (float) FADE_TICKS);
        return UiAnimationMath.clamp01(Math.min(fadeIn, fadeOut));
    }

    /**
     * Draws the background, a one-pixel border on all four sides and a thicker left accent bar,
     * then the text inset by the theme paddings. It returns the height so renderAll can advance
     * the top cursor.
     */
    private int renderSingle(GuiGraphics graphics, Font font, int screenWidth, int y) {
        int toastWidth = estimatedWidth(font, screenWidth);
        int toastHeight = estimatedHeight();
        // The toast is right-aligned inside the margin, but x is never pushed left of the margin
        // when the toast is wider than the space.
        int x = Math.max(screenMargin(), screenWidth - screenMargin() - toastWidth);

        int alphaColor = backgroundColor();
        int borderColor = accentBorderColor();
        int textColor = Theme.textPrimaryColor();

        float alpha = getAlpha();
        alphaColor = UiAnimationMath.withAlpha(alphaColor, alpha);
        borderColor = UiAnimationMath.withAlpha(borderColor, alpha);
        textColor = UiAnimationMath.withAlpha(textColor, alpha);

        graphics.fill(x, y, x + toastWidth, y + toastHeight, alphaColor);
        graphics.fill(x, y, x + toastWidth, y + 1, borderColor);
        graphics.fill(x, y + toastHeight - 1, x + toastWidth, y + toastHeight, borderColor);
        graphics.fill(x, y, x + 1, y + toastHeight, borderColor);
        graphics.fill(x + toastWidth - 1, y, x + toastWidth, y + toastHeight, borderColor);
        // The left accent bar is 4 pixels wide, which matches the extra 4 added in estimatedWidth.
        graphics.fill(x, y, x + 4, y + toastHeight, borderColor);

        graphics.drawString(font, this.message, x + Theme.paddingMd(), y + Theme.paddingSm(), textColor, false);
        return toastHeight;
    }

    private int estimatedWidth(Font font, int screenWidth) {
        // Width is the text width plus two medium paddings plus 4 for the accent bar. It is capped
        // at half the screen, and it is never narrower than nine XL paddings, even when that floor
        // is larger than half the screen.
        int contentWidth = font.width(this.message);
        int preferred = contentWidth + (Theme.paddingMd() * 2) + 4;
        int maxWidth = Math.max(Theme.paddingXl() * 9, screenWidth / 2);
        return Math.max(Theme.paddingXl() * 9, Math.min(maxWidth, preferred));
    }

    private int estimatedHeight() {
        // One text line plus small padding above and below; renderAll calls this before drawing
        // bottom toasts so it can place them.
        return Theme.lineHeight() + (Theme.paddingSm() * 2);
    }

    private int backgroundColor() {
        return Theme.surfaceColor();
    }

    private int accentBorderColor() {
        // The switch expression covers all four NotificationType values, so each type maps to
        // exactly one theme color.
        return switch (this.type) {
            case SUCCESS -> Theme.successColor();
            case WARNING -> Theme.warningColor();
            case ERROR -> Theme.dangerColor();
            case INFO -> Theme.accentColor();
        };
    }

    private static Font minecraftFont() {
        Minecraft minecraft = Minecraft.getInstance();
        // Guards against a missing client instance; renderAll then draws nothing.
        return minecraft == null ? null : minecraft.font;
    }

    private static int screenMargin() {
        return Theme.paddingXl();
    }

    private static int stackGap() {
        return Theme.gapSm();
    }
}
