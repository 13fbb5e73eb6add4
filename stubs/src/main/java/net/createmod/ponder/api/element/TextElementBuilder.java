// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's TextElementBuilder, the details of a text window instruction.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class TextElementBuilder {
    private final PonderScene scene;
    private final PonderScene.Step step;

    public TextElementBuilder(PonderScene scene, PonderScene.Step step) {
        this.scene = scene;
        this.step = step;
    }

    public TextElementBuilder colored(PonderPalette color) {
        step.args.add(color);
        return this;
    }

    public TextElementBuilder pointAt(Vec3 vec) {
        step.args.add(vec);
        return this;
    }

    /** The English default; the shown text comes from the scene's next text key. */
    public TextElementBuilder text(String defaultText, Object... params) {
        scene.registerText(step, defaultText, params);
        return this;
    }

    public TextElementBuilder attachKeyFrame() {
        step.args.add("keyFrame");
        return this;
    }

    public TextElementBuilder placeNearTarget() {
        step.args.add("placeNearTarget");
        return this;
    }
}
