/*
 * Turns a dialog element into a Dialog component and returns it wrapped in a DialogMountHost, so
 * the mapped node is the host and not the dialog itself. Most options can be written in camelCase
 * or kebab-case; when both spellings are present, only the camelCase one is read. The title is the
 * only option also bound for later changes. Children that are not style children become the dialog
 * content. The original and styled child lists are paired by index.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.DialogMountHost;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.List;
import java.util.Set;

/**
 * Maps the {@code <dialog>} XML template into a {@link DialogMountHost}.
 */
public final class DialogMapper implements ComponentMapper {

    /**
     * Tag names this mapper handles.
     */
    private static final Set<String> TAGS = Set.of("dialog");
    /**
     * Both spellings of each option are listed, since map checks every alias separately; title has
     * a single spelling.
     */
    private static final Set<String> ATTRIBUTES = Set.of(
            "title",
            "confirmLabel", "confirm-label", "cancelLabel", "cancel-label",
            "dismissOnBackdrop", "dismiss-on-backdrop",
            "closeOnConfirm", "close-on-confirm",
            "closeOnCancel", "close-on-cancel",
            "maxDialogWidth", "max-dialog-width",
            "showActions", "show-actions"
    );

    @Override
    public Set<String> tags() {
        return TAGS;
    }

    @Override
    public Set<String> supportedAttributes() {
        return ATTRIBUTES;
    }

    @Override
    public UINode map(MappingContext context) {
        // Actions are switched off before any attribute is read. A dialog with neither showActions
        // spelling therefore has no action row, whatever Dialog's own default is.
        Dialog dialog = new Dialog().showActions(false);
        // The else-if means the kebab-case spelling is read only when the camelCase one is absent;
        // the same pattern is used for every aliased option below.
        if (context.styledNode().hasAttribute("showActions")) {
            dialog.showActions(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    false,
                    "showActions"));
        } else if (context.styledNode().hasAttribute("show-actions")) {
            dialog.showActions(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    false,
                    "show-actions"));
        }

        // The title is set once now and then bound. When its source changes, the lambda re-reads
        // the attribute, sets it again and raises a MEASURE invalidation.
        if (context.styledNode().hasAttribute("title")) {
            dialog.title(AttributeReader.readRequiredString(
                    context.bindingResolver(),
                    context.styledNode(),
                    "title"));
            AttributeBinder.bindObservableAttribute(
                    context,
                    context.styledNode(),
                    "title",
                    dialog,
                    () -> dialog.title(AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "title")),
                    AttributeBinder.UiInvalidation.MEASURE);
        }
        // Unlike the title, the button labels are read once here and are not bound, so later
        // changes to their source are not applied.
        if (context.styledNode().hasAttribute("confirmLabel")) {
            dialog.confirmLabel(AttributeReader.readRequiredString(
                    context.bindingResolver(),
                    context.styledNode(),
                    "confirmLabel"));
        } else if (context.styledNode().hasAttribute("confirm-label")) {
            dialog.confirmLabel(AttributeReader.readRequiredString(
                    context.bindingResolver(),
                    context.styledNode(),
                    "confirm-label"));
        }
        if (context.styledNode().hasAttribute("cancelLabel")) {
            dialog.cancelLabel(AttributeReader.readRequiredString(
                    context.bindingResolver(),
                    context.styledNode(),
                    "cancelLabel"));
        } else if (context.styledNode().hasAttribute("cancel-label")) {
            dialog.cancelLabel(AttributeReader.readRequiredString(
                    context.bindingResolver(),
                    context.styledNode(),
                    "cancel-label"));
        }
        // The three close and dismiss flags pass true as the reader's fallback argument, where
        // showActions passes false.
        if (context.styledNode().hasAttribute("dismissOnBackdrop")) {
            dialog.dismissOnBackdrop(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "dismissOnBackdrop"));
        } else if (context.styledNode().hasAttribute("dismiss-on-backdrop")) {
            dialog.dismissOnBackdrop(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "dismiss-on-backdrop"));
        }
        if (context.styledNode().hasAttribute("closeOnConfirm")) {
            dialog.closeOnConfirm(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "closeOnConfirm"));
        } else if (context.styledNode().hasAttribute("close-on-confirm")) {
            dialog.closeOnConfirm(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "close-on-confirm"));
        }
        if (context.styledNode().hasAttribute("closeOnCancel")) {
            dialog.closeOnCancel(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "closeOnCancel"));
        } else if (context.styledNode().hasAttribute("close-on-cancel")) {
            dialog.closeOnCancel(AttributeReader.readBoolean(
                    context.bindingResolver(),
                    context.styledNode(),
                    true,
                    "close-on-cancel"));
        }
        // The width is read as an int with a fallback argument of 0, and is only applied when one
        // of the spellings is present.
        if (context.styledNode().hasAttribute("maxDialogWidth")) {
            dialog.maxDialogWidth(AttributeReader.readInt(
                    context.bindingResolver(),
                    context.styledNode(),
                    0,
                    "maxDialogWidth"));
        } else if (context.styledNode().hasAttribute("max-dialog-width")) {
            dialog.maxDialogWidth(AttributeReader.readInt(
                    context.bindingResolver(),
                    context.styledNode(),
                    0,
                    "max-dialog-width"));
        }

        // Emptiness is tested only on the styled list, but mapDialogContent indexes both lists at
        // the same positions. The original and styled nodes must therefore have the same non-style
        // children in the same order. When there are none, no content is set.
        List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());
        List<UiXmlNode> styledChildren = MappingHelpers.nonStyleChildren(context.styledNode());
        if (!styledChildren.isEmpty()) {
            dialog.content(mapDialogContent(context, originalChildren, styledChildren));
        }

        // A close request (Esc, Cancel, Confirm, backdrop) hides the dialog; the dialog controller
        // then takes its modal down.
        dialog.onCloseRequest(() -> dialog.visible(false));
        return new DialogMountHost(dialog);
    }

    /**
     * With one child, that child's mapped node is used directly as the content. With two or more,
     * each is mapped in order into a column Panel built with 8 as its second argument. For
     * example, three children give a panel holding three mapped nodes. The caller never passes an
     * empty list.
     */
    private static UINode mapDialogContent(
            MappingContext context,
            List<UiXmlNode> originalChildren,
            List<UiXmlNode> styledChildren
    ) {
        if (styledChildren.size() == 1) {
            return context.mapChild(originalChildren.get(0), styledChildren.get(0));
        }

        Panel content = new Panel(Direction.COLUMN, 8);
        for (int i = 0; i < styledChildren.size(); i++) {
            content.add(context.mapChild(originalChildren.get(i), styledChildren.get(i)));
        }
        return content;
    }
}
