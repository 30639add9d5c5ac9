package com.weldazo.voxelui.client.ui.theme;

import net.minecraft.client.Minecraft;

/**
 * Escala suave da UI derivada do guiScale atual.
 * <p>
 * O fator e limitado entre 50% e 100% e varia de forma continua,
 * sem degraus fixos de guiscale.
 */
public final class UiScale {

    private static final double BASE_GUI_SCALE = 2.0D;
    private static final double SCALE_EXPONENT = 1.0D;
    private static final float MIN_FACTOR = 0.50f;
    private static final float MAX_FACTOR = 1.00f;

    private UiScale() {
    }

    /**
     * Fator global de escala das superficies da UI.
     *
     * @return float entre 0.50 e 1.00
     */
    public static float globalFactor() {
        // Before the client or its window exists there is no guiScale, so the neutral factor is
        // used.
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getWindow() == null) {
            return 1.0f;
        }
        return factorForGuiScale(client.getWindow().getGuiScale());
    }

    /**
     * Expoe o guiScale atual como tamanho de pixel para camadas que operam
     * em referencial fisico.
     */
    public static float guiPixelScale() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getWindow() == null) {
            return 1.0f;
        }
        double guiScale = client.getWindow().getGuiScale();
        // A non-positive guiScale is treated as 1 so callers never divide by or multiply with
        // zero.
        return guiScale <= 0.0D ? 1.0f : (float) guiScale;
    }

    /**
     * Aplica o fator global escalado ao valor inteiro.
     * Retorna 0 only quando o input e 0.
     *
     * @param value valor base (ex.: tamanho de fonte, item, padding)
     * @return valor escalado
     */
    public static int scale(int value) {
        if (value == 0) {
            return 0;
        }
        // The magnitude is scaled and the sign put back afterwards, so -5 and 5 both become 3 at
        // factor 0.5.
        int sign = value < 0 ? -1 : 1;
        int scaled = Math.round(Math.abs(value) * globalFactor());
        // Keeps a non-zero input from collapsing to 0, so a 1-pixel divider stays visible.
        if (scaled == 0) {
            scaled = 1;
        }
        return scaled * sign;
    }

    static float factorForGuiScale(double guiScale) {
        if (guiScale <= 0.0D) {
            return 1.0f;
        }
        // With exponent 1 this is 2 / guiScale. Examples: guiScale 1 gives 2.0, clamped to 1.0.
        // guiScale 2 gives 1.0. guiScale 3 gives about 0.667. guiScale 6 gives 0.333, clamped to
        // 0.5.
        float factor = (float) Math.pow(BASE_GUI_SCALE / guiScale, SCALE_EXPONENT);
        return Math.max(MIN_FACTOR, Math.min(MAX_FACTOR, factor));
    }
}
