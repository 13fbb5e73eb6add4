// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's CreateSceneBuilder, Ponder instructions for kinetics and trains.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.function.UnaryOperator;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.core.BlockPos;

public class CreateSceneBuilder extends PonderSceneBuilder {
    private final WorldInstructions world = new WorldInstructions();
    private final EffectInstructions effects = new EffectInstructions();

    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder.getScene());
    }

    public WorldInstructions world() {
        return world;
    }

    public EffectInstructions effects() {
        return effects;
    }

    public class WorldInstructions extends PonderWorldInstructions {
        public void setKineticSpeed(Selection selection, float speed) {
            modifyKineticSpeed("setKineticSpeed", selection, speed, f -> speed);
        }

        public void multiplyKineticSpeed(Selection selection, float modifier) {
            modifyKineticSpeed("multiplyKineticSpeed", selection, modifier, f -> f * modifier);
        }

        /**
         * Sets each kinetic block entity's speed from its theoretical speed, while Create rewrites
         * the stored Speed value and also turns the dials of speed gauges in the selection.
         */
        private void modifyKineticSpeed(String name, Selection selection, float value, UnaryOperator<Float> speedFunc) {
            scene.add(name, selection, value).then((level, origin) -> {
                for (BlockPos pos : selection) {
                    if (level.getBlockEntity(origin.offset(pos)) instanceof KineticBlockEntity kbe) {
                        kbe.setSpeed(speedFunc.apply(kbe.getTheoreticalSpeed()));
                    }
                }
            });
        }

        public void animateBogey(BlockPos pos, float distance, int duration) {
            scene.add("animateBogey", pos, distance, duration);
        }
    }

    public class EffectInstructions extends PonderEffectInstructions {
        public void rotationSpeedIndicator(BlockPos pos) {
            scene.add("rotationSpeedIndicator", pos);
        }

        public void rotationDirectionIndicator(BlockPos pos) {
            scene.add("rotationDirectionIndicator", pos);
        }
    }
}
