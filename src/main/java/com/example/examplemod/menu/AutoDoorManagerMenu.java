package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** Lists the doors bound to an Auto Door Manager; the screen unbinds them one by one. */
public class AutoDoorManagerMenu extends BlockMenu {
    private final List<BlockPos> doors;

    public AutoDoorManagerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), buf.readList(FriendlyByteBuf::readBlockPos));
    }

    public AutoDoorManagerMenu(int id, Inventory inv, BlockPos pos, List<BlockPos> doors) {
        super(ModMenus.AUTO_DOOR_MANAGER.get(), id, pos, ModBlocks.AUTO_DOOR_MANAGER.get());
        this.doors = new ArrayList<>(doors);
    }

    public static void writeData(FriendlyByteBuf buf, BlockPos pos, List<BlockPos> doors) {
        buf.writeBlockPos(pos);
        buf.writeCollection(doors, FriendlyByteBuf::writeBlockPos);
    }

    /** The client's copy; the screen removes a door here when it asks the server to unbind it. */
    public List<BlockPos> getDoors() {
        return doors;
    }
}
