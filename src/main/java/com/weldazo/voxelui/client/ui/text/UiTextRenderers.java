/*
 * Holds a global, switchable text renderer: the SDF renderer wraps the Minecraft-font renderer and
 * is the default, and use or reset replace the shared instance that current() returns.
 */
package com.weldazo.voxelui.client.ui.text;

public final class UiTextRenderers {
    private static final UiTextRenderer COMPATIBILITY = new MinecraftUiTextRenderer();
    private static final UiTextRenderer SDF = new SdfUiTextRenderer(COMPATIBILITY);
    private static final UiTextRenderer DEFAULT = SDF;
    private static UiTextRenderer current = DEFAULT;

    private UiTextRenderers() {
    }

    public static UiTextRenderer current() {
        return current;
    }

    public static UiTextRenderer compatibility() {
        return COMPATIBILITY;
    }

    public static UiTextRenderer sdf() {
        return SDF;
    }

    public static void use(UiTextRenderer renderer) {
        // A null argument restores the SDF default.
        current = renderer == null ? DEFAULT : renderer;
    }

    public static void reset() {
        current = DEFAULT;
    }
}
