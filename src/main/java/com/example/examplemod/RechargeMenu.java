/*
 * Shows one account's number, passenger name and balance, and trades emeralds for balance. open
 * builds the menu on the server and writes the block position, number, name and balance to the
 * buffer in that order. The buffer constructor reads them back in the same order, so both sides
 * hold the same snapshot. clickMenuButton runs its work only on the server. It takes emeralds from
 * the player, credits the account through MetroCloudData.updateAccount, and reopens the menu so
 * the screen shows the new balance.
 */
package com.example.examplemod;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.BlockMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Recharge choices for one account; button i charges AMOUNTS[i], one emerald per yuan. */
public class RechargeMenu extends BlockMenu {
    /**
     * Indexed by button id. For example, button id 2 asks for 50 emeralds and passes 50 to
     * updateAccount.
     */
    public static final int[] AMOUNTS = {10, 20, 50, 100};
    private final String account;
    private final String passenger;
    /**
     * Fixed when the menu is built. It changes only when open builds a new menu after a recharge.
     */
    private final double balance;

    public RechargeMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The read order must match the writes in open: block position, account number, passenger
        // name, then balance.
        this(id, inv, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readDouble());
    }

    public RechargeMenu(int id, Inventory inv, BlockPos pos, String account, String passenger, double balance) {
        super(ModMenus.RECHARGE_MENU.get(), id, pos, ModBlocks.RECHARGE_BLOCK.get());
        this.account = account;
        this.passenger = passenger;
        this.balance = balance;
    }

    /** Opens the menu on the account's balance now; a recharge opens it again to show the new balance. */
    public static void open(ServerPlayer player, BlockPos pos, MetroCloudData.Account account) {
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new RechargeMenu(id, inv, pos, account.number, account.name, account.balance),
                Component.translatable("gui.metrocard.recharge.title")), buf -> {
            buf.writeBlockPos(pos);
            buf.writeUtf(account.number);
            buf.writeUtf(account.name);
            buf.writeDouble(account.balance);
        });
    }

    public String getAccount() {
        return account;
    }

    public String getPassenger() {
        return passenger;
    }

    public double getBalance() {
        return balance;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids outside 0 to 3, and any call made for a client-side player, are refused before the
        // cloud data is touched.
        if (id < 0 || id >= AMOUNTS.length || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        int amount = AMOUNTS[id];
        MetroCloudData cloud = MetroCloudData.get(serverPlayer.serverLevel());
        // The account is fetched again by its number rather than taken from the menu's snapshot. A
        // null result refuses the click and takes no emeralds.
        MetroCloudData.Account target = cloud.getAccount(account);
        if (target == null) {
            return false;
        }
        Inventory inv = player.getInventory();
        // The whole amount must be in the inventory before any emerald is removed, so a player who
        // is short loses nothing.
        if (inv.countItem(Items.EMERALD) < amount) {
            player.displayClientMessage(Component.translatable("message.metrocard.recharge.need_emeralds", amount), true);
            return false;
        }
        int remaining = amount;
        // Slots are emptied in index order until the amount is met. For 20 emeralds with stacks of
        // 16 in slot 0 and 64 in slot 5, slot 0 drops to 0 and slot 5 to 60.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(Items.EMERALD)) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
        // The account's current enabled flag is passed back as it is, so a recharge does not
        // change it.
        cloud.updateAccount(target, amount, target.enabled);
        // Reopening sends a fresh snapshot of target to the client. The message after it reads
        // target.balance after the update call.
        open(serverPlayer, pos, target);
        player.displayClientMessage(Component.translatable("message.metrocard.recharge.done", amount,
                SingleLineTicketItem.formatFare(target.balance)), true);
        return true;
    }
}
