/*
 * Drives the booted host with typed lines and checks the text it prints for the chat commands,
 * toasts, overlays and the global modal. The host boots only once, on the first Host.run, and
 * keeps its registries and state across tests; only overlays and the open screen are cleared
 * before each test. Each "screen" line in the output is two spaces, an x,y position and the drawn
 * text, so tests search that text for labels or match positions with a regex.
 */
package com.weldazo.voxelui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiShaderManager;
import com.weldazo.voxelui.client.ui.screens.GlobalUiOverlayOptions;
import com.weldazo.voxelui.client.ui.screens.VoxelUiOverlays;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;
import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.serverdata.ServerDataProviderRegistry;
import com.weldazo.voxelui.showcase.ShowcaseServerSyncDemo;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 3 to 7 (no screen open), 14 and 18, typed into the host stand-in.
 */
class StartTest {
    /**
     * Runs before every test, so overlays, toasts or a screen left open by an earlier test cannot
     * show up in this test's output.
     */
    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void bootRegistersTheShowcaseAndFallsBackWithoutShaders() {
        // An empty run boots the host only if no earlier test did. The checks then cover what boot
        // registered and the shader fallback: no text shader and no panel shape shader, yet a
        // completed resource reload.
        Host.run();
        assertTrue(ServerDataProviderRegistry.find(ShowcaseServerSyncDemo.PROVIDER_ID).isPresent());
        assertTrue(NetworkActionRegistry.find(ShowcaseServerSyncDemo.RESTOCK_ACTION_ID).isPresent());
        assertNull(UiShaderManager.getInstance().getTextShader());
        assertFalse(UiShaderManager.getInstance().isShaderAvailable(UiRenderPrimitive.PANEL_SHAPE));
        assertTrue(UiShaderManager.getInstance().wasResourcesReloaded());
    }

    @Test
    void toastShowsTopRightUntilItsTicksRunOut() {
        String shown = Host.run("/voxelui toast Salut a tous", "screen");
        assertTrue(shown.contains("[Chat] VoxelUI toast affiche."));
        // The pattern needs a three-digit x starting with 2, so the toast text must be drawn with
        // x from 200 to 299, on the right of the screen.
        assertTrue(shown.matches("(?s).*  2\\d\\d,\\d+ Salut a tous.*"), shown);
        // After 49 ticks the toast is still drawn; one more tick, 50 in all, removes it.
        assertTrue(Host.run("tick 49", "screen").contains("Salut a tous"));
        assertFalse(Host.run("tick 1", "screen").contains("Salut a tous"));
    }

    @Test
    void overlayGoesAfterOneHundredTicks() {
        // Same rule as the toast: still drawn after 99 ticks, gone on the 100th.
        assertTrue(Host.run("/voxelui overlay", "tick 99", "screen").contains("Overlay global VoxelUI"));
        assertFalse(Host.run("tick 1", "screen").contains("Overlay global VoxelUI"));
    }

    @Test
    void modalTakesInputFirstAndEscClosesIt() {
        assertTrue(Host.run("/voxelui modal", "screen").contains("Modale globale VoxelUI"));
        // While the modal is open, a click and a scroll at 5,5 are both consumed. Key 256 is the
        // GLFW Escape code. Once Esc closes the modal, the same click reports itself unhandled,
        // which shows the modal was the one consuming it.
        assertTrue(Host.run("click 5 5").contains("Input consumed by a listener"));
        assertTrue(Host.run("scroll 5 5 1").contains("Input consumed by a listener"));
        assertFalse(Host.run("key 256", "screen").contains("Modale globale VoxelUI"));
        assertTrue(Host.run("click 5 5").contains("Input not handled."));
    }

    @Test
    void theLastOverlayOpenedIsDrawnOnTop() {
        // Ten overlays are opened first and the modal last. The output lists texts in draw order,
        // so the last overlay text must come before the modal text, meaning the modal is drawn on
        // top.
        Host.run(Collections.nCopies(10, "/voxelui overlay").toArray(String[]::new));
        String shown = Host.run("/voxelui modal", "screen");
        assertTrue(shown.lastIndexOf("Overlay global VoxelUI") < shown.indexOf("Modale globale VoxelUI"), shown);
    }

    @Test
    void scrollOverAnOverlaysListInTheWorldScrollsIt() {
        // The overlay is shown through the API rather than a command. The test finds where "Ligne
        // 1" is drawn and scrolls down one step at that point; after 5 ticks the first line has
        // scrolled out of view.
        VoxelUiOverlays.showOverlay(UiXmlResourceLoader.ui("test_overlay_list.xml"), UiBindingContext.empty(), GlobalUiOverlayOptions.defaults());
        Matcher line = Pattern.compile("  (\\d+),(\\d+) Ligne 1\n").matcher(Host.run("screen"));
        assertTrue(line.find());
        assertTrue(Host.run("scroll " + line.group(1) + " " + line.group(2) + " -1").contains("Input consumed by a listener"));
        assertFalse(Host.run("tick 5", "screen").contains("Ligne 1"));
        // The Down arrow scrolls one more step, once for its press and release.
        assertTrue(Host.run("key 264", "tick 20", "screen").contains("Ligne 3"));
    }

    @Test
    void closeAllClosesTheOverlaysAndToasts() {
        // A toast, an overlay and a modal are opened, then closeall runs. It must confirm in chat
        // and leave none of the three texts drawn.
        String output = Host.run("/voxelui toast Salut", "/voxelui overlay", "/voxelui modal", "/voxelui closeall", "screen");
        assertTrue(output.contains("[Chat] VoxelUI overlays fermes."));
        assertFalse(output.contains("Overlay global VoxelUI"));
        assertFalse(output.contains("Modale globale VoxelUI"));
        assertFalse(output.contains("Salut"));
    }

    @Test
    void reloadWithNoXmlScreenSaysSo() {
        // assertEquals compares the whole output, so this fails if the command prints any line
        // besides this one chat message.
        assertEquals("[Chat] No XML UI screen is currently open.\n", Host.run("/mcui reload"));
    }
}
