/*
 * Runs UI layers drawn above whatever screen is open: one shared runtime for toasts, plus any
 * number of overlays, each with its own UiRuntime, host and dialog controller. Overlays are built
 * from an XML resource or a given Panel, kept in opening order under generated ids, and closed by
 * id, by timeout, by a close request from a wrapping dialog, or by Escape. Callers drive tick,
 * render and the input methods. Rendering goes from lowest zIndex and oldest up, input goes in
 * reverse so the topmost overlay sees events first, and both sync each entry's dialog controller
 * before using its runtime.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.runtime.AnchoredOverlayLayoutSpace;
import com.weldazo.voxelui.client.ui.runtime.UiHost;
import com.weldazo.voxelui.client.ui.runtime.UiLayoutSpace;
import com.weldazo.voxelui.client.ui.runtime.UiRenderMetrics;
import com.weldazo.voxelui.client.ui.runtime.UiRuntime;
import com.weldazo.voxelui.client.ui.runtime.UiViewportMetrics;
import com.weldazo.voxelui.client.ui.theme.UiScale;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlDialogController;
import com.weldazo.voxelui.client.ui.xml.UiXmlMapper;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParser;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** Singleton manager for global UI overlays. */
@ApiStatus(ApiStability.EXPERIMENTAL)
public final class GlobalUiOverlayManager {

    /**
     * Length of one tick in milliseconds, used to turn timeoutMs into a tick count; 120 ms becomes
     * ceil(120 / 50) = 3 ticks.
     */
    private static final int TICK_MS = 50;
    /**
     * Layout limits handed to AnchoredOverlayLayoutSpace by every FullScreenHost.
     */
    private static final int OVERLAY_MIN_WIDTH = 120;
    private static final int OVERLAY_HORIZONTAL_MARGIN = 40;
    private static final int OVERLAY_EDGE_PADDING = 20;

    /**
     * Eagerly created shared instance; the public constructor still allows separate managers, each
     * with its own state.
     */
    private static final GlobalUiOverlayManager INSTANCE = new GlobalUiOverlayManager();

    /**
     * Built on a host with default options; this class only pushes notifications into it, never a
     * root or a modal.
     */
    private final UiRuntime toastRuntime;
    /**
     * Insertion order is opening order; ids map to entries so close can find them.
     */
    private final Map<String, OverlayEntry> overlays;
    /**
     * Starts at 1 and only grows, so an id is never handed out twice by one manager.
     */
    private long nextOverlayId;

    public GlobalUiOverlayManager() {
        this.toastRuntime = new UiRuntime(new FullScreenHost(GlobalUiOverlayOptions.defaults()));
        this.overlays = new LinkedHashMap<>();
        this.nextOverlayId = 1;
    }

    public static GlobalUiOverlayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Toasts always go to the TOP position, and the returned "toast" names no overlay entry, so
     * close does nothing with it; here only closeAll clears toasts.
     */
    public String showToast(String message, NotificationType type, int durationMs) {
        toastRuntime.pushNotification(Notification.create(message, type, durationMs, Notification.Position.TOP));
        return "toast";
    }

    public String showOverlay(ResourceLocation resource, UiBindingContext bindings, GlobalUiOverlayOptions options) {
        return showOverlay(resource, bindings, Map.of(), options);
    }

    public String showOverlay(ResourceLocation resource,
                              UiBindingContext bindings,
                              Map<String, ?> actions,
                              GlobalUiOverlayOptions options) {
        // A fresh loader and parser per call; the mapper below carries the caller's actions and
        // bindings, with null bindings replaced by an empty context.
        UiXmlResourceLoader loader = new UiXmlResourceLoader(new UiXmlParser(), new UiXmlMapper());
        UiXmlNode rootNode = loader.loadNode(resource);
        UINode root = new UiXmlMapper(actions, bindings == null ? UiBindingContext.empty() : bindings)
                .map(rootNode, UiXmlResourceLoader.resolveSourceName(resource));
        // Only a Panel root can be attached; any other mapped node type is rejected with its class
        // name in the message.
        if (!(root instanceof Panel rootPanel)) {
            throw new IllegalArgumentException("Root node of overlay '" + resource
                    + "' must map to a <panel> or <screen>, but got " + root.getClass().getSimpleName());
        }
        return showOverlay(rootPanel, options);
    }

    public String showModal(ResourceLocation resource, UiBindingContext bindings, GlobalUiOverlayOptions options) {
        // Options are copied before modal is forced on, so the caller's options object is left
        // unchanged.
        GlobalUiOverlayOptions effective = copyOptions(options).modal(true);
        return showOverlay(resource, bindings, effective);
    }

    public String showOverlay(Panel root, GlobalUiOverlayOptions options) {
        // The copy keeps this entry unaffected by later changes to the caller's options; ids run
        // "overlay-1", "overlay-2" and so on.
        GlobalUiOverlayOptions effective = copyOptions(options);
        String id = "overlay-" + nextOverlayId++;
        OverlayEntry entry = new OverlayEntry(id, effective);
        overlays.put(id, entry);
        entry.attach(root);
        return id;
    }

    public void close(String id) {
        // Unknown or already closed ids find nothing and are ignored; a removed entry has its
        // runtime cleared.
        OverlayEntry removed = overlays.remove(id);
        if (removed != null) {
            removed.runtime.clear();
        }
    }

    public void closeAll() {
        // Keys are copied first because close removes from the map, and removing while iterating
        // it would fail.
        new ArrayList<>(overlays.keySet()).forEach(this::close);
        toastRuntime.clear();
    }

    public boolean hasActiveOverlay() {
        // True while any overlay is open or the toast runtime still holds a notification.
        return !overlays.isEmpty() || !toastRuntime.getNotifications().isEmpty();
    }

    public void tick() {
        toastRuntime.tick();

        // Expired ids are collected and closed after the loop, so the map is not changed while it
        // is being iterated.
        List<String> expired = new ArrayList<>();
        for (OverlayEntry entry : overlays.values()) {
            entry.tick();
            if (entry.isExpired()) {
                expired.add(entry.id);
            }
        }
        expired.forEach(this::close);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Lower zIndex draws first, so higher values end up on top. Ties keep the opening order:
        // a shorter id is older, and ids of one length compare as text, so "overlay-2" sorts
        // before "overlay-10".
        List<OverlayEntry> ordered = overlays.values().stream()
                .sorted(Comparator.<OverlayEntry>comparingInt(entry -> entry.options.zIndex())
                        .thenComparingInt(entry -> entry.id.length())
                        .thenComparing(entry -> entry.id))
                .toList();

        for (OverlayEntry entry : ordered) {
            // Sync before drawing, so the dialog controller's state matches the runtime for this
            // frame.
            entry.dialogs.sync(entry);

            // The dimming fill is skipped while the entry shows a modal; 0x66000000 is black with
            // alpha 0x66 across the host's full size.
            if (entry.options.dimBackground() && entry.runtime.getModal() == null) {
                int width = entry.host.screenWidth();
                int height = entry.host.screenHeight();
                graphics.fill(0, 0, width, height, 0x66000000);
            }

            // Each entry draws its root at depth 0, its modal at 200 + zIndex and its
            // notifications at 240 + zIndex; with zIndex 10, these are 210 and 250.
            entry.runtime.renderRoot(graphics, mouseX, mouseY, partialTick, 0.0F, UiRenderLayer.BASE);
            entry.runtime.renderModal(graphics, mouseX, mouseY, partialTick, UiRenderLayer.MODAL, 200.0F + entry.options.zIndex());
            entry.runtime.renderNotifications(graphics, UiRenderLayer.NOTIFICATION, 240.0F + entry.options.zIndex());
        }

        // Toasts are drawn last at depth 300, after every overlay.
        toastRuntime.renderNotifications(graphics, UiRenderLayer.NOTIFICATION, 300.0F);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Topmost entry first; the event stops at the first entry that consumes it, or at the
        // first entry that blocks input even if unconsumed, so lower overlays never see it. The
        // other input handlers follow the same pattern.
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (entry.blocksInput()) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
            if (entry.blocksInput()) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
                return true;
            }
            if (entry.blocksInput()) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.mouseScrolled(mouseX, mouseY, scrollY)) {
                return true;
            }
            if (entry.blocksInput()) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (entry.blocksInput()) {
                // Escape closes the overlay only when nothing inside consumed it and the entry
                // blocks input.
                if (keyCode == GLFW.GLFW_KEY_ESCAPE && entry.options.closeOnEsc()) {
                    // Closing here is safe for the loop because descendingEntries returned a
                    // separate list and the method returns at once.
                    close(entry.id);
                }
                return true;
            }
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        for (OverlayEntry entry : descendingEntries()) {
            entry.dialogs.sync(entry);
            if (entry.runtime.charTyped(codePoint, modifiers)) {
                return true;
            }
            if (entry.blocksInput()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact reverse of render order: highest zIndex first, and within one zIndex the newest id
     * first, so "overlay-10" comes before "overlay-2".
     */
    private List<OverlayEntry> descendingEntries() {
        return overlays.values().stream()
                .sorted(Comparator.<OverlayEntry>comparingInt(entry -> entry.options.zIndex())
                        .thenComparingInt(entry -> entry.id.length())
                        .thenComparing(entry -> entry.id)
                        .reversed())
                .toList();
    }

    /**
     * Null means defaults; the copy is rebuilt setter by setter onto fresh defaults, so it shares
     * no object with the caller and the setters' clamping runs again.
     */
    private static GlobalUiOverlayOptions copyOptions(GlobalUiOverlayOptions options) {
        GlobalUiOverlayOptions source = options == null ? GlobalUiOverlayOptions.defaults() : options;
        return GlobalUiOverlayOptions.defaults()
                .modal(source.modal())
                .timeoutMs(source.timeoutMs())
                .anchor(source.anchor())
                .dismissOnBackdrop(source.dismissOnBackdrop())
                .closeOnEsc(source.closeOnEsc())
                .dimBackground(source.dimBackground())
                .zIndex(source.zIndex())
                .maxWidth(source.maxWidth());
    }

    /**
     * Host that spans the whole GUI-scaled window; its layout space is built once from the options
     * it was given.
     */
    private static final class FullScreenHost implements UiHost {
        private final GlobalUiOverlayOptions options;
        private final UiLayoutSpace layoutSpace;

        private FullScreenHost(GlobalUiOverlayOptions options) {
            this.options = options;
            this.layoutSpace = new AnchoredOverlayLayoutSpace(
                    options,
                    OVERLAY_MIN_WIDTH,
                    OVERLAY_HORIZONTAL_MARGIN,
                    OVERLAY_EDGE_PADDING
            );
        }

        @Override
        public UiViewportMetrics viewportMetrics() {
            Minecraft minecraft = Minecraft.getInstance();
            // Falls back to a 1 by 1 viewport when Minecraft.getInstance() returns null.
            return new UiViewportMetrics(
                    minecraft == null ? 1 : minecraft.getWindow().getGuiScaledWidth(),
                    minecraft == null ? 1 : minecraft.getWindow().getGuiScaledHeight()
            );
        }

        @Override
        public UiLayoutSpace layoutSpace() {
            return layoutSpace;
        }

        @Override
        public UiRenderMetrics renderMetrics() {
            // Read from UiScale on every call, so a change to the GUI scale applies on the next
            // request.
            return new UiRenderMetrics(UiScale.guiPixelScale());
        }
    }

    /**
     * One per open overlay; as a UiOverlayContext, it lets dialogs and the Modal helper show
     * modals and notifications inside this overlay's own runtime.
     */
    private static final class OverlayEntry implements UiOverlayContext {
        private final String id;
        private final GlobalUiOverlayOptions options;
        private final FullScreenHost host;
        private final UiRuntime runtime;
        private final UiXmlDialogController dialogs;

        /**
         * Set by the wrapping dialog's close request; the manager removes the entry on its next
         * tick.
         */
        private boolean closeRequested;
        /**
         * Ticks left before timeout, or -1 when the overlay has no timeout.
         */
        private int remainingTicks;

        private OverlayEntry(String id, GlobalUiOverlayOptions options) {
            this.id = id;
            this.options = options;
            this.host = new FullScreenHost(options);
            this.runtime = new UiRuntime(host);
            this.dialogs = new UiXmlDialogController();
            // A timeout of 1 ms still gives 1 tick, and 120 ms gives 3; timeoutMs is never
            // negative, so 0 means -1 and the entry never times out.
            this.remainingTicks = options.timeoutMs() > 0 ? Math.max(1, (int) Math.ceil(options.timeoutMs() / (double) TICK_MS)) : -1;
        }

        private void attach(Panel panel) {
            // A modal overlay without its own Dialog gets an empty column root, and its panel goes
            // inside an action-less Dialog shown as a modal. Cancel closing is on if either Esc or
            // backdrop dismissal is allowed. The controller is cleared because the panel is not
            // the root.
            if (options.modal() && !containsDialog(panel)) {
                runtime.rebuildRoot(() -> new Panel(Direction.COLUMN, 0));
                Dialog wrapper = new Dialog()
                        .showActions(false)
                        .content(panel)
                        .dismissOnBackdrop(options.dismissOnBackdrop())
                        .closeOnCancel(options.closeOnEsc() || options.dismissOnBackdrop())
                        .onCloseRequest(() -> {
                            // Hiding the modal alone would leave the empty root open, so the entry
                            // is also flagged for removal.
                            runtime.hideModal();
                            closeRequested = true;
                        });
                runtime.showModal(wrapper);
                dialogs.clear(this);
                return;
            }

            // The panel becomes the root, and the controller tracks it and syncs at once, so
            // dialogs declared in it are handled from the first frame.
            runtime.rebuildRoot(() -> panel);
            dialogs.updateRoot(panel);
            dialogs.sync(this);
        }

        private void tick() {
            runtime.tick();
            dialogs.sync(this);
            // The countdown stops at 0 and -1 never changes; with 100 ms, 2 ticks count down to 0
            // on the second tick, and the manager closes the entry that same tick.
            if (remainingTicks > 0) {
                remainingTicks--;
            }
        }

        private boolean isExpired() {
            return closeRequested || remainingTicks == 0;
        }

        private boolean blocksInput() {
            // A non-modal overlay also blocks input while a modal opened through this context is
            // showing.
            return options.modal() || runtime.getModal() != null;
        }

        @Override
        public void showModal(Dialog modal) {
            runtime.showModal(modal);
        }

        @Override
        public void hideModal() {
            runtime.hideModal();
        }

        @Override
        public Dialog getModal() {
            return runtime.getModal();
        }

        @Override
        public void pushNotification(Notification notification) {
            runtime.pushNotification(notification);
        }

        @Override
        public List<Notification> getNotifications() {
            return runtime.getNotifications();
        }

        /**
         * Depth-first search over lifecycle children that stops at the first Dialog found; null
         * counts as none.
         */
        private boolean containsDialog(UINode node) {
            if (node == null) {
                return false;
            }
            if (node instanceof Dialog) {
                return true;
            }
            for (UINode child : node.getLifecycleChildren()) {
                if (containsDialog(child)) {
                    return true;
                }
            }
            return false;
        }
    }
}
