/*
 * Connects client events to the global overlay manager. It ticks the manager every client tick and
 * draws it either after the saving-indicator HUD layer when no screen is open or after each screen
 * render. It forwards mouse and key input to the manager and cancels the event whenever the
 * manager reports it handled. With no screen open, cursor positions are converted from window
 * pixels to GUI-scaled coordinates; with a screen open, the event's own coordinates are passed
 * through. The dev-tools switch gates the showcase key binding and its handling, and the /voxelui
 * and /mcui client commands; the nested mod-bus class also registers shaders and a reload
 * listener.
 */
package com.weldazo.voxelui.client;

import com.weldazo.voxelui.VoxelUI;
import com.weldazo.voxelui.client.ui.render.UiShaderManager;
import com.weldazo.voxelui.client.ui.screens.GlobalUiOverlayManager;
import com.weldazo.voxelui.client.ui.screens.GlobalUiOverlayOptions;
import com.weldazo.voxelui.client.ui.screens.NotificationType;
import com.weldazo.voxelui.client.ui.screens.VoxelUiOverlays;
import com.weldazo.voxelui.client.ui.screens.XmlShowcaseScreen;
import com.weldazo.voxelui.client.ui.screens.XmlUIScreen;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

@EventBusSubscriber(modid = VoxelUI.MOD_ID, value = Dist.CLIENT)
public final class ClientInit {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Bound to the slash key by default; it is registered only when dev tools are enabled, and
     * onClientTick polls it under the same check.
     */
    public static final KeyMapping OPEN_XML_SHOWCASE = new KeyMapping(
        "key.voxelui.open_xml_showcase",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_SLASH,
        "key.categories.voxelui"
    );

    private ClientInit() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Ticking happens before the dev-tools and player checks, so overlays advance whether or
        // not dev tools are on or a player exists.
        GlobalUiOverlayManager.getInstance().tick();
        if (!ClientRuntime.areDevToolsEnabled()) {
            return;
        }
        if (mc.player == null) {
            return;
        }
        // Drains every queued press in one tick; once the first press opens the showcase, later
        // presses in the same tick find a screen active and only log.
        while (OPEN_XML_SHOWCASE.consumeClick()) {
            LOGGER.info("[VoxelUI] XML showcase key consumed. Current screen: {}", mc.screen == null ? "<none>" : mc.screen.getClass().getName());
            if (mc.screen == null) {
                LOGGER.info("[VoxelUI] Opening XmlShowcaseScreen");
                mc.setScreen(new XmlShowcaseScreen());
            } else {
                LOGGER.info("[VoxelUI] XmlShowcaseScreen not opened because another screen is already active");
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With a screen open, onScreenRender draws the overlays instead, so returning here keeps
        // them from being drawn twice in one frame.
        if (mc.screen != null) {
            return;
        }
        // Hooking only the saving-indicator layer draws the HUD overlays once per frame; the
        // partial tick is passed as zero.
        if (VanillaGuiLayers.SAVING_INDICATOR.equals(event.getName())) {
            // This event carries no cursor position, so it is derived from the raw cursor through
            // the scaling helpers.
            int mouseX = scaledMouseX(mc);
            int mouseY = scaledMouseY(mc);
            GlobalUiOverlayManager.getInstance().render(event.getGuiGraphics(), mouseX, mouseY, 0.0F);
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        GlobalUiOverlayManager.getInstance().render(
            event.getGuiGraphics(),
            event.getMouseX(),
            event.getMouseY(),
            event.getPartialTick()
        );
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }
        // A press maps to a click and a release to a release; any other action, such as a repeat,
        // counts as unhandled.
        boolean handled = switch (event.getAction()) {
            case GLFW.GLFW_PRESS -> GlobalUiOverlayManager.getInstance().mouseClicked(scaledMouseX(mc), scaledMouseY(mc), event.getButton());
            case GLFW.GLFW_RELEASE -> GlobalUiOverlayManager.getInstance().mouseReleased(scaledMouseX(mc), scaledMouseY(mc), event.getButton());
            default -> false;
        };
        if (handled) {
            // Cancelling keeps a click the overlays consumed from also reaching the game.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }
        // Only the vertical scroll delta is forwarded; horizontal scrolling never reaches the
        // overlays.
        if (GlobalUiOverlayManager.getInstance().mouseScrolled(scaledMouseX(mc), scaledMouseY(mc), event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }
        // Only presses reach overlays, as with mouse buttons. The result is ignored and the event
        // never cancelled, so keys always reach the game as well.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            GlobalUiOverlayManager.getInstance().keyPressed(event.getKey(), event.getScanCode(), event.getModifiers());
        }
    }

    /**
     * While a screen is open, these screen events already supply GUI-scaled coordinates, so they
     * are passed straight through; cancelling keeps the screen from also handling input the
     * overlays took.
     */
    @SubscribeEvent
    public static void onScreenMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (GlobalUiOverlayManager.getInstance().mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (GlobalUiOverlayManager.getInstance().mouseReleased(event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    /**
     * Dragging and typed characters are forwarded only while a screen is open; no handler covers
     * them without one.
     */
    @SubscribeEvent
    public static void onScreenMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (GlobalUiOverlayManager.getInstance().mouseDragged(
            event.getMouseX(),
            event.getMouseY(),
            event.getMouseButton(),
            event.getDragX(),
            event.getDragY()
        )) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (GlobalUiOverlayManager.getInstance().mouseScrolled(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (GlobalUiOverlayManager.getInstance().keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (GlobalUiOverlayManager.getInstance().charTyped(event.getCodePoint(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The check runs at registration time, so both command trees exist only if dev tools were
        // enabled when commands were registered.
        if (!ClientRuntime.areDevToolsEnabled()) {
            return;
        }
        event.getDispatcher().register(
            Commands.literal("voxelui")
                .then(Commands.literal("reload")
                    .executes(context -> reloadXmlScreen(context.getSource())))
                .then(Commands.literal("toast")
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(context -> {
                            String message = StringArgumentType.getString(context, "message");
                            VoxelUiOverlays.showToast(message, NotificationType.INFO, 2500);
                            context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("VoxelUI toast affiche."), false);
                            return 1;
                        })))
                .then(Commands.literal("overlay")
                    .executes(context -> {
                        // Shows the demo overlay anchored at the top right with a 5000 ms timeout
                        // and an empty binding context.
                        VoxelUiOverlays.showOverlay(
                            UiXmlResourceLoader.ui("global_overlay_demo.xml"),
                            UiBindingContext.empty(),
                            GlobalUiOverlayOptions.defaults().anchor(GlobalUiOverlayOptions.Anchor.TOP_RIGHT).timeoutMs(5000)
                        );
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("VoxelUI overlay global affiche."), false);
                        return 1;
                    }))
                .then(Commands.literal("modal")
                    .executes(context -> {
                        // Opens the demo as a modal that dims the background and closes on Escape.
                        VoxelUiOverlays.showModal(
                            UiXmlResourceLoader.ui("global_modal_demo.xml"),
                            UiBindingContext.empty(),
                            GlobalUiOverlayOptions.defaults().modal(true).dimBackground(true).closeOnEsc(true)
                        );
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("VoxelUI modale globale affichee."), false);
                        return 1;
                    }))
                .then(Commands.literal("closeall")
                    .executes(context -> {
                        VoxelUiOverlays.closeAll();
                        context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("VoxelUI overlays fermes."), false);
                        return 1;
                    }))
        );
        // /mcui reload is an alias that shares reloadXmlScreen with /voxelui reload.
        event.getDispatcher().register(
            Commands.literal("mcui")
                .then(Commands.literal("reload")
                    .executes(context -> reloadXmlScreen(context.getSource())))
        );
    }

    /**
     * Listens on the mod bus, where the key mapping, shader and reload listener registration
     * events are posted.
     */
    @EventBusSubscriber(modid = VoxelUI.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBusEvents {
        private ModBusEvents() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Without dev tools the showcase key is never registered, which matches onClientTick
            // returning before it polls the key.
            if (!ClientRuntime.areDevToolsEnabled()) {
                return;
            }
            LOGGER.info("[VoxelUI] Registering key mapping: {} in category {}", OPEN_XML_SHOWCASE.getName(), OPEN_XML_SHOWCASE.getCategory());
            event.register(OPEN_XML_SHOWCASE);
        }

        @SubscribeEvent
        public static void onRegisterShaders(RegisterShadersEvent event) {
            // Shader registration and the reload listener below are delegated to UiShaderManager
            // whether or not dev tools are on.
            UiShaderManager.getInstance().registerShaders(event);
        }

        @SubscribeEvent
        public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
            UiShaderManager.getInstance().registerReloadListener(event);
        }
    }

    /**
     * Rescales the raw cursor x from window pixels to GUI units: xpos 960 on a 1920-pixel-wide
     * window with a GUI width of 480 gives 960 * 480 / 1920 = 240; a null client gives 0.
     */
    private static int scaledMouseX(Minecraft mc) {
        if (mc == null) {
            return 0;
        }
        return (int) Math.round(mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / (double) mc.getWindow().getScreenWidth());
    }

    /**
     * The same conversion as scaledMouseX, using the vertical cursor position and the window and
     * GUI heights.
     */
    private static int scaledMouseY(Minecraft mc) {
        if (mc == null) {
            return 0;
        }
        return (int) Math.round(mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / (double) mc.getWindow().getScreenHeight());
    }

    /**
     * Returns the Brigadier result: 1 for a clean reload and 0 for a failed build or when no XML
     * screen is open.
     */
    private static int reloadXmlScreen(net.minecraft.commands.CommandSourceStack source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof XmlUIScreen xmlScreen) {
            xmlScreen.reloadLayout();
            // A failed build does not close the screen; the command reports the screen's last
            // error message and logs that a fallback error panel was applied.
            if (xmlScreen.hasBuildError()) {
                source.sendFailure(net.minecraft.network.chat.Component.literal("VoxelUI XML error: " + xmlScreen.getLastBuildErrorMessage()));
                LOGGER.warn("[VoxelUI] XML reload applied fallback error panel: {}", xmlScreen.getLastBuildErrorMessage());
                return 0;
            }
            source.sendSuccess(() -> net.minecraft.network.chat.Component.literal("VoxelUI XML reloaded."), false);
            LOGGER.info("[VoxelUI] Reloaded XML UI from client command");
            return 1;
        }
        source.sendFailure(net.minecraft.network.chat.Component.literal("No XML UI screen is currently open."));
        return 0;
    }
}
