package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.cloud.MetroCloudData;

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

/** The account list of the User Manage Tool and the ride history last asked for. */
public class UserManageMenu extends AbstractContainerMenu {
    public record UserRow(String account, String name, double balance, boolean enabled) {
    }

    private final ContainerLevelAccess access;
    private final List<UserRow> users = new ArrayList<>();
    private String historyAccount = "";
    private final List<MetroCloudData.Ride> history = new ArrayList<>();

    public UserManageMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), readUsers(buf));
    }

    public UserManageMenu(int id, Inventory inv, BlockPos pos, List<UserRow> users) {
        super(ModMenus.USER_MANAGE.get(), id);
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        setUsers(users);
    }

    public static List<UserRow> rows(MetroCloudData cloud) {
        return cloud.getAccounts().stream().map(a -> new UserRow(a.number, a.name, a.balance, a.enabled)).toList();
    }

    public static void writeUsers(FriendlyByteBuf buf, List<UserRow> users) {
        buf.writeVarInt(users.size());
        for (UserRow u : users) {
            buf.writeUtf(u.account());
            buf.writeUtf(u.name());
            buf.writeDouble(u.balance());
            buf.writeBoolean(u.enabled());
        }
    }

    public static List<UserRow> readUsers(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<UserRow> users = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            users.add(new UserRow(buf.readUtf(), buf.readUtf(), buf.readDouble(), buf.readBoolean()));
        }
        return users;
    }

    public List<UserRow> getUsers() {
        return users;
    }

    public void setUsers(List<UserRow> rows) {
        users.clear();
        users.addAll(rows);
    }

    public String getHistoryAccount() {
        return historyAccount;
    }

    public List<MetroCloudData.Ride> getHistory() {
        return history;
    }

    public void setHistory(String account, List<MetroCloudData.Ride> rides) {
        historyAccount = account;
        history.clear();
        history.addAll(rides);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.USER_MANAGE_TOOL.get());
    }
}
