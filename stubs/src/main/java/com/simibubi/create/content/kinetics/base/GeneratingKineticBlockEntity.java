// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's GeneratingKineticBlockEntity, a block that makes its own speed.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public boolean reActivateSource;

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean isSource() {
        return true;
    }

    @Override
    public void removeSource() {
        if (hasSource()) reActivateSource = true;
        super.removeSource();
    }

    @Override
    public void tick() {
        super.tick();
        if (reActivateSource) {
            updateGeneratedRotation();
            reActivateSource = false;
        }
    }

    /**
     * Unlike Create, a change of speed here queues no rotation indicator effects.
     */
    public void updateGeneratedRotation() {
        float speed = getGeneratedSpeed();
        float prevSpeed = this.speed;
        if (level == null || level.isClientSide) return;
        if (prevSpeed != speed) applyNewSpeed(prevSpeed, speed);
        if (hasNetwork() && speed != 0) {
            getOrCreateNetwork().updateCapacityFor(this, calculateAddedStressCapacity());
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        }
        onSpeedChanged(prevSpeed);
        sendData();
    }

    public void applyNewSpeed(float prevSpeed, float speed) {
        if (speed == 0) {
            if (hasSource()) {
                getOrCreateNetwork().updateCapacityFor(this, 0);
                return;
            }
            detachKinetics();
            setSpeed(0);
            setNetwork(null);
            return;
        }
        // Now turning: a new network named after this block.
        if (prevSpeed == 0) {
            setSpeed(speed);
            setNetwork(worldPosition.asLong());
            attachKinetics();
            return;
        }
        if (hasSource()) {
            // Driven by a faster source: stay; a slower one is overpowered.
            if (Math.abs(prevSpeed) >= Math.abs(speed)) {
                if (Math.signum(prevSpeed) != Math.signum(speed)) level.destroyBlock(worldPosition, true);
                return;
            }
            detachKinetics();
            setSpeed(speed);
            source = null;
            setNetwork(worldPosition.asLong());
            attachKinetics();
            return;
        }
        detachKinetics();
        setSpeed(speed);
        attachKinetics();
    }
}
