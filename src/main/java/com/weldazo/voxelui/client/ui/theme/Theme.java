/*
 * Global theme state for client UI components: a static mode selects one of two fixed palettes,
 * and every color getter reads the active palette at call time, so a mode switch is seen by the
 * next getter call without any notification. Dimension getters pass unscaled base constants
 * through UiScale.scale, which shrinks them as the game's GUI scale grows above 2. forPath and
 * forRank map names to palette colors, so their results also follow the mode.
 */
package com.weldazo.voxelui.client.ui.theme;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;

import java.util.Locale;

/**
 * Fachada global da identidade visual para componentes client-side.
 *
 * Suporta dois modos (dark / light) com troca dinamica.
 * Todas as dimensoes respeitam a escala global via {@link UiScale}.
 */
@ApiStatus(ApiStability.BETA)
public final class Theme {

    // ---- Light / Dark mode ----

    public enum Mode {
        DARK, LIGHT
    }

    /**
     * Components are positional: each palette constant below passes its 24 colors in exactly this
     * order, so inserting or reordering a component shifts every later color unless both palettes
     * are updated in step.
     */
    private record Palette(
        int background,
        int surface,
        int surfaceHover,
        int border,
        int borderBright,
        int textPrimary,
        int textSecondary,
        int textMuted,
        int textAccent,
        int accent,
        int accentDim,
        int success,
        int warning,
        int danger,
        int buttonBg,
        int buttonHover,
        int buttonPressed,
        int buttonDisabledBg,
        int buttonDisabledBorder,
        int buttonDisabledText,
        int buttonBorder,
        int buttonText,
        int progressBg,
        int progressBorder
    ) {
    }

    /**
     * Each line groups the components in Palette's order: surfaces and borders, text, accent,
     * status, buttons, then the progress colors at the end.
     */
    private static final Palette DARK = new Palette(
        0xE0101018, 0xFF1A1A2E, 0xFF222240, 0xFF2A2A4A, 0xFF44447A,
        0xFFFFFFFF, 0xFFAAAAAA, 0xFF666680, 0xFFFFD700,
        0xFF4FC3F7, 0xFF1A5A7A,
        0xFF81C784, 0xFFFFB347, 0xFFFF6B6B,
        0xFF252545, 0xFF353565, 0xFF1D1D36, 0xFF1B1B2A,
        0xFF323250, 0xFF777799,
        0xFF4444AA, 0xFFCCCCFF, 0xFF1A1A30, 0xFF333355
    );

    /**
     * Must list the same 24 components in the same order as DARK, so that each getter returns the
     * matching role in both modes.
     */
    private static final Palette LIGHT = new Palette(
        0xE6F4F7FB, 0xFFF8FBFF, 0xFFEAF2FF, 0xFFBCD0E8, 0xFF7DA3D8,
        0xFF1F2937, 0xFF4B5563, 0xFF6B7280, 0xFFB7791F,
        0xFF2B6CB0, 0xFF90CDF4,
        0xFF2F855A, 0xFFDD6B20, 0xFFC53030,
        0xFFE6EEFF, 0xFFD6E4FF, 0xFFC7D8F5, 0xFFE2E8F3,
        0xFFA8BAD3, 0xFF7A8799,
        0xFF7DA3D8, 0xFF1F3A5F, 0xFFE5EDF7, 0xFF9FB3C8
    );

    /**
     * Shared by every caller in the client; it starts as DARK until mode(Mode) changes it.
     */
    private static Mode currentMode = Mode.DARK;

    /**
     * Base sizes in unscaled GUI units; the getters below return them after the current UiScale
     * factor is applied.
     */
    public static final int PADDING_XS = 2;
    public static final int PADDING_SM = 4;
    public static final int PADDING_MD = 8;
    public static final int PADDING_LG = 12;
    public static final int PADDING_XL = 16;

    public static final int GAP_SM = 4;
    public static final int GAP_MD = 8;
    public static final int GAP_LG = 12;

    /**
     * Font sizes have no scaled getter here and are only available as raw constants.
     */
    public static final int FONT_SIZE_SM = 8;
    public static final int FONT_SIZE_MD = 9;

    public static final int LINE_HEIGHT = 10;
    public static final int PROGRESS_BAR_HEIGHT = 6;
    public static final int BUTTON_HEIGHT = 18;
    public static final int DIVIDER_HEIGHT = 1;

    private Theme() {
    }

    // ---- Dimensions (scaled) ----

    public static int paddingXs() { return UiScale.scale(PADDING_XS); }
    /**
     * Scaling example: at GUI scale 4 the UiScale factor is 2/4 = 0.5, so paddingMd returns
     * round(8 * 0.5) = 4; at GUI scale 3 the factor is about 0.667 and it returns round(5.33) = 5;
     * at scale 2 or below the factor is capped at 1.0 and 8 comes back unchanged.
     */
    public static int paddingSm() { return UiScale.scale(PADDING_SM); }
    public static int paddingMd() { return UiScale.scale(PADDING_MD); }
    public static int paddingLg() { return UiScale.scale(PADDING_LG); }
    public static int paddingXl() { return UiScale.scale(PADDING_XL); }

    public static int gapSm() { return UiScale.scale(GAP_SM); }
    public static int gapMd() { return UiScale.scale(GAP_MD); }
    public static int gapLg() { return UiScale.scale(GAP_LG); }

    public static int lineHeight() { return UiScale.scale(LINE_HEIGHT); }
    public static int buttonHeight() { return UiScale.scale(BUTTON_HEIGHT); }
    /**
     * UiScale.scale never turns a nonzero value into zero, so the divider stays at least 1 unit
     * high even at the 0.5 minimum factor.
     */
    public static int dividerHeight() { return UiScale.scale(DIVIDER_HEIGHT); }
    public static int progressBarHeight() { return UiScale.scale(PROGRESS_BAR_HEIGHT); }

    // ---- Mode ----

    public static Mode mode() {
        return currentMode;
    }

    /**
     * Accepts null without a check; see palette() for how that case is rendered.
     */
    public static void mode(Mode mode) {
        currentMode = mode;
    }

    public static boolean isDark() {
        return currentMode == Mode.DARK;
    }

    public static boolean isLight() {
        return currentMode == Mode.LIGHT;
    }

    // ---- Colors (delegate to active palette) ----

    private static Palette palette() {
        // Chosen on every call rather than cached, so a mode change applies to the very next color
        // lookup; any mode other than DARK, including null, selects LIGHT, while isDark and
        // isLight then both return false.
        return currentMode == Mode.DARK ? DARK : LIGHT;
    }

    public static int backgroundColor() { return palette().background; }
    public static int surfaceColor() { return palette().surface; }
    public static int surfaceHoverColor() { return palette().surfaceHover; }
    public static int borderColor() { return palette().border; }
    public static int borderBrightColor() { return palette().borderBright; }

    public static int textPrimaryColor() { return palette().textPrimary; }
    public static int textSecondaryColor() { return palette().textSecondary; }
    public static int textMutedColor() { return palette().textMuted; }
    public static int textAccentColor() { return palette().textAccent; }

    public static int accentColor() { return palette().accent; }
    public static int accentDimColor() { return palette().accentDim; }

    public static int successColor() { return palette().success; }
    public static int warningColor() { return palette().warning; }
    public static int dangerColor() { return palette().danger; }

    public static int buttonBackgroundColor() { return palette().buttonBg; }
    public static int buttonHoverColor() { return palette().buttonHover; }
    public static int buttonPressedColor() { return palette().buttonPressed; }
    public static int buttonDisabledBackgroundColor() { return palette().buttonDisabledBg; }
    public static int buttonDisabledBorderColor() { return palette().buttonDisabledBorder; }
    public static int buttonDisabledTextColor() { return palette().buttonDisabledText; }
    public static int buttonBorderColor() { return palette().buttonBorder; }
    public static int buttonTextColor() { return palette().buttonText; }

    public static int progressBackgroundColor() { return palette().progressBg; }
    public static int progressBorderColor() { return palette().progressBorder; }

    // ---- Domain helpers ----

    /**
     * Path colors: Explorer=Azul, Artisan=Laranja, Trainer=Verde.
     */
    public static int forPath(String path) {
        // Null, empty or whitespace-only input gets the secondary text color, the same as an
        // unrecognized name.
        if (path == null || path.isBlank()) {
            return textSecondaryColor();
        }
        // Matching ignores surrounding spaces and case, e.g. " explorer " becomes EXPLORER and
        // gets the accent color; Locale.ROOT keeps the uppercasing independent of the user's
        // locale.
        return switch (path.trim().toUpperCase(Locale.ROOT)) {
            case "EXPLORER" -> accentColor();
            case "TRAINER" -> successColor();
            case "ARTISAN" -> warningColor();
            default -> textSecondaryColor();
        };
    }

    /**
     * Rank colors progressivos: Apprentice=Gray, Practitioner=Blue, Experienced=Accent, Master=Red.
     */
    public static int forRank(String rank) {
        if (rank == null || rank.isBlank()) {
            return textSecondaryColor();
        }
        return switch (rank.trim().toUpperCase(Locale.ROOT)) {
            // APPRENTICE resolves to the same color as the fallback, so an unknown rank looks like
            // the lowest rank.
            case "APPRENTICE" -> textSecondaryColor();
            case "PRACTITIONER" -> accentColor();
            // EXPERIENCED uses the text accent color, while PRACTITIONER uses the plain accent
            // color; trimming and case rules are the same as in forPath.
            case "EXPERIENCED" -> textAccentColor();
            case "MASTER" -> dangerColor();
            default -> textSecondaryColor();
        };
    }
}
