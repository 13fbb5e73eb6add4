package com.example.examplemod.ticket;

import java.awt.Color;

import net.minecraft.util.Mth;

public final class LineThemeColors {

    /** Default line palette; a line name picks its entry by hash. */
    private static final int[] DEFAULTS = {
            0xFF42A5F5,
            0xFFEF5350,
            0xFF66BB6A,
            0xFFFFA726,
            0xFFAB47BC,
            0xFF26C6DA,
            0xFF8D6E63,
            0xFFFFEE58,
            0xFF78909C,
            0xFFEC407A,
            0xFF5C6BC0,
            0xFF26A69A,
    };

    private LineThemeColors() {}

    public static int defaultFor(String lineName) {
        // Null and blank names both fall back to the first entry.
        String key = lineName == null ? "" : lineName.trim();
        if (key.isEmpty()) return DEFAULTS[0];
        // floorMod keeps the index non-negative when hashCode is negative, and String hashes are
        // stable, so a name always maps to the same entry.
        return DEFAULTS[Math.floorMod(key.hashCode(), DEFAULTS.length)];
    }

    /** Forces the colour opaque; zero falls back to the line name's default. */
    public static int effective(String lineName, int storedArgb) {
        int rgb = storedArgb == 0 ? defaultFor(lineName) : storedArgb;
        return rgb | 0xFF000000;
    }

    /** {@code {hDegrees, s, v}} */
    public static float[] rgbToHsv(int rgb) {
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, null);
        return new float[] {hsb[0] * 360f, hsb[1], hsb[2]};
    }

    public static int hsvToRgb(float h, float s, float v) {
        // Java's % keeps the sign, so adding 360 and taking % again maps -30 to 330 before scaling
        // to the 0..1 hue HSBtoRGB expects.
        float hue = ((h % 360f) + 360f) % 360f / 360f;
        float sat = Mth.clamp(s, 0f, 1f);
        float bri = Mth.clamp(v, 0f, 1f);
        return Color.HSBtoRGB(hue, sat, bri);
    }

    /** Full-saturation, full-brightness colour for the given hue. */
    public static int hueRgb(float hueDegrees) {
        return hsvToRgb(hueDegrees, 1f, 1f);
    }
}
