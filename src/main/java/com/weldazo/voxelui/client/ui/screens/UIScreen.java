/*
 * Abstract base for screens whose content is a Panel tree built by buildUI and held by a
 * UiRuntime. The screen serves as the runtime's host and as the overlay context for modals and
 * notifications, forwarding those calls to the runtime. Content width and start positions come
 * from a centered layout space that also reads whether the Interpretor panel is open. Each frame
 * draws a dimmed backdrop, the root, a fading black entrance cover, then the modal, notifications
 * and tooltips. Input goes first to an open Interpretor, then to the runtime, then to vanilla
 * Screen. After each runtime call that can replace the root, the root field is re-read.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ClientRuntime;
import com.weldazo.voxelui.client.ui.animation.UiAnimationMath;
import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.debug.Interpretor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.runtime.CenteredScreenLayoutSpace;
import com.weldazo.voxelui.client.ui.runtime.UiHost;
import com.weldazo.voxelui.client.ui.runtime.UiLayoutSpace;
import com.weldazo.voxelui.client.ui.runtime.UiRenderMetrics;
import com.weldazo.voxelui.client.ui.runtime.UiRuntime;
import com.weldazo.voxelui.client.ui.runtime.UiViewportMetrics;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

@ApiStatus(ApiStability.BETA)
public abstract class UIScreen extends Screen implements UiHost, UiOverlayContext {
    /**
     * Mirror of the runtime's root, refreshed by syncRootReference; a value assigned here by a
     * subclass is overwritten at the next sync.
     */
    protected Panel root;
    /**
     * Entrance animation length, used to normalise elapsed nanoseconds in render.
     */
    private static final float ENTRANCE_DURATION_MS = 280.0F;
    private static final int MIN_CONTENT_WIDTH = 120;
    private static final int CONTENT_HORIZONTAL_MARGIN = 40;
    private static final int DEFAULT_MAX_CONTENT_WIDTH = 360;

    private final UiRuntime runtime = new UiRuntime(this);

    /**
     * Dev-tool state and the Interpretor panel width are passed as suppliers, so they are read
     * when the layout space asks for them rather than fixed when the screen is built.
     */
    private final UiLayoutSpace layoutSpace = new CenteredScreenLayoutSpace(
            MIN_CONTENT_WIDTH,
            CONTENT_HORIZONTAL_MARGIN,
            DEFAULT_MAX_CONTENT_WIDTH,
            () -> ClientRuntime.areDevToolsEnabled() && Interpretor.isOpen(),
            () -> Interpretor.PANEL_WIDTH
    );

    /**
     * -1 means the entrance has not started; render stamps the start time on its first frame, and
     * init resets it so the animation replays.
     */
    private long entranceStartNanos = -1L;

    protected UIScreen(Component title) {
        super(title);
    }

    /**
     * Invoked through rebuildRoot on each init to produce a fresh root.
     */
    @ApiStatus(ApiStability.BETA)
    protected abstract Panel buildUI();

    @Override
    public int screenWidth() {
        return this.width;
    }

    @Override
    public int screenHeight() {
        return this.height;
    }

    @Override
    public UiViewportMetrics viewportMetrics() {
        // Built from the current width and height on every call, so layout queries follow resizes.
        return new UiViewportMetrics(this.width, this.height);
    }

    @Override
    public UiLayoutSpace layoutSpace() {
        return this.layoutSpace;
    }

    @Override
    public UiRenderMetrics renderMetrics() {
        return new UiRenderMetrics(UiScale.guiPixelScale());
    }

    @Override
    public int getContentWidth() {
        // The content width and start positions are delegated to the layout space with the current
        // viewport; subclasses may override them, as the showcase screens do.
        return this.layoutSpace.contentWidth(viewportMetrics());
    }

    @Override
    public int getStartX(int contentWidth) {
        return this.layoutSpace.startX(viewportMetrics(), contentWidth);
    }

    @Override
    public int getStartY(int contentHeight) {
        return this.layoutSpace.startY(viewportMetrics(), contentHeight);
    }

    /**
     * Only flags the runtime; the root field is not re-synced here.
     */
    protected void markLayoutDirty() {
        this.runtime.markLayoutDirty();
    }

    protected void rebuildRoot() {
        this.runtime.rebuildRoot(this::buildUI);
        syncRootReference();
    }

    protected final void setRuntimeRoot(Panel panel) {
        this.runtime.swapRoot(panel);
        syncRootReference();
    }

    protected void refreshLayout() {
        this.runtime.refreshLayout();
        syncRootReference();
    }

    protected void ensureLayoutCurrent() {
        this.runtime.ensureLayoutCurrent();
        syncRootReference();
    }

    @Override
    public final void showModal(Dialog modal) {
        this.runtime.showModal(modal);
    }

    @Override
    public final void hideModal() {
        this.runtime.hideModal();
    }

    @Override
    public final Dialog getModal() {
        return this.runtime.getModal();
    }

    @Override
    public void pushNotification(Notification notification) {
        this.runtime.pushNotification(notification);
    }

    @Override
    public final List<Notification> getNotifications() {
        return this.runtime.getNotifications();
    }

    @Override
    protected void init() {
        this.entranceStartNanos = -1L;
        rebuildRoot();
    }

    @Override
    public void tick() {
        super.tick();
        this.runtime.tick();
        syncRootReference();
    }

    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.entranceStartNanos < 0L) {
            this.entranceStartNanos = System.nanoTime();
        }

        // t is the elapsed fraction of 280 ms, clamped to 1: at 140 ms t = 0.5, and from 280 ms on
        // it stays 1.0.
        float t = Math.min(1.0F, (System.nanoTime() - this.entranceStartNanos) / (ENTRANCE_DURATION_MS * 1_000_000.0F));
        float easedEntrance = UiAnimationMath.easeOutCubic(t);

        // The translucent black backdrop fades in with the eased entrance instead of appearing at
        // full strength.
        graphics.fill(0, 0, this.width, this.height, UiAnimationMath.withAlpha(0x66000000, easedEntrance));
        // The value after partialTick falls from 10 at the start of the entrance to 0 once the
        // eased value reaches 1.
        this.runtime.renderRoot(graphics, mouseX, mouseY, partialTick, (1.0F - easedEntrance) * 10.0F, UiRenderLayer.BASE);
        syncRootReference();

        super.render(graphics, mouseX, mouseY, partialTick);

        // A black cover fades out over everything drawn so far; it is skipped once the entrance is
        // nearly complete, so finished screens draw no full-screen fill.
        if (easedEntrance < 0.999F) {
            graphics.fill(0, 0, this.width, this.height, UiAnimationMath.withAlpha(0xFF000000, 1.0F - easedEntrance));
        }

        // The modal, notifications and tooltips are drawn after the cover so it never dims them;
        // their depth values rise in drawing order (200, 240, 280).
        this.runtime.renderModal(graphics, mouseX, mouseY, partialTick, UiRenderLayer.MODAL, 200.0F);
        this.runtime.renderNotifications(graphics, UiRenderLayer.NOTIFICATION, 240.0F);
        this.runtime.renderTopmostTooltips(graphics, mouseX, mouseY, 280.0F);

        // The Interpretor updates hover against the current root and draws last, on top of every
        // overlay.
        if (ClientRuntime.areDevToolsEnabled()) {
            Interpretor.updateHover(mouseX, mouseY, this.root);
            Interpretor.renderIfOpen(graphics, this.width, this.height, this.root, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // When dev tools are enabled and the Interpretor is open, it gets the first chance to
        // consume the click; only an unhandled click reaches the runtime and then Screen.
        if (ClientRuntime.areDevToolsEnabled() && Interpretor.isOpen() && Interpretor.onMouseClicked(mouseX, mouseY, button, this.root)) {
            return true;
        }

        if (this.runtime.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (ClientRuntime.areDevToolsEnabled() && Interpretor.isOpen() && Interpretor.onMouseScrolled(mouseX, mouseY, scrollY, this.root)) {
            return true;
        }

        if (this.runtime.mouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (ClientRuntime.areDevToolsEnabled() && Interpretor.isOpen() && Interpretor.onMouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }

        if (this.runtime.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (ClientRuntime.areDevToolsEnabled() && Interpretor.isOpen() && Interpretor.onMouseReleased(mouseX, mouseY, button)) {
            return true;
        }

        if (this.runtime.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (ClientRuntime.areDevToolsEnabled() && keyCode == GLFW.GLFW_KEY_I && ctrl && !shift) {
            Interpretor.toggle();
            markLayoutDirty();
            return true;
        }

        // The runtime sees keys before Screen, so it can consume keys that Screen would otherwise
        // handle, such as Escape.
        if (this.runtime.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.runtime.charTyped(codePoint, modifiers)) {
            return true;
        }

        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // The runtime is cleared and root re-synced to whatever the runtime holds after clearing,
        // and the Interpretor is closed, before the client check. Cleanup therefore happens even
        // when no client is attached and super.onClose is skipped.
        this.runtime.clear();
        syncRootReference();
        Interpretor.close();
        if (this.minecraft == null) {
            return;
        }

        super.onClose();
    }

    protected final UiRuntime uiRuntime() {
        return this.runtime;
    }

    /**
     * Single place that copies the runtime's root into the protected field.
     */
    private void syncRootReference() {
        this.root = this.runtime.getRoot();
    }
}
