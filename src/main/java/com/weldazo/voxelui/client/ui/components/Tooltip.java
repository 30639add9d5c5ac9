/*
 * A hover tooltip that takes no layout space and draws only when its owner calls renderOverlay
 * each frame after setting the trigger rectangle with setTriggerBounds. It keeps the moment the
 * cursor entered the trigger and shows the box only after the delay has passed, resetting that
 * moment whenever the cursor leaves. The box sits below the trigger when there is room, otherwise
 * above it, and is clamped inside the screen margins. Drawing goes through the shared shape and
 * text render services, with a direct text draw used when the text service does not accept the
 * command.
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
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

@ApiStatus(ApiStability.BETA)
public class Tooltip extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Padding, gap and margin are in unscaled screen pixels and are used as fixed offsets in
     * renderOverlay.
     */
    private static final int PADDING_H = 6;
    private static final int PADDING_V = 4;
    private static final int GAP_FROM_TRIGGER = 4;
    private static final int SCREEN_MARGIN = 4;

    public static final long DEFAULT_DELAY_MS = 400L;

    private String text;
    private long delayMs;

    private int triggerX, triggerY, triggerW, triggerH;
    /**
     * Until setTriggerBounds runs, renderOverlay never draws, because the trigger fields still
     * hold their defaults.
     */
    private boolean triggerBoundsSet = false;

    /**
     * -1 marks "not hovering"; otherwise the time in milliseconds when the current hover began.
     */
    private long hoverStartMs = -1L;

    public Tooltip(String text) {
        this.text = text == null ? "" : text;
        this.delayMs = DEFAULT_DELAY_MS;
    }

    public Tooltip text(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public Tooltip delay(long ms) {
        // Negative delays become 0, which shows the tooltip on the first hovered frame.
        this.delayMs = Math.max(0, ms);
        return this;
    }

    public String getText() {
        return text;
    }

    public long getDelayMs() {
        return delayMs;
    }

    public int getTriggerX() {
        return triggerX;
    }

    public int getTriggerY() {
        return triggerY;
    }

    public int getTriggerW() {
        return triggerW;
    }

    public int getTriggerH() {
        return triggerH;
    }

    public boolean hasTriggerBounds() {
        return triggerBoundsSet;
    }

    public void setTriggerBounds(int x, int y, int w, int h) {
        this.triggerX = x;
        this.triggerY = y;
        this.triggerW = w;
        this.triggerH = h;
        this.triggerBoundsSet = true;
    }

    @Override
    public void measure(int availableWidth) {
        // Zero size keeps the tooltip out of the parent's layout; its box is positioned only in
        // renderOverlay.
        this.measuredWidth = 0;
        this.measuredHeight = 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, int screenW, int screenH) {
        if (!visible || !triggerBoundsSet || text.isBlank()) {
            return;
        }

        // Half-open test: a trigger at x 10 with width 20 covers mouse x 10 to 29.
        boolean hovered = mouseX >= triggerX && mouseX < triggerX + triggerW
            && mouseY >= triggerY && mouseY < triggerY + triggerH;

        if (!hovered) {
            // Leaving the trigger restarts the delay, so a later hover waits the full delay again.
            hoverStartMs = -1L;
            return;
        }

        long now = System.currentTimeMillis();
        if (hoverStartMs < 0) {
            hoverStartMs = now;
        }

        // With the default 400 ms delay, a hover that began at time t first draws on a frame at
        // t+400 or later.
        if (now - hoverStartMs < delayMs) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.font == null) {
            return;
        }

        int textW = mc.font.width(text);
        int boxW = textW + PADDING_H * 2;
        // Height is fixed rather than measured, so only single-line text fits inside.
        int boxH = 18;

        int spaceBelow = screenH - (triggerY + triggerH);
        // Example: with screenH 240 and a trigger at y 220 with height 16, only 4 pixels remain
        // below, fewer than 22, so the box goes above at 220-18-4 = 198.
        int boxY = (spaceBelow >= boxH + GAP_FROM_TRIGGER)
            ? triggerY + triggerH + GAP_FROM_TRIGGER
            : triggerY - boxH - GAP_FROM_TRIGGER;

        // Keeps the right edge inside the margin; with screenW 200, boxW 60 and triggerX 180 the
        // box lands at x 136, and a box wider than the screen is pinned at the left margin.
        int boxX = Math.max(SCREEN_MARGIN, Math.min(screenW - boxW - SCREEN_MARGIN, triggerX));
        boxY = Math.max(SCREEN_MARGIN, boxY);

        graphics.pose().pushPose();
        // Raises the Z depth so the box draws over earlier GUI content; popPose below restores the
        // transform.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);

        UiRenderService renderService = UiRenderService.getInstance();
        renderService.render(new UiShapeCommand(
            UiRenderPrimitive.PANEL_SHAPE,
            currentLayer(renderService),
            resolveShaderVariant("default"),
            UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
            boxX,
            boxY,
            boxW,
            boxH,
            resolveRenderFillColor(Theme.surfaceColor()),
            resolveRenderBorderColor(Theme.borderBrightColor()),
            resolveRenderBorderThickness(1),
            resolveCornerStyle("rounded")
        ));

        UiTextStyle textStyle = new UiTextStyle(Theme.textPrimaryColor(), false, 1f);
        // When the text service does not accept the command, the text is drawn directly so it
        // still appears.
        if (!UiTextRenderService.getInstance().submit(new UiTextCommand(text, boxX + PADDING_H, boxY + PADDING_V, textStyle))) {
            UiTextRenderers.current().draw(graphics, text, boxX + PADDING_H, boxY + PADDING_V, textStyle);
        }

        graphics.pose().popPose();
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
            new StyleValue("text", text, text, StyleType.TEXT, StyleOrigin.component()),
            new StyleValue("delay", Long.toString(delayMs), delayMs, StyleType.SIZE, StyleOrigin.component())
        );
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // Outside any active render context the box goes on the overlay layer.
        return renderService.currentContext() == null ? UiRenderLayer.OVERLAY : renderService.currentContext().layer();
    }
}
