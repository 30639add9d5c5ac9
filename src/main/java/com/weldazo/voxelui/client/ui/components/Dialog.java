/*
 * Shows a modal card centered over a dimmed backdrop that fills the dialog's whole bounds, both
 * held in one Stack that receives every render, tick and input call. Most setters store a value
 * and rebuild the card panel from the title, content and a cancel/confirm button row. The buttons,
 * Escape and left clicks on the backdrop all go through confirm() or cancel(). These run the user
 * callback first, then onCloseRequest when the matching close flag is set. The dialog never
 * removes itself; closing is left to the onCloseRequest callback.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

/**
 * Dialog modal centré en surimpression.
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public class Dialog extends UINode {

    private static final int DEFAULT_MAX_DIALOG_WIDTH = 360;
    /**
     * Gap kept between the card and each edge of the overlay, so the horizontal room for the card
     * is the width minus 32.
     */
    private static final int SCREEN_MARGIN = 16;
    /**
     * Dimming colour for the backdrop; it is passed through resolveRenderFillColor before drawing.
     */
    private static final int OVERLAY_DIM = 0x99000000;

    private final Stack overlay = new Stack();
    private final BackdropNode backdrop = new BackdropNode();
    private final CenteredDialogNode centeredDialog = new CenteredDialogNode();

    private String title = "";
    /**
     * A zero-size Spacer stands in when no content is set, so rebuildCard always has a node to
     * add.
     */
    private UINode content = new Spacer(0);
    /**
     * Callbacks default to no-ops, and their setters turn null back into a no-op, so confirm() and
     * cancel() can call run() without a null check.
     */
    private Runnable onConfirm = () -> {};
    private Runnable onCancel = () -> {};
    private Runnable onCloseRequest = () -> {};

    private String confirmLabel = "Confirmer";
    private String cancelLabel = "Annuler";

    private boolean dismissOnBackdrop = true;
    private boolean closeOnConfirm = true;
    private boolean closeOnCancel = true;
    private boolean showActions = true;
    private int maxDialogWidth = DEFAULT_MAX_DIALOG_WIDTH;

    public Dialog() {
        overlay.add(backdrop, 0);
        overlay.add(centeredDialog, 10);
        // Field initializers have already run, so this first rebuild uses the defaults and
        // getDialogPanel() returns a complete card before any setter is called.
        rebuildCard();
    }

    public Dialog title(String title) {
        this.title = title == null ? "" : title;
        rebuildCard();
        return this;
    }

    public Dialog content(UINode content) {
        // The same content node is added again to every new card that later setters build.
        this.content = content == null ? new Spacer(0) : content;
        rebuildCard();
        return this;
    }

    public Dialog onConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm == null ? () -> {} : onConfirm;
        rebuildCard();
        return this;
    }

    public Dialog onCancel(Runnable onCancel) {
        this.onCancel = onCancel == null ? () -> {} : onCancel;
        // No rebuild is needed because the button holds this::cancel, which reads the onCancel
        // field at click time.
        return this;
    }

    public Dialog onCloseRequest(Runnable onCloseRequest) {
        this.onCloseRequest = onCloseRequest == null ? () -> {} : onCloseRequest;
        return this;
    }

    public Dialog confirmLabel(String confirmLabel) {
        this.confirmLabel = confirmLabel == null || confirmLabel.isBlank() ? "Confirmer" : confirmLabel;
        rebuildCard();
        return this;
    }

    public Dialog cancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel == null || cancelLabel.isBlank() ? "Annuler" : cancelLabel;
        rebuildCard();
        return this;
    }

    public Dialog dismissOnBackdrop(boolean dismissOnBackdrop) {
        this.dismissOnBackdrop = dismissOnBackdrop;
        return this;
    }

    public Dialog closeOnConfirm(boolean closeOnConfirm) {
        this.closeOnConfirm = closeOnConfirm;
        return this;
    }

    public Dialog closeOnCancel(boolean closeOnCancel) {
        this.closeOnCancel = closeOnCancel;
        return this;
    }

    public Dialog maxDialogWidth(int maxDialogWidth) {
        // Clamped to the card's minWidth of 220; for example, maxDialogWidth(150) stores 220.
        this.maxDialogWidth = Math.max(220, maxDialogWidth);
        rebuildCard();
        return this;
    }

    public Dialog showActions(boolean showActions) {
        this.showActions = showActions;
        rebuildCard();
        return this;
    }

    public String getTitle() { return title; }
    public UINode getContent() { return content; }
    public String getConfirmLabel() { return confirmLabel; }
    public String getCancelLabel() { return cancelLabel; }
    public boolean isDismissOnBackdrop() { return dismissOnBackdrop; }
    public boolean isShowActions() { return showActions; }
    public int getMaxDialogWidth() { return maxDialogWidth; }

    /**
     * Each rebuild replaces this panel, so a reference taken earlier no longer matches what is
     * drawn after a later setter.
     */
    public Panel getDialogPanel() { return centeredDialog.card; }

    @Override
    public List<UINode> getLifecycleChildren() {
        // Only the card is exposed as a lifecycle child; the backdrop and the Stack are not.
        return List.of(getDialogPanel());
    }

    @Override
    public void measure(int availableWidth) {
        // Claims the full width inside its margins but only minHeight, so its real height comes
        // from layout.
        measuredWidth = Math.max(0, availableWidth - marginLeft - marginRight);
        measuredHeight = Math.max(minHeight, 0);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        // The caller's stretchMainAxis is ignored; true is passed both here and to the overlay,
        // which gets the bounds that super.layout set.
        super.layout(x, y, width, availableHeight, true);
        overlay.layout(this.x, this.y, this.width, height, true);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        overlay.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Unlike scroll, drag and release below, the overlay's click result is returned as is.
        return overlay.onClick(mouseX, mouseY, button);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always cancels and is never forwarded to the card, so focused inputs cannot
        // consume it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
            return true;
        }
        return overlay.onKeyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        return overlay.onCharTyped(codePoint, modifiers);
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        // The overlay's result is dropped and true returned, so scroll, drag and release events
        // never reach nodes behind the dialog.
        overlay.onMouseScrolled(mouseX, mouseY, delta);
        return true;
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        overlay.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
        return true;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        overlay.onMouseReleased(mouseX, mouseY, button);
        return true;
    }

    @Override
    public void tick() {
        overlay.tick();
    }

    private void confirm() {
        // The user callback runs before the close request, so it sees the dialog still open; with
        // closeOnConfirm(false) only onConfirm runs, and the dialog stays until the owner closes
        // it.
        onConfirm.run();
        if (closeOnConfirm) onCloseRequest.run();
    }

    private void cancel() {
        onCancel.run();
        if (closeOnCancel) onCloseRequest.run();
    }

    private void rebuildCard() {
        // A new Panel is built on every call and the previous one is dropped; children go title,
        // content, then actions, with an 8 px gap and 12 px padding.
        Panel card = new Panel(Direction.COLUMN, 8)
                .padding(12)
                .background(Theme.surfaceColor())
                .border(Theme.borderBrightColor())
                .minWidth(220)
                .maxWidth(maxDialogWidth);

        // The title setter turns null into an empty string, so a blank title just leaves out the
        // label.
        if (!title.isBlank()) {
            card.add(new Label(title).color(Theme.textAccentColor()).scale(1.1f));
        }

        if (content != null) {
            card.add(content);
        }

        if (showActions) {
            Panel actions = new Panel(Direction.ROW, 8);
            // Cancel goes first and confirm second in the row, each at 50 percent width so they
            // split it evenly; only confirm gets the accent colours.
            actions.add(new Button(cancelLabel, this::cancel)
                    .size(Button.Size.LARGE)
                    .widthPercent(50.0));
            actions.add(new Button(confirmLabel, this::confirm)
                    .size(Button.Size.LARGE)
                    .widthPercent(50.0)
                    .colors(Theme.accentDimColor(), Theme.accentColor(), Theme.borderBrightColor(), Theme.textPrimaryColor())
            );
            card.add(actions);
        }

        // Only swaps the panel in; the new card is measured and placed on the next layout call.
        centeredDialog.setCard(card);
    }

    /**
     * An inner, non-static class, so it can read dismissOnBackdrop and call the dialog's cancel().
     */
    private final class BackdropNode extends UINode implements UiRenderContributor {

        @Override
        public void measure(int availableWidth) {
            // Reports zero height; its drawn size is whatever bounds layout gives it.
            measuredWidth = Math.max(0, availableWidth);
            measuredHeight = 0;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Draws the same sharp rectangle as contributeRender, over its full bounds, using the
            // shared service instance.
            UiRenderService renderService = UiRenderService.getInstance();
            renderService.render(new UiShapeCommand(UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    resolveShaderVariant("default"),
                    UiShapeType.RECTANGLE, x, y, width, height, resolveRenderFillColor(OVERLAY_DIM), 0, 0f,
                    "sharp"));
        }

        @Override
        public boolean onClick(int mouseX, int mouseY, int button) {
            // Clicks other than button 0 are consumed without action, so they do not pass through
            // to anything beneath.
            if (button != 0) return true;
            // Takes the cancel path, so onCloseRequest runs only if closeOnCancel is also set.
            if (dismissOnBackdrop) Dialog.this.cancel();
            return true;
        }

        @Override
        public void contributeRender(UiRenderService renderService) {
            renderService.render(new UiShapeCommand(UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    resolveShaderVariant("default"),
                    UiShapeType.RECTANGLE, x, y, width, height, resolveRenderFillColor(OVERLAY_DIM), 0, 0f,
                    "sharp"));
        }
    }

    private static final class CenteredDialogNode extends UINode {

        /**
         * Placeholder until the Dialog constructor's first rebuildCard call installs the real
         * card.
         */
        private Panel card = new Panel(Direction.COLUMN, 8);

        private void setCard(Panel card) {
            this.card = card;
        }

        @Override
        public void measure(int availableWidth) {
            measuredWidth = Math.max(0, availableWidth);
            measuredHeight = 0;
        }

        @Override
        public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
            super.layout(x, y, width, availableHeight, true);

            // Example: width 400 and card max 360 give min(368, 360) = 360; width 200 gives
            // min(168, 360) = 168, raised to 220, so the card can be wider than the room inside
            // the margins.
            int maxCardWidth = Math.max(220, Math.min(width - (SCREEN_MARGIN * 2), card.getMaxWidth()));
            card.measure(maxCardWidth);

            int cardOuterWidth = Math.min(card.getMeasuredWidth(), maxCardWidth);
            int cardOuterHeight = card.getMeasuredHeight();

            // With width 200 and a 220-wide card, (200 - 220) / 2 = -10 is raised to 0, so an
            // oversized card is left-aligned at x instead of starting off to the left.
            int cardX = this.x + Math.max(0, (this.width - cardOuterWidth) / 2);
            // Example: height 300 and card height 100 give y + 100; a card 290 tall gives (300 -
            // 290) / 2 = 5, raised to the 16 px margin.
            int cardY = this.y + Math.max(SCREEN_MARGIN, (height - cardOuterHeight) / 2);

            // Pulls a card that crosses the bottom margin back up, but never above the top margin;
            // with height 300 and a card 290 tall, max(y + 16, y - 6) keeps y + 16, and the card
            // runs past the bottom.
            if (cardY + cardOuterHeight > this.y + height - SCREEN_MARGIN) {
                cardY = Math.max(this.y + SCREEN_MARGIN, (this.y + height - SCREEN_MARGIN) - cardOuterHeight);
            }

            card.layout(cardX, cardY, cardOuterWidth, cardOuterHeight, false);
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            card.render(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean onClick(int mouseX, int mouseY, int button) {
            // Any click inside the card is consumed, handled or not, so it never reaches the
            // backdrop; outside clicks return false.
            if (card.isHovered(mouseX, mouseY)) {
                if (!card.onClick(mouseX, mouseY, button)) {
                    // no-op
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
            return card.onKeyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean onCharTyped(char codePoint, int modifiers) {
            return card.onCharTyped(codePoint, modifiers);
        }

        @Override
        public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
            // Scrolling reaches the card only while the pointer is over it.
            return card.isHovered((int) mouseX, (int) mouseY) && card.onMouseScrolled(mouseX, mouseY, delta);
        }

        @Override
        public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // Drag and release are forwarded wherever the pointer is, so a drag that started
            // inside the card still reaches it after leaving its bounds.
            return card.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean onMouseReleased(double mouseX, double mouseY, int button) {
            return card.onMouseReleased(mouseX, mouseY, button);
        }

        @Override
        public void tick() {
            card.tick();
        }
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // Uses the active render context's layer and falls back to OVERLAY when there is none.
        return renderService.currentContext() == null ? UiRenderLayer.OVERLAY : renderService.currentContext().layer();
    }
}
