// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderStoryBoard, the program of one scene.
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
