/*
 * Stateless helpers for per-frame easing and for blending packed ARGB colors. Every factor or
 * alpha is clamped to 0..1 by clamp01 first, so out-of-range inputs never overshoot.
 */
package com.weldazo.voxelui.client.ui.animation;

public final class UiAnimationMath {
    private UiAnimationMath() {
    }

    /**
     * Moves a fixed fraction of the remaining gap on each call and snaps once within 0.001, so
     * repeated calls end exactly on target; 0 toward 1 at 0.28 gives 0.28, then 0.4816.
     */
    public static float approach(float current, float target, float factor) {
        float clampedFactor = clamp01(factor);
        if (Math.abs(target - current) < 0.001f) {
            return target;
        }
        return current + (target - current) * clampedFactor;
    }

    public static float lerp(float start, float end, float alpha) {
        return start + (end - start) * clamp01(alpha);
    }

    /**
     * Unsigned shifts unpack each channel correctly even when alpha is 0x80 or more, which makes
     * the int negative.
     */
    public static int lerpColor(int from, int to, float alpha) {
        float t = clamp01(alpha);
        int fromA = (from >>> 24) & 0xff;
        int fromR = (from >>> 16) & 0xff;
        int fromG = (from >>> 8) & 0xff;
        int fromB = from & 0xff;
        int toA = (to >>> 24) & 0xff;
        int toR = (to >>> 16) & 0xff;
        int toG = (to >>> 8) & 0xff;
        int toB = to & 0xff;
        int a = Math.round(lerp(fromA, toA, t));
        int r = Math.round(lerp(fromR, toR, t));
        int g = Math.round(lerp(fromG, toG, t));
        int b = Math.round(lerp(fromB, toB, t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Computes 1 - (1 - t)^3, so t = 0.5 gives 0.875.
     */
    public static float easeOutCubic(float value) {
        float t = clamp01(value);
        float inverse = 1.0f - t;
        return 1.0f - inverse * inverse * inverse;
    }

    /**
     * Scales the existing alpha instead of replacing it, so 0x80 at 0.5 becomes 0x40.
     */
    public static int withAlpha(int color, float alpha) {
        int baseAlpha = (color >>> 24) & 0xff;
        int animatedAlpha = Math.round(baseAlpha * clamp01(alpha));
        return (animatedAlpha << 24) | (color & 0x00ffffff);
    }

    public static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
