// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): math helpers.
package net.minecraft.util;

/**
 * Holds only seven of the game's many Mth helpers.
 */
public final class Mth {
    private Mth() {
    }

    public static int floor(float f) { return (int) Math.floor(f); }
    public static int floor(double d) { return (int) Math.floor(d); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
}
