// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's StoryBoardEntry, one registered scene of a component.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public record StoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
        ResourceLocation component) {
}
