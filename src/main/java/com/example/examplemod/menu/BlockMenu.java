package com.example.examplemod.menu;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** A menu opened at a block: open while that block is there and the player near it; shift-click moves nothing. */
public abstract class BlockMenu extends AbstractContainerMenu {
    protected final BlockPos pos;
    private final Block block;

    protected BlockMenu(MenuType<?> type, int id, BlockPos pos, Block block) {
        super(type, id);
        this.pos = pos;
        this.block = block;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Sends the payload to every online player with a menu of this class open, but the one excepted. */
    public static void sendToViewers(MinecraftServer server, Class<? extends BlockMenu> menuClass,
            CustomPacketPayload payload, @Nullable ServerPlayer except) {
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (online != except && menuClass.isInstance(online.containerMenu)) {
                PacketDistributor.sendToPlayer(online, payload);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(ContainerLevelAccess.create(player.level(), pos), player, block);
    }

    /** Adds the player's three inventory rows and the hotbar below the menu's own slots. */
    static void addPlayerSlots(Inventory inv, Consumer<Slot> addSlot) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot.accept(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot.accept(new Slot(inv, col, 8 + col * 18, 142));
        }
    }
}
