// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the registries a level or server exposes.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
