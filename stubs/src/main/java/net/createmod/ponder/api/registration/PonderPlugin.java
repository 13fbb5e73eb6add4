// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderPlugin, a mod's entry point for its scenes.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderPlugin {
    /** The namespace of the plugin's scenes and their text keys. */
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }
}
