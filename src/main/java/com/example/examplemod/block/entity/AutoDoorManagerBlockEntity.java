package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.block.PlatformScreenDoorBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the platform screen door masters bound to a manager, and opens them while it is powered. */
public class AutoDoorManagerBlockEntity extends BlockEntity {
    private final List<BlockPos> doors = new ArrayList<>();
    private boolean powered;

    public AutoDoorManagerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AUTO_DOOR_MANAGER.get(), pos, state);
    }

    public List<BlockPos> getDoors() {
        return List.copyOf(doors);
    }

    /** False when the door was already bound. A new door takes the manager's power at once. */
    public boolean bindDoor(BlockPos master) {
        if (doors.contains(master)) {
            return false;
        }
        doors.add(master.immutable());
        if (level != null) {
            PlatformScreenDoorBlock.setOpen(level, master, powered);
        }
        setChanged();
        return true;
    }

    /** An unbound door is closed, so it stays shut on the next pulse. */
    public boolean unbindDoor(BlockPos master) {
        if (!doors.remove(master)) {
            return false;
        }
        if (level != null) {
            PlatformScreenDoorBlock.setOpen(level, master, false);
        }
        setChanged();
        return true;
    }

    /** Opens every bound door on a rising edge and closes them on a falling one. */
    public void setPowered(boolean on) {
        if (on == powered || level == null) {
            return;
        }
        powered = on;
        for (BlockPos door : doors) {
            PlatformScreenDoorBlock.setOpen(level, door, on);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("doors", doors.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putBoolean("powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        doors.clear();
        for (long p : tag.getLongArray("doors")) {
            doors.add(BlockPos.of(p));
        }
        powered = tag.getBoolean("powered");
    }
}
