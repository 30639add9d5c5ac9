package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.components.Dialog;

import java.util.List;

/**
 * Capability for the host screen responsible for rendering and managing overlays.
 */
public interface UiOverlayContext {
    void showModal(Dialog modal);

    void hideModal();

    Dialog getModal();

    /**
     * Notification.show pushes toasts through here. UIScreen passes them on to its runtime.
     */
    void pushNotification(Notification notification);

    List<Notification> getNotifications();
}
