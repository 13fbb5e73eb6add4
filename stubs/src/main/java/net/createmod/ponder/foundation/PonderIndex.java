// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderIndex, the registered plugins and their scenes.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoardEntry>> SCENES = new LinkedHashMap<>();
    private static boolean loaded;

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        loaded = false;
    }

    /** Stand-in: forgets every plugin, as a new game start does. */
    public static void reset() {
        PLUGINS.clear();
        SCENES.clear();
        loaded = false;
    }

    /** Asks every plugin for its scenes again. */
    public static void reload() {
        SCENES.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), Function.identity(), SCENES));
        }
        loaded = true;
    }

    /** Stand-in: the components that have scenes. */
    public static Set<ResourceLocation> components() {
        if (!loaded) reload();
        return SCENES.keySet();
    }

    /** Stand-in: runs each storyboard of the component, in registration order, and returns the recorded scenes. */
    public static List<PonderScene> scenesFor(ResourceLocation component) {
        if (!loaded) reload();
        List<PonderScene> scenes = new ArrayList<>();
        for (StoryBoardEntry entry : SCENES.getOrDefault(component, List.of())) {
            PonderScene scene = new PonderScene(entry.namespace());
            entry.board().program(new PonderSceneBuilder(scene), new SceneBuildingUtil(scene));
            scenes.add(scene);
        }
        return scenes;
    }
}
