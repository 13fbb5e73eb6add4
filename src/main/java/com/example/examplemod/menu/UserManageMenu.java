/*
 * Holds the rows of the account list and the ride history of one account for the user management
 * screen. rows turns the cloud data's accounts into UserRow records. writeUsers and readUsers move
 * those rows through a buffer as a collection in field order, and the buffer constructor calls
 * readUsers after reading the block position. setUsers and setHistory replace their lists
 * wholesale.
 */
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

/** The account list of the User Manage Tool and the ride history last asked for. */
public class UserManageMenu extends BlockMenu {
    /**
     * A snapshot of one account: its number, name, balance and enabled flag.
     */
    public record UserRow(String account, String name, double balance, boolean enabled) {
    }

    private final List<UserRow> users = new ArrayList<>();
    /**
     * Stays empty until setHistory names the account that the stored rides belong to.
     */
    private String historyAccount = "";
    private final List<MetroCloudData.Ride> history = new ArrayList<>();

    public UserManageMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), readUsers(buf));
    }

    public UserManageMenu(int id, Inventory inv, BlockPos pos, List<UserRow> users) {
        super(ModMenus.USER_MANAGE.get(), id, pos, ModBlocks.USER_MANAGE_TOOL.get());
        setUsers(users);
    }

    public static List<UserRow> rows(MetroCloudData cloud) {
        return cloud.getAccounts().stream().map(a -> new UserRow(a.number, a.name, a.balance, a.enabled)).toList();
    }

    public static void writeUsers(FriendlyByteBuf buf, List<UserRow> users) {
        buf.writeCollection(users, (b, u) -> {
            b.writeUtf(u.account());
            b.writeUtf(u.name());
            b.writeDouble(u.balance());
            b.writeBoolean(u.enabled());
        });
    }

    public static List<UserRow> readUsers(FriendlyByteBuf buf) {
        // Field reads must match writeUsers: account, name, balance, enabled.
        return buf.readList(b -> new UserRow(b.readUtf(), b.readUtf(), b.readDouble(), b.readBoolean()));
    }

    public List<UserRow> getUsers() {
        return users;
    }

    public void setUsers(List<UserRow> rows) {
        // Clearing then adding leaves exactly the given rows in order, and the getters hand out
        // these same live lists.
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
}
