// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the list of loaded mods.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static Set<String> loaded = Set.of("minecraft", "neoforge");

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in: the host sets the loaded mod ids at start. */
    public static void setLoaded(Set<String> modIds) {
        loaded = Set.copyOf(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
