// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderSceneRegistrationHelper, adding storyboards for components.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyGen;
    private final Map<ResourceLocation, List<StoryBoardEntry>> scenes;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyGen,
            Map<ResourceLocation, List<StoryBoardEntry>> scenes) {
        this.namespace = namespace;
        this.keyGen = keyGen;
        this.scenes = scenes;
    }

    public StoryBoardEntry addStoryBoard(T component, ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
            ResourceLocation... tags) {
        ResourceLocation id = keyGen.apply(component);
        // The tags argument is ignored here, while Ponder highlights each given tag on the new
        // entry.
        StoryBoardEntry entry = new StoryBoardEntry(storyBoard, namespace, schematicLocation, id);
        scenes.computeIfAbsent(id, k -> new ArrayList<>()).add(entry);
        return entry;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return forComponents(List.of(components));
    }

    public MultiSceneBuilder forComponents(Iterable<? extends T> components) {
        return new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
                    ResourceLocation... tags) {
                for (T component : components) PonderSceneRegistrationHelper.this.addStoryBoard(component, schematicLocation, storyBoard, tags);
                return this;
            }

            @Override
            public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
                return addStoryBoard(asLocation(schematicPath), storyBoard, tags);
            }
        };
    }

    public ResourceLocation asLocation(String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
