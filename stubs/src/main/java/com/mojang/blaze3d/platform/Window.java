// Stand-in for the host class com.mojang.blaze3d.platform.Window: the window size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Fixed at construction here; the game's Window changes it through setGuiScale.
     */
    private final int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(screenWidth / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(screenHeight / (double) guiScale);
    }
}
