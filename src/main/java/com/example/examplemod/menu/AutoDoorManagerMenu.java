package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/** Lists the doors bound to an Auto Door Manager; the screen unbinds them one by one. */
public class AutoDoorManagerMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    private final List<BlockPos> doors;

    public AutoDoorManagerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), buf.readList(FriendlyByteBuf::readBlockPos));
    }

    public AutoDoorManagerMenu(int id, Inventory inv, BlockPos pos, List<BlockPos> doors) {
        super(ModMenus.AUTO_DOOR_MANAGER.get(), id);
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        this.pos = pos;
        this.doors = new ArrayList<>(doors);
    }

    public static void writeData(FriendlyByteBuf buf, BlockPos pos, List<BlockPos> doors) {
        buf.writeBlockPos(pos);
        buf.writeCollection(doors, FriendlyByteBuf::writeBlockPos);
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The client's copy; the screen removes a door here when it asks the server to unbind it. */
    public List<BlockPos> getDoors() {
        return doors;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.AUTO_DOOR_MANAGER.get());
    }
}
