// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's CreativeMotorBlockEntity, generating a set RPM (16 by default).
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {
    private float generatedSpeed = 16;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Stand-in for turning the motor's value panel. */
    public void setGeneratedSpeed(float rpm) {
        generatedSpeed = rpm;
        updateGeneratedRotation();
    }

    @Override
    public void initialize() {
        super.initialize();
        if (!hasSource() || getGeneratedSpeed() > getTheoreticalSpeed()) updateGeneratedRotation();
    }

    @Override
    public float getGeneratedSpeed() {
        if (!(getBlockState().getBlock() instanceof CreativeMotorBlock)) return 0;
        return convertToDirection(generatedSpeed, getBlockState().getValue(CreativeMotorBlock.FACING));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("ScrollValue", generatedSpeed);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (tag.contains("ScrollValue")) generatedSpeed = tag.getFloat("ScrollValue");
        super.read(tag, registries, clientPacket);
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Fixed at Create's default, whereas Create reads the capacity from its stress config.
        lastCapacityProvided = 16384;
        return lastCapacityProvided;
    }
}
