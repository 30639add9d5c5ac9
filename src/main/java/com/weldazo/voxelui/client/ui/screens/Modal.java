/*
 * Opens a confirm or cancel Dialog as a modal: a caller lambda configures a Builder, then the
 * built dialog is shown through the given UiOverlayContext. The Builder starts from defaults and
 * normalises null or blank input back to them. The dialog's close request hides the modal on that
 * same context.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.components.Spacer;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.Objects;
import java.util.function.Consumer;

/** Convenience helper API to open simple modal dialogs on top of gameplay. */
public final class Modal {

    private Modal() {
    }

    public static void show(UiOverlayContext overlayContext, Consumer<Builder> configurer) {
        Objects.requireNonNull(overlayContext, "overlayContext");
        Objects.requireNonNull(configurer, "configurer");

        // The builder holds the context so build can send the close request to its hideModal; if
        // the configurer throws, nothing is shown.
        Builder builder = new Builder(overlayContext);
        configurer.accept(builder);
        overlayContext.showModal(builder.build());
    }

    public static final class Builder {
        private final UiOverlayContext overlayContext;

        private String title;
        private UINode content;
        private Runnable onConfirm;
        private Runnable onCancel;
        private String confirmLabel;
        private String cancelLabel;
        private boolean dismissOnBackdrop;
        private boolean closeOnConfirm;
        private boolean closeOnCancel;
        private int maxDialogWidth;

        /**
         * Defaults are an empty title, a zero-size Spacer, no-op callbacks, labels "Confirmer" and
         * "Annuler", closing on confirm, cancel and backdrop, and a width of 360.
         */
        private Builder(UiOverlayContext overlayContext) {
            this.overlayContext = overlayContext;
            this.title = "";
            this.content = new Spacer(0);
            this.onConfirm = () -> {
            };
            this.onCancel = () -> {
            };
            this.confirmLabel = "Confirmer";
            this.cancelLabel = "Annuler";
            this.dismissOnBackdrop = true;
            this.closeOnConfirm = true;
            this.closeOnCancel = true;
            this.maxDialogWidth = 360;
        }

        public Builder title(String title) {
            // Null becomes an empty title, so the Dialog never receives null.
            this.title = title == null ? "" : title;
            return this;
        }

        public Builder content(UINode content) {
            // Null content is replaced by a zero-size Spacer, so the dialog always has a node.
            this.content = content == null ? new Spacer(0) : content;
            return this;
        }

        public Builder onConfirm(Runnable onConfirm) {
            // Null becomes a no-op, so the Dialog can always call the callback.
            this.onConfirm = onConfirm == null ? (() -> {
            }) : onConfirm;
            return this;
        }

        public Builder onCancel(Runnable onCancel) {
            this.onCancel = onCancel == null ? (() -> {
            }) : onCancel;
            return this;
        }

        public Builder confirmLabel(String confirmLabel) {
            // A null or blank label falls back to the default, so "  " gives "Confirmer".
            this.confirmLabel = (confirmLabel == null || confirmLabel.isBlank()) ? "Confirmer" : confirmLabel;
            return this;
        }

        public Builder cancelLabel(String cancelLabel) {
            this.cancelLabel = (cancelLabel == null || cancelLabel.isBlank()) ? "Annuler" : cancelLabel;
            return this;
        }

        public Builder dismissOnBackdrop(boolean dismissOnBackdrop) {
            this.dismissOnBackdrop = dismissOnBackdrop;
            return this;
        }

        public Builder closeOnConfirm(boolean closeOnConfirm) {
            this.closeOnConfirm = closeOnConfirm;
            return this;
        }

        public Builder closeOnCancel(boolean closeOnCancel) {
            this.closeOnCancel = closeOnCancel;
            return this;
        }

        public Builder maxDialogWidth(int maxDialogWidth) {
            // Clamped to at least 220, so 100 becomes 220; the default of 360 set in the
            // constructor is not run through this clamp.
            this.maxDialogWidth = Math.max(220, maxDialogWidth);
            return this;
        }

        /**
         * Each call makes a new Dialog; its close request hides whatever modal the context is
         * showing at that moment.
         */
        private Dialog build() {
            return new Dialog()
                    .title(title)
                    .content(content)
                    .onConfirm(onConfirm)
                    .onCancel(onCancel)
                    .confirmLabel(confirmLabel)
                    .cancelLabel(cancelLabel)
                    .dismissOnBackdrop(dismissOnBackdrop)
                    .closeOnConfirm(closeOnConfirm)
                    .closeOnCancel(closeOnCancel)
                    .maxDialogWidth(maxDialogWidth)
                    .onCloseRequest(overlayContext::hideModal);
        }
    }
}
