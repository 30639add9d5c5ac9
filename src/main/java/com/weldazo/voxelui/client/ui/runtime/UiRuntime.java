/*
 * Drives one host's UI tree: a root panel, an optional modal dialog and a list of notifications.
 * Replacing the root lays out the new tree before the old tree is unmounted and the new one is
 * mounted. After that, layout is redone lazily at render time whenever a dirty flag, the tree's
 * own dirty state, the viewport size or the pixel scale has changed since the last pass. Rendering
 * is split into separate root, modal, notification and tooltip passes that the host calls. Each
 * pass opens and closes frames on the shared render and text services. Input is converted from
 * screen to UI coordinates and offered to the modal first, then to the root.
 */
package com.weldazo.voxelui.client.ui.runtime;

import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.components.Dropdown;
import com.weldazo.voxelui.client.ui.components.ForEach;
import com.weldazo.voxelui.client.ui.components.Grid;
import com.weldazo.voxelui.client.ui.components.ItemSlot;
import com.weldazo.voxelui.client.ui.components.ItemStackView;
import com.weldazo.voxelui.client.ui.components.ListView;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.components.ScrollPanel;
import com.weldazo.voxelui.client.ui.components.Stack;
import com.weldazo.voxelui.client.ui.components.Tabs;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.screens.Notification;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.Logger;

/**
 * Runtime responsible for orchestrating the UI tree of a {@link UiHost}.
 * <p>
 * It handles:
 * - Mounting and unmounting of the UI tree
 * - Layout and measurement
 * - Modal and Notification management
 * - Input dispatching
 * - The core rendering loop
 */
public final class UiRuntime {

    /**
     * The logger and the timing counters below are static, so the logged averages cover renderRoot
     * calls from every runtime together.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static long lastFrameLogNanos = 0;
    private static int framesSinceLog = 0;
    private static long totalFrameNanos = 0;

    private final UiHost host;
    private final UiRenderService renderService = UiRenderService.getInstance();
    private final UiTextRenderService textRenderService = UiTextRenderService.getInstance();
    /**
     * Stays null until swapRoot or rebuildRoot supplies a panel, and is set back to null by clear;
     * most methods do nothing or return false while it is null.
     */
    private Panel root;
    private Dialog modal;
    /**
     * Filled by pushNotification and pruned in tick. It never holds null, which keeps List.copyOf
     * in getNotifications from throwing.
     */
    private final List<Notification> notifications = new ArrayList<>();

    /**
     * Starts true, so the first ensureLayoutCurrent call always does a full refreshLayout.
     */
    private boolean layoutDirty = true;
    /**
     * UiViewportMetrics clamps both sizes to at least 1, so these -1 sentinels can never match a
     * real viewport and force a relayout after construction or clear.
     */
    private int lastLayoutViewportWidth = -1;
    private int lastLayoutViewportHeight = -1;
    private float lastRenderPixelScale = -1.0F;

    public UiRuntime(UiHost host) {
        this.host = Objects.requireNonNull(host, "host");
    }

    public Panel getRoot() {
        return root;
    }

    public Dialog getModal() {
        return modal;
    }

    /**
     * Callers get an unmodifiable snapshot; adding to or removing from it cannot change what is
     * ticked or rendered.
     */
    public List<Notification> getNotifications() {
        return List.copyOf(notifications);
    }

    /**
     * Only sets the flag. The relayout happens on the next ensureLayoutCurrent call, which
     * renderRoot makes each frame.
     */
    public void markLayoutDirty() {
        layoutDirty = true;
    }

    /**
     * Only the factory is null-checked. If it returns null, swapRoot unmounts the old tree and
     * leaves the runtime without a root, but the modal and notifications are kept.
     */
    public void rebuildRoot(Supplier<Panel> rootFactory) {
        Objects.requireNonNull(rootFactory, "rootFactory");
        swapRoot(rootFactory.get());
    }

    /**
     * The new tree is measured and laid out before it is mounted, and the old tree is fully
     * unmounted before the new one is mounted. Dropdowns are switched to overlay mode both before
     * layout and again after it, since the walk only reaches the children that exist when it runs.
     */
    public void swapRoot(Panel nextRoot) {
        Panel previousRoot = root;
        root = nextRoot;
        configureDropdownOverlayMode(root);
        markLayoutDirty();
        refreshLayout();
        configureDropdownOverlayMode(root);
        unmountTree(previousRoot);
        mountTree(root);
    }

    /**
     * Drives the log below: calls 1 to 5 are logged, then every 60th call (60, 120, ...).
     */
    private static long layoutCallCount = 0;

    /**
     * Always does a full pass, whatever the dirty flags say. The root is first measured at the
     * host's content width. The host may then choose a different layout width, and the root is
     * measured again only when it does. For example, a requested width of 300 that resolves to 280
     * measures twice, at 300 and then at 280, and lays out at 280. The start Y comes from the
     * final measured height.
     */
    public void refreshLayout() {
        if (root == null) {
            return;
        }

        layoutCallCount++;
        if (layoutCallCount <= 5 || layoutCallCount % 60 == 0) {
            LOGGER.info("[VoxelUI] refreshLayout() call #{} - layoutDirty={} hasDirtyState={}",
                    layoutCallCount, layoutDirty, root != null && root.hasDirtyLayoutState());
        }

        // The viewport is read before layout but only stored at the end, so ensureLayoutCurrent
        // compares against the size this layout was built for.
        UiViewportMetrics viewport = host.viewportMetrics();
        // The host's own methods, so screens that override them decide the width and position.
        int requestedWidth = host.getContentWidth();
        root.measure(requestedWidth);
        int layoutWidth = host.resolveRootLayoutWidth(root, requestedWidth);
        if (layoutWidth != requestedWidth) {
            root.measure(layoutWidth);
        }

        root.layout(
                host.getStartX(layoutWidth),
                host.getStartY(root.getMeasuredHeight()),
                layoutWidth);

        // The modal is laid out against the full UI area, not against the root's width.
        layoutModal();

        // Dirty state is cleared only after root and modal are laid out; otherwise
        // hasDirtyLayoutState would trigger another full pass on the next frame.
        root.clearDirtyStateRecursively();
        if (modal != null) {
            modal.clearDirtyStateRecursively();
        }
        layoutDirty = false;
        lastLayoutViewportWidth = viewport.guiWidth();
        lastLayoutViewportHeight = viewport.guiHeight();
        lastRenderPixelScale = host.renderMetrics().pixelScale();
    }

    /**
     * Does a full refreshLayout if any of five things changed since the last one: the dirty flag,
     * the tree's own dirty state, the viewport width, the viewport height or the pixel scale.
     * Otherwise only the modal is laid out again, which happens on every call.
     */
    public void ensureLayoutCurrent() {
        if (root == null) {
            return;
        }

        UiViewportMetrics viewport = host.viewportMetrics();
        if (layoutDirty
                || root.hasDirtyLayoutState()
                || lastLayoutViewportWidth != viewport.guiWidth()
                || lastLayoutViewportHeight != viewport.guiHeight()
                || Float.compare(lastRenderPixelScale, host.renderMetrics().pixelScale()) != 0) {
            refreshLayout();
            return;
        }

        layoutModal();
    }

    /**
     * Showing the dialog that is already shown only lays it out again, without a remount. A
     * different dialog, or null, unmounts the current one first; the new one is laid out before it
     * is mounted.
     */
    public void showModal(Dialog nextModal) {
        if (modal == nextModal) {
            layoutModal();
            return;
        }
        unmountTree(modal);
        modal = nextModal;
        layoutModal();
        mountTree(modal);
    }

    /**
     * Safe to call with no modal, since unmountTree ignores null.
     */
    public void hideModal() {
        unmountTree(modal);
        modal = null;
    }

    /**
     * Null notifications are dropped silently.
     */
    public void pushNotification(Notification notification) {
        if (notification != null) {
            notifications.add(notification);
        }
    }

    /**
     * Each notification ticks once, and any that expire on this tick are removed right away.
     */
    public void tick() {
        if (root != null) {
            root.tick();
        }
        if (modal != null) {
            modal.tick();
        }
        notifications.forEach(Notification::tick);
        notifications.removeIf(Notification::isExpired);
    }

    /**
     * Returns the runtime to its constructed state. The modal is unmounted before the root, and
     * the layout sentinels are reset so the next root gets a full layout.
     */
    public void clear() {
        hideModal();
        unmountTree(root);
        root = null;
        notifications.clear();
        layoutDirty = true;
        lastLayoutViewportWidth = -1;
        lastLayoutViewportHeight = -1;
        lastRenderPixelScale = -1.0F;
    }

    /**
     * Makes no draw call when there is no root. Layout is brought up to date first, then the tree
     * is drawn on the given layer. Expanded dropdowns are then drawn in a second pass on the
     * OVERLAY layer. Text and graphics are flushed after each pass, so the overlay lands on top of
     * the tree. Render-dirty flags are cleared only after both passes.
     */
    public void renderRoot(GuiGraphics graphics, int screenMouseX, int screenMouseY, float partialTick, float translateY,
            UiRenderLayer layer) {
        if (root == null) {
            return;
        }

        long frameStart = System.nanoTime();
        ensureLayoutCurrent();

        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        float uiScale = host.uiScale();

        graphics.pose().pushPose();
        // The vertical offset is applied only when nonzero and is undone by the popPose below.
        if (translateY != 0.0F) {
            graphics.pose().translate(0.0F, translateY, 0.0F);
        }

        textRenderService.beginFrame(graphics);
        renderService.beginFrame(graphics, host.uiWidth(), host.uiHeight(), uiScale, layer);
        root.render(graphics, uiMouseX, uiMouseY, partialTick);
        textRenderService.flush(UiTextRenderers.current());
        graphics.flush();

        // Switches layer in the middle of the frame; the dropdown overlay pass needs no second
        // beginFrame.
        renderService.setLayer(UiRenderLayer.OVERLAY);
        renderExpandedDropdownOverlays(root, graphics, uiMouseX, uiMouseY, partialTick);
        textRenderService.flush(UiTextRenderers.current());
        graphics.flush();

        renderService.endFrame();
        textRenderService.endFrame();
        graphics.pose().popPose();
        root.clearRenderDirtyRecursively();

        // Timing accumulates until more than two seconds have passed since the last log. The
        // average is truncated to whole milliseconds: for example, 120 frames totalling
        // 1,800,000,000 ns log as 15 ms.
        long frameNanos = System.nanoTime() - frameStart;
        totalFrameNanos += frameNanos;
        framesSinceLog++;
        long now = System.nanoTime();
        if (now - lastFrameLogNanos > 2_000_000_000L) {
            long avgMs = (totalFrameNanos / Math.max(1, framesSinceLog)) / 1_000_000L;
            LOGGER.info("[VoxelUI] renderRoot avg frame: {}ms over {} frames (root={})",
                    avgMs, framesSinceLog, root.getClass().getSimpleName());
            lastFrameLogNanos = now;
            totalFrameNanos = 0L;
            framesSinceLog = 0;
        }
    }

    /**
     * Does no layout itself. The modal's layout comes from showModal, refreshLayout or
     * ensureLayoutCurrent. zOffset moves the modal in depth relative to other passes.
     */
    public void renderModal(GuiGraphics graphics, int screenMouseX, int screenMouseY, float partialTick,
            UiRenderLayer layer, float zOffset) {
        if (modal == null) {
            return;
        }

        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        float uiScale = host.uiScale();

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, zOffset);

        textRenderService.beginFrame(graphics);
        renderService.beginFrame(graphics, host.uiWidth(), host.uiHeight(), uiScale, layer);
        modal.render(graphics, uiMouseX, uiMouseY, partialTick);
        renderService.endFrame();
        textRenderService.flush(UiTextRenderers.current());
        textRenderService.endFrame();

        graphics.pose().popPose();
        modal.clearRenderDirtyRecursively();
    }

    /**
     * Runs even when the list is empty. Notification.renderAll is given the UI size, so it
     * positions notifications in UI space.
     */
    public void renderNotifications(GuiGraphics graphics, UiRenderLayer layer, float zOffset) {
        float uiScale = host.uiScale();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, zOffset);
        textRenderService.beginFrame(graphics);
        renderService.beginFrame(graphics, host.uiWidth(), host.uiHeight(), uiScale, layer);
        Notification.renderAll(graphics, host.uiWidth(), host.uiHeight(), notifications);
        renderService.endFrame();
        textRenderService.flush(UiTextRenderers.current());
        textRenderService.endFrame();
        graphics.pose().popPose();
    }

    /**
     * Root tooltips are drawn first, then modal tooltips, so a modal's tooltip ends up above the
     * root's. Both calls accept a null node. This pass opens no text-service frame.
     */
    public void renderTopmostTooltips(GuiGraphics graphics, int screenMouseX, int screenMouseY, float zOffset) {
        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, zOffset);
        renderService.beginFrame(graphics, host.uiWidth(), host.uiHeight(), host.uiScale(), UiRenderLayer.OVERLAY);
        renderTooltipOverlays(root, graphics, uiMouseX, uiMouseY);
        renderTooltipOverlays(modal, graphics, uiMouseX, uiMouseY);
        renderService.endFrame();
        graphics.pose().popPose();
    }

    /**
     * A modal blocks a click only if its onClick returns true; otherwise the click goes on to
     * expanded dropdowns and then to the root. Checking dropdowns before the root lets an open
     * list take the click before whatever lies under it.
     */
    public boolean mouseClicked(double screenMouseX, double screenMouseY, int button) {
        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        if (modal != null && modal.onClick(uiMouseX, uiMouseY, button)) {
            return true;
        }
        if (root != null && dispatchExpandedDropdownClick(root, uiMouseX, uiMouseY, button)) {
            return true;
        }
        return root != null && root.onClick(uiMouseX, uiMouseY, button);
    }

    /**
     * Scroll, drag, release, key and char events go from the modal straight to the root, without
     * the expanded-dropdown step that clicks get.
     */
    public boolean mouseScrolled(double screenMouseX, double screenMouseY, double scrollY) {
        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        if (modal != null && modal.onMouseScrolled(uiMouseX, uiMouseY, scrollY)) {
            return true;
        }
        return root != null && root.onMouseScrolled(uiMouseX, uiMouseY, scrollY);
    }

    public boolean mouseDragged(double screenMouseX, double screenMouseY, int button, double dragX, double dragY) {
        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        if (modal != null && modal.onMouseDragged(uiMouseX, uiMouseY, button, dragX, dragY)) {
            return true;
        }
        return root != null && root.onMouseDragged(uiMouseX, uiMouseY, button, dragX, dragY);
    }

    public boolean mouseReleased(double screenMouseX, double screenMouseY, int button) {
        int uiMouseX = host.toUiX(screenMouseX);
        int uiMouseY = host.toUiY(screenMouseY);
        if (modal != null && modal.onMouseReleased(uiMouseX, uiMouseY, button)) {
            return true;
        }
        return root != null && root.onMouseReleased(uiMouseX, uiMouseY, button);
    }

    /**
     * Key events carry no position, so no coordinate conversion is needed.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (modal != null && modal.onKeyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return root != null && root.onKeyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (modal != null && modal.onCharTyped(codePoint, modifiers)) {
            return true;
        }
        return root != null && root.onCharTyped(codePoint, modifiers);
    }

    /**
     * Skipped while the host reports a non-positive screen size. The dialog is measured to the UI
     * width and laid out over the whole UI area from the origin.
     */
    private void layoutModal() {
        if (modal == null || host.screenWidth() <= 0 || host.screenHeight() <= 0) {
            return;
        }
        // Layout dialogs in UI space.
        modal.measure(host.uiWidth());
        modal.layout(0, 0, host.uiWidth(), host.uiHeight(), true);
    }

    /**
     * Pre-order walk: a parent is mounted before its children. It follows getLifecycleChildren,
     * not the getChildren lists used by the other walks.
     */
    private void mountTree(UINode node) {
        if (node == null) {
            return;
        }
        node.mount();
        for (UINode child : node.getLifecycleChildren()) {
            mountTree(child);
        }
    }

    /**
     * Post-order, the mirror of mountTree: children are unmounted before their parent.
     */
    private void unmountTree(UINode node) {
        if (node == null) {
            return;
        }
        for (UINode child : node.getLifecycleChildren()) {
            unmountTree(child);
        }
        node.unmount();
    }

    /**
     * Only the container types listed below are descended into; any other node ends the walk at
     * that point. Item slots and item stack views draw their own tooltip and are not descended
     * into. A panel draws its tooltip before its children, so a child's tooltip draws over its
     * parent's.
     */
    private void renderTooltipOverlays(UINode node, GuiGraphics graphics, int mouseX, int mouseY) {
        if (node == null) {
            return;
        }
        if (node instanceof ItemSlot itemSlot) {
            itemSlot.renderTooltipOverlay(graphics, mouseX, mouseY);
            return;
        }
        if (node instanceof ItemStackView itemStackView) {
            itemStackView.renderTooltipOverlay(graphics, mouseX, mouseY);
            return;
        }
        if (node instanceof Panel panel) {
            if (panel.getTooltip() != null) {
                panel.getTooltip().renderOverlay(graphics, mouseX, mouseY, host.screenWidth(), host.screenHeight());
            }
            for (UINode child : panel.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
            return;
        }
        if (node instanceof ScrollPanel scrollPanel) {
            for (UINode child : scrollPanel.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
            return;
        }
        if (node instanceof Grid grid) {
            for (UINode child : grid.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
            return;
        }
        if (node instanceof Stack stack) {
            for (UINode child : stack.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
            return;
        }
        // Only the header and the selected tab are walked, so hidden tabs show no tooltips.
        if (node instanceof Tabs tabs) {
            renderTooltipOverlays(tabs.getHeader(), graphics, mouseX, mouseY);
            renderTooltipOverlays(tabs.getSelectedContent(), graphics, mouseX, mouseY);
            return;
        }
        if (node instanceof ListView<?> listView) {
            for (UINode child : listView.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
            return;
        }
        if (node instanceof ForEach<?> forEach) {
            for (UINode child : forEach.getChildren()) {
                renderTooltipOverlays(child, graphics, mouseX, mouseY);
            }
        }
    }

    /**
     * Depth-first in child order, and the first dropdown that takes the click stops the search.
     * Only expanded dropdowns are asked. If one returns false but collapsed while handling the
     * click, the click still counts as consumed, so a click that closes a list does not also reach
     * the root.
     */
    private boolean dispatchExpandedDropdownClick(UINode node, int mouseX, int mouseY, int button) {
        if (node instanceof Dropdown<?> dropdown && dropdown.isExpanded()) {
            boolean wasExpanded = dropdown.isExpanded();
            if (dropdown.onClick(mouseX, mouseY, button)) {
                return true;
            }
            return wasExpanded && !dropdown.isExpanded();
        }
        if (node instanceof Panel panel) {
            for (UINode child : panel.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
            return false;
        }
        if (node instanceof ScrollPanel scrollPanel) {
            for (UINode child : scrollPanel.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
            return false;
        }
        if (node instanceof Grid grid) {
            for (UINode child : grid.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
            return false;
        }
        // Unlike the earlier branches, this one and the ListView, ForEach, Stack and Tabs branches
        // below do not return early when no child takes the click; they fall through to the final
        // false.
        if (node instanceof ListView<?> listView) {
            for (UINode child : listView.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
        }
        if (node instanceof ForEach<?> forEach) {
            for (UINode child : forEach.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
        }
        if (node instanceof Stack stack) {
            for (UINode child : stack.getChildren()) {
                if (dispatchExpandedDropdownClick(child, mouseX, mouseY, button)) {
                    return true;
                }
            }
        }
        if (node instanceof Tabs tabs) {
            if (dispatchExpandedDropdownClick(tabs.getHeader(), mouseX, mouseY, button)) {
                return true;
            }
            // The selected content may be null and is checked before the recursive call.
            UINode selectedContent = tabs.getSelectedContent();
            if (selectedContent != null && dispatchExpandedDropdownClick(selectedContent, mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every dropdown the walk reaches is told not to draw its expanded list inline. The list is
     * drawn instead by renderExpandedDropdownOverlays in renderRoot's overlay pass. A dropdown's
     * own children are not walked. For Tabs, only the selected content is reached, so dropdowns in
     * other tabs are not set up by this call.
     */
    private void configureDropdownOverlayMode(UINode node) {
        if (node == null) {
            return;
        }
        if (node instanceof Dropdown<?> dropdown) {
            dropdown.renderExpandedInline(false);
            return;
        }
        if (node instanceof Panel panel) {
            for (UINode child : panel.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof ScrollPanel scrollPanel) {
            for (UINode child : scrollPanel.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof Grid grid) {
            for (UINode child : grid.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof ListView<?> listView) {
            for (UINode child : listView.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof ForEach<?> forEach) {
            for (UINode child : forEach.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof Stack stack) {
            for (UINode child : stack.getChildren()) {
                configureDropdownOverlayMode(child);
            }
            return;
        }
        if (node instanceof Tabs tabs) {
            configureDropdownOverlayMode(tabs.getHeader());
            configureDropdownOverlayMode(tabs.getSelectedContent());
        }
    }

    /**
     * Calls renderExpandedOverlay on every dropdown reached, expanded or not; the dropdown itself
     * decides whether anything is drawn. The walk covers the same container types as
     * configureDropdownOverlayMode.
     */
    private void renderExpandedDropdownOverlays(UINode node, GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        if (node == null) {
            return;
        }
        if (node instanceof Dropdown<?> dropdown) {
            dropdown.renderExpandedOverlay(graphics, mouseX, mouseY, partialTick);
            return;
        }
        if (node instanceof Panel panel) {
            for (UINode child : panel.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof ScrollPanel scrollPanel) {
            for (UINode child : scrollPanel.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof Grid grid) {
            for (UINode child : grid.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof ListView<?> listView) {
            for (UINode child : listView.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof ForEach<?> forEach) {
            for (UINode child : forEach.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof Stack stack) {
            for (UINode child : stack.getChildren()) {
                renderExpandedDropdownOverlays(child, graphics, mouseX, mouseY, partialTick);
            }
            return;
        }
        if (node instanceof Tabs tabs) {
            renderExpandedDropdownOverlays(tabs.getHeader(), graphics, mouseX, mouseY, partialTick);
            renderExpandedDropdownOverlays(tabs.getSelectedContent(), graphics, mouseX, mouseY, partialTick);
        }
    }
}
