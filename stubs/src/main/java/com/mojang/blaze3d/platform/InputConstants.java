// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants (key input types).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
