/*
 * Mutable, fluent options for an overlay, where every setter returns this for chaining and some
 * normalise their input. A new instance is not modal, has no timeout, is centred, can be dismissed
 * from the backdrop or with Esc, does not dim, has zIndex 0 and a maximum width of 360.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

/** Options for global overlays shown above the current gameplay flow. */
@ApiStatus(ApiStability.EXPERIMENTAL)
public final class GlobalUiOverlayOptions {

    public enum Anchor {
        CENTER,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private boolean modal;
    /**
     * A value of 0 means no timeout; the overlay entry then never expires on its own.
     */
    private int timeoutMs;
    private Anchor anchor = Anchor.CENTER;
    private boolean dismissOnBackdrop = true;
    private boolean closeOnEsc = true;
    private boolean dimBackground;
    /**
     * Higher values are drawn on top and receive input first; equal values fall back to opening
     * order.
     */
    private int zIndex;
    private int maxWidth = 360;

    public static GlobalUiOverlayOptions defaults() {
        return new GlobalUiOverlayOptions();
    }

    public boolean modal() {
        return modal;
    }

    public GlobalUiOverlayOptions modal(boolean modal) {
        this.modal = modal;
        return this;
    }

    public int timeoutMs() {
        return timeoutMs;
    }

    public GlobalUiOverlayOptions timeoutMs(int timeoutMs) {
        // Negative input is clamped to 0, which turns the timeout off.
        this.timeoutMs = Math.max(0, timeoutMs);
        return this;
    }

    public Anchor anchor() {
        return anchor;
    }

    public GlobalUiOverlayOptions anchor(Anchor anchor) {
        // Null falls back to CENTER, so the getter never returns null.
        this.anchor = anchor == null ? Anchor.CENTER : anchor;
        return this;
    }

    public boolean dismissOnBackdrop() {
        return dismissOnBackdrop;
    }

    public GlobalUiOverlayOptions dismissOnBackdrop(boolean dismissOnBackdrop) {
        this.dismissOnBackdrop = dismissOnBackdrop;
        return this;
    }

    public boolean closeOnEsc() {
        return closeOnEsc;
    }

    public GlobalUiOverlayOptions closeOnEsc(boolean closeOnEsc) {
        this.closeOnEsc = closeOnEsc;
        return this;
    }

    public boolean dimBackground() {
        return dimBackground;
    }

    public GlobalUiOverlayOptions dimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        return this;
    }

    public int zIndex() {
        return zIndex;
    }

    public GlobalUiOverlayOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public int maxWidth() {
        return maxWidth;
    }

    public GlobalUiOverlayOptions maxWidth(int maxWidth) {
        // Clamped to at least 120, so 80 becomes 120 while 500 is kept.
        this.maxWidth = Math.max(120, maxWidth);
        return this;
    }
}
