// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderSceneBuilder, recording each instruction into its scene.
package net.createmod.ponder.foundation;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.WorldInstructions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Each instruction here is only appended to the scene as a named step with its arguments, so a
 * storyboard run yields a step list; Ponder's own builder instead schedules timed instructions
 * that play in the scene world.
 */
public class PonderSceneBuilder implements SceneBuilder {
    protected final PonderScene scene;
    private final PonderOverlayInstructions overlay = new PonderOverlayInstructions();
    private int sections;

    public PonderSceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    @Override
    public OverlayInstructions overlay() {
        return overlay;
    }

    @Override
    public PonderScene getScene() {
        return scene;
    }

    @Override
    public void title(String sceneId, String title) {
        scene.setTitle(sceneId);
        scene.add("title", sceneId, title);
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.setBasePlateSize(basePlateSize);
        scene.add("configureBasePlate", xOffset, zOffset, basePlateSize);
    }

    @Override
    public void scaleSceneView(float factor) {
        scene.add("scaleSceneView", factor);
    }

    @Override
    public void rotateCameraY(float degrees) {
        scene.add("rotateCameraY", degrees);
    }

    @Override
    public void idle(int ticks) {
        scene.idle(ticks);
    }

    @Override
    public void markAsFinished() {
        scene.finish();
    }

    public class PonderOverlayInstructions implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) {
            return new TextElementBuilder(scene, scene.add("showText", duration));
        }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            return new InputElementBuilder(scene.add("showControls", sceneSpace, direction, duration));
        }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            scene.add("showOutline", color, slot, selection, duration);
        }

        @Override
        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.add("showLine", color, start, end, duration);
        }

        @Override
        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.add("showBigLine", color, start, end, duration);
        }
    }

    public class PonderWorldInstructions implements WorldInstructions {
        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.add("showSection", selection, fadeInDirection);
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            // Links are numbered 1, 2, 3 and so on for each builder.
            ElementLink<WorldSectionElement> link = new ElementLink<>(++sections);
            scene.add("showIndependentSection", link, selection, fadeInDirection);
            return link;
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            scene.add("moveSection", link, offset, duration);
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            // spawnParticles is only recorded here. The state change waits for
            // PonderScene.applyTo, which sets it at origin plus pos, with flag 3, on the level
            // given there rather than in a scene world.
            scene.add("modifyBlock", pos, spawnParticles).then((level, origin) -> {
                BlockPos at = origin.offset(pos);
                level.setBlock(at, stateFunc.apply(level.getBlockState(at)), 3);
            });
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> beType, Consumer<T> entityCallBack) {
            scene.add("modifyBlockEntity", pos, beType.getSimpleName()).then((level, origin) -> {
                BlockEntity be = level.getBlockEntity(origin.offset(pos));
                if (beType.isInstance(be)) entityCallBack.accept(beType.cast(be));
            });
        }
    }

    public class PonderEffectInstructions implements EffectInstructions {
        @Override
        public void indicateSuccess(BlockPos pos) {
            scene.add("indicateSuccess", pos);
        }

        @Override
        public void indicateRedstone(BlockPos pos) {
            scene.add("indicateRedstone", pos);
        }
    }
}
