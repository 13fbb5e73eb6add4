// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): registry lookups (no data-driven registries in the stand-in).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
