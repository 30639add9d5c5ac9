/*
 * Static entry points that forward each call to the GlobalUiOverlayManager obtained through
 * getInstance. Each show method returns the String id the manager gives back, which close takes to
 * remove that one entry, while closeAll removes everything. Unlike Notification.show, these toasts
 * do not need a UiOverlayContext.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;

import net.minecraft.resources.ResourceLocation;

/**
 * Utility helpers for quickly displaying toasts and overlays from application code.
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public final class VoxelUiOverlays {
    /**
     * Private so the class only serves as a holder for static methods.
     */
    private VoxelUiOverlays() {
    }

    public static String showToast(String message, NotificationType type, int durationMs) {
        return GlobalUiOverlayManager.getInstance().showToast(message, type, durationMs);
    }

    public static String showOverlay(ResourceLocation resource, UiBindingContext bindings, GlobalUiOverlayOptions options) {
        return GlobalUiOverlayManager.getInstance().showOverlay(resource, bindings, options);
    }

    public static String showModal(ResourceLocation resource, UiBindingContext bindings, GlobalUiOverlayOptions options) {
        return GlobalUiOverlayManager.getInstance().showModal(resource, bindings, options);
    }

    public static void close(String id) {
        GlobalUiOverlayManager.getInstance().close(id);
    }

    public static void closeAll() {
        GlobalUiOverlayManager.getInstance().closeAll();
    }
}
