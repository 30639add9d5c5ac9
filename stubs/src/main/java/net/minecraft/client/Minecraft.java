// Stand-in for the host class net.minecraft.client.Minecraft: the client, its window, font,
// resources, local player and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public Screen screen;
    private final Window window;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();

    public Minecraft(Window window, ResourceManager resourceManager) {
        this.window = window;
        this.resourceManager = resourceManager;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Closes the open screen, then opens the new one at the window's GUI size. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
