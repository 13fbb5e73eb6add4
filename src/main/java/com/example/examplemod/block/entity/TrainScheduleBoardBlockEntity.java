/*
 * Keeps the TrainSchedule composed on the board and saves it under "schedule". setSchedule
 * replaces it and marks the block dirty.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.schedule.TrainSchedule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The run composed on a Train Schedule Board. */
public class TrainScheduleBoardBlockEntity extends BlockEntity {
    private TrainSchedule schedule = new TrainSchedule();

    public TrainScheduleBoardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAIN_SCHEDULE_BOARD.get(), pos, state);
    }

    public TrainSchedule getSchedule() {
        // This is the held object itself, so edits made to it in place are saved only once
        // something marks the block dirty.
        return schedule;
    }

    public void setSchedule(TrainSchedule schedule) {
        this.schedule = schedule;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("schedule", schedule.save());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The schedule is rebuilt from the saved compound, replacing the one built in the
        // constructor.
        schedule = TrainSchedule.load(tag.getCompound("schedule"));
    }
}
