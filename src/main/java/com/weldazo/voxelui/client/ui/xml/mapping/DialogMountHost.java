/*
 * Wraps a Dialog in a node that takes no space and draws nothing, so the dialog can sit in the UI
 * tree. The constructor makes the host the dialog's parent, and lifecycle traversal reaches the
 * dialog through getLifecycleChildren.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Invisible, zero-sized host node that owns a {@link Dialog} and exposes it
 * as its only lifecycle child.
 */
@ApiStatus(ApiStability.INTERNAL)
public final class DialogMountHost extends UINode {
    private final Dialog dialog;

    public DialogMountHost(final Dialog dialog) {
        this.dialog = Objects.requireNonNull(dialog, "dialog");
        // Parenting happens at construction, so the dialog is linked to the host as soon as the
        // host exists.
        this.dialog.setParent(this);
    }

    public Dialog dialog() {
        return this.dialog;
    }

    @Override
    public void measure(final int availableWidth) {
        // Measuring as zero by zero keeps the host from taking space in its parent's layout,
        // whatever width is available.
        this.measuredWidth = 0;
        this.measuredHeight = 0;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The host itself draws nothing.
    }

    @Override
    public List<UINode> getLifecycleChildren() {
        // The dialog is reported as the only lifecycle child, so lifecycle calls on the host reach
        // it.
        return List.of(this.dialog);
    }
}
