// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): random source.
package net.minecraft.util;

/** Stand-in: a scheduled tick is handed one; nothing draws from it. */
public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
