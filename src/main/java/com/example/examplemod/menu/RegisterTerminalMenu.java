/*
 * Gives a Register Terminal a single metro-card slot above the player's inventory, so a card can
 * sit in the menu while the server registers it. RegisterAccountPayload reads the card through
 * getCard on the server copy of this menu.
 */
package com.example.examplemod.menu;

import com.example.examplemod.MetroCardItem;
import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** One card slot above the player inventory; the card goes back to the player when the menu closes. */
public class RegisterTerminalMenu extends BlockMenu {
    /**
     * This one-slot container belongs to the menu and not to the block, so its contents exist only
     * while the menu is open.
     */
    private final SimpleContainer cardSlot = new SimpleContainer(1);

    public RegisterTerminalMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos());
    }

    public RegisterTerminalMenu(int id, Inventory inv, BlockPos pos) {
        super(ModMenus.REGISTER_TERMINAL.get(), id, pos, ModBlocks.REGISTER_TERMINAL.get());
        addSlot(new Slot(cardSlot, 0, 8, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof MetroCardItem;
            }
        });
        addPlayerSlots(inv, this::addSlot);
    }

    public ItemStack getCard() {
        return cardSlot.getItem(0);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // clearContainer runs only on the server copy, so the card is handed back where the
        // player's inventory is authoritative.
        if (player instanceof ServerPlayer) {
            clearContainer(player, cardSlot);
        }
    }
}
