// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's SceneBuilder, the instructions a storyboard gives its scene.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;

public interface SceneBuilder {
    OverlayInstructions overlay();

    PonderScene getScene();

    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void scaleSceneView(float factor);

    void rotateCameraY(float degrees);

    void idle(int ticks);

    void markAsFinished();
}
