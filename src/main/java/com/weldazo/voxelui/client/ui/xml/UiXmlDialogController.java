/*
 * Keeps the Dialog nodes of the current UI tree and mirrors the first visible one into the
 * overlay's single modal slot. updateRoot replaces the list. sync shows the first visible dialog,
 * or hides the one this controller showed when no dialog is visible. clear hides that dialog and
 * forgets the list. activeDialog records which modal this controller opened, so it only ever hides
 * that one.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.screens.UiOverlayContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs XML-authored dialog visibility with the overlay context's modal.
 */
public final class UiXmlDialogController {
    
    /**
     * Collected depth-first in pre-order, so the first visible dialog is the earliest one in tree
     * order.
     */
    private List<Dialog> dialogs = List.of();
    private Dialog activeDialog;
    
    public void updateRoot(UINode root) {
        
        dialogs = collectDialogs(root);
        
    }
    
    public void sync(UiOverlayContext overlayContext) {
        
        Dialog currentModal = overlayContext.getModal();
        if(currentModal != null && currentModal != activeDialog) {
            // A modal not opened by this controller takes precedence over XML dialogs.
            return;
        }
        
        Dialog nextVisibleDialog = dialogs.stream().filter(UINode::isVisible).findFirst().orElse(null);
        if(nextVisibleDialog == null) {
            hideActiveDialog(overlayContext);
            return;
        }
        
        // This skips showModal when the dialog is already the modal, so repeated syncs do not
        // reopen it.
        if(currentModal != nextVisibleDialog) {
            overlayContext.showModal(nextVisibleDialog);
        }
        activeDialog = nextVisibleDialog;
        
    }
    
    public void clear(UiOverlayContext overlayContext) {
        
        hideActiveDialog(overlayContext);
        dialogs = List.of();
        
    }
    
    private void hideActiveDialog(UiOverlayContext overlayContext) {
        
        // The modal is hidden only if it is still the one this controller opened; activeDialog is
        // cleared either way.
        if(activeDialog != null && overlayContext.getModal() == activeDialog) {
            overlayContext.hideModal();
        }
        activeDialog = null;
        
    }
    
    private static List<Dialog> collectDialogs(UINode node) {
        
        if(node == null) {
            return List.of();
        }
        
        List<Dialog> collected = new ArrayList<>();
        collect(node, collected);
        return List.copyOf(collected);
        
    }
    
    private static void collect(UINode node, List<Dialog> dialogs) {
        
        if(node == null) {
            return;
        }
        if(node instanceof Dialog dialog) {
            dialogs.add(dialog);
        }
        // Descends through lifecycle children, so only dialogs reachable that way are found.
        for(UINode child : node.getLifecycleChildren()) {
            collect(child, dialogs);
        }
        
    }
    
}
