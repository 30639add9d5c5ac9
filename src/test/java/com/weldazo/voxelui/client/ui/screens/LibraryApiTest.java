/*
 * Uses the screen and overlay API as a library user would. A subclass of XmlUIScreen registers two
 * actions, exposes an observable counter as a binding and keeps the root built from its XML; the
 * test then drives it with clicks and ticks. The second test opens the showcase with key 47 and
 * stacks a modal and a notification on it.
 */
package com.weldazo.voxelui.client.ui.screens;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldazo.voxelui.Host;
import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiState;
import com.weldazo.voxelui.client.ui.xml.UiWritableValue;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 16 and 18: what a mod author writes against the library, run in the host stand-in.
 */
class LibraryApiTest {
    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void xmlScreenSubclassUsesActionsBindingsServerDataAndNetworkActions() {
        // setScreen only installs the screen; the two ticks that follow let it build its tree and
        // show its server data before the output is read.
        AuthorScreen screen = new AuthorScreen();
        Minecraft.getInstance().setScreen(screen);
        String opened = Host.run("tick 2", "screen");
        assertTrue(opened.contains("Clics : 0") && opened.contains("Shop StateSync v"), opened);
        // The root kept by afterBuildUi and the screen's own findById must both find the label
        // with id "counter".
        assertInstanceOf(Label.class, screen.builtRoot.findById("counter"));
        assertTrue(screen.findById("counter", Label.class).getText().equals("Clics : 0"));

        // Clicking "Compter" runs the "count" action. The label bound to the counter redraws with
        // 1 and the notification "Clic 1" appears.
        Host.clickText("Compter");
        String counted = Host.run("screen");
        assertTrue(counted.contains("Clics : 1") && counted.contains("Clic 1"), counted);

        // Restock sends a network action, and after two ticks the server's reply must be shown.
        // Recharger then runs refreshServerData through the "refresh" action.
        Host.clickText("Restock");
        assertTrue(Host.run("tick 2", "screen").contains("Serveur : Restock diffuse a tous les ecrans ouverts."));
        Host.clickText("Recharger");
        assertTrue(Host.run("tick 2", "screen").contains("Shop StateSync v"));
    }

    @Test
    void modalAndNotificationShowInTheOpenScreen() {
        // Key 47 opens the showcase. The cast works because Modal.show and Notification.show take
        // the open screen as a UiOverlayContext.
        Host.run("key 47", "tick 2");
        UiOverlayContext screen = (UiOverlayContext) Minecraft.getInstance().screen;
        Modal.show(screen, modal -> modal.title("Confirmer l'achat"));
        Notification.show(screen, "Sauvegarde faite", NotificationType.SUCCESS, 1000);
        String shown = Host.run("screen");
        assertTrue(shown.contains("Confirmer l'achat") && shown.contains("Sauvegarde faite"), shown);
        // After Esc and 20 ticks, neither the modal nor the notification is drawn, yet the
        // showcase is still the open screen, so Esc closed only the modal.
        String closed = Host.run("key 256", "tick 20", "screen");
        assertFalse(closed.contains("Confirmer l'achat") || closed.contains("Sauvegarde faite"), closed);
        assertInstanceOf(XmlShowcaseScreen.class, Minecraft.getInstance().screen);
    }

    private static final class AuthorScreen extends XmlUIScreen {
        /**
         * The "count" action and the binding share this one value, which starts at 0; that is why
         * the label follows each click.
         */
        private final UiWritableValue<Integer> clicks = UiState.of(0);
        private UINode builtRoot;

        private AuthorScreen() {
            super(Component.literal("Auteur"), UiXmlResourceLoader.ui("test_author.xml"));
        }

        @Override
        protected void registerActions(Map<String, Object> actions) {
            // The cast is needed because the map's values are typed Object.
            actions.put("count", (Runnable) () -> {
                clicks.set(clicks.get() + 1);
                // The count is read after set, so the first click notifies "Clic 1".
                notify("Clic " + clicks.get());
            });
            actions.put("refresh", (Runnable) this::refreshServerData);
        }

        @Override
        protected UiBindingContext createBindingContext() {
            // Exposes clicks as an observable value under "test.clicks", so anything bound to that
            // key redraws when set is called.
            return UiBindingContext.ofObservableValues(Map.of("test.clicks", clicks));
        }

        @Override
        protected void afterBuildUi(UINode root) {
            // Kept so the test can search the tree built from the XML directly, alongside the
            // screen's own findById.
            builtRoot = root;
        }
    }
}
