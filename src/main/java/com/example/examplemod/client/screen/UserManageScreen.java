/*
 * Shows a scrollable page of up to six card accounts from the user management menu, each with
 * buttons that ask the server to disable or enable, wipe, or send the ride history of that
 * account, and draws the fetched history below. Scrolling moves offset and rebuilds; init clamps
 * offset and creates buttons only for the visible rows, and renderLabels draws the matching text
 * rows with the same offset and 20-pixel spacing. The screen changes no account data itself: it
 * sends payloads and depends on refresh being called after the server syncs the menu.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.SingleLineTicketItem;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;
import com.example.examplemod.network.payload.RequestRideHistoryPayload;
import com.example.examplemod.network.payload.UserManageActionPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** Account rows with disable/enable, wipe and history buttons; the chosen account's rides below. */
public class UserManageScreen extends PanelScreen<UserManageMenu> {
    /**
     * Visible account rows; the history block is placed below them at 18 + ROWS * 20 + 4.
     */
    private static final int ROWS = 6;
    private static final int HISTORY_LINES = 5;
    /**
     * Index of the first visible account; mouseScrolled can push it out of range, and only init
     * brings it back.
     */
    private int offset = 0;

    public UserManageScreen(UserManageMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 380;
        this.imageHeight = 200;
        // Moves the inventory label far off the panel so it is never seen.
        this.inventoryLabelY = Integer.MIN_VALUE;
    }

    @Override
    protected void init() {
        super.init();
        List<UserManageMenu.UserRow> users = menu.getUsers();
        // With 10 accounts the largest offset is 10 - 6 = 4, so scrolling down to 5 is clamped
        // back to 4; with six or fewer accounts offset is always 0.
        offset = Mth.clamp(offset, 0, Math.max(0, users.size() - ROWS));
        for (int i = 0; i < ROWS && offset + i < users.size(); i++) {
            UserManageMenu.UserRow user = users.get(offset + i);
            // Button rows start 18 below the panel top and step by 20; renderLabels puts each text
            // row at 23 + i * 20 in panel coordinates, 5 lower, so it sits centred beside the
            // 18-high buttons.
            int y = topPos + 18 + i * 20;
            // The label and the action are both chosen from the enabled flag captured when the row
            // was built, so they only change after the next refresh.
            addRenderableWidget(Button.builder(Component.translatable(user.enabled()
                            ? "gui.metrocard.user_manage.disable" : "gui.metrocard.user_manage.enable"),
                    btn -> action(user, user.enabled() ? "disable" : "enable")).bounds(leftPos + 256, y, 44, 18).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.user_manage.wipe"),
                    btn -> action(user, "wipe")).bounds(leftPos + 302, y, 30, 18).build());
            // The history only appears after the server fills the menu's history account and ride
            // list, which renderLabels reads.
            addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.user_manage.history"),
                    btn -> PacketDistributor.sendToServer(new RequestRideHistoryPayload(user.account())))
                    .bounds(leftPos + 334, y, 40, 18).build());
        }
    }

    private void action(UserManageMenu.UserRow user, String action) {
        // The action is sent as a plain string, one of disable, enable or wipe.
        PacketDistributor.sendToServer(new UserManageActionPayload(user.account(), action));
    }

    /** Rebuilds the rows after a sync from the server. */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum makes each scroll event move exactly one row whatever its size; scrolling up
        // gives a positive scrollY and lowers offset, and refresh re-runs init, which clamps the
        // result.
        offset -= (int) Math.signum(scrollY);
        refresh();
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Fills the whole panel with an opaque dark grey.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2B2B2B);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0xFFFFFF, false);
        List<UserManageMenu.UserRow> users = menu.getUsers();
        if (users.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("gui.metrocard.user_manage.empty"), 8, 24, 0xAAAAAA, false);
        }
        for (int i = 0; i < ROWS && offset + i < users.size(); i++) {
            UserManageMenu.UserRow user = users.get(offset + i);
            // Disabled accounts are drawn in red so they stand out from enabled ones.
            graphics.drawString(this.font, user.account() + " " + user.name() + " " + SingleLineTicketItem.formatFare(user.balance()),
                    8, 23 + i * 20, user.enabled() ? 0xFFFFFF : 0xFF6666, false);
        }
        // An empty history account string means no account has been chosen, so the history block
        // is hidden.
        if (!menu.getHistoryAccount().isEmpty()) {
            // With ROWS at 6 this is 18 + 120 + 4 = 142, just under the last row band; five lines
            // at 10 pixels below it end at 192, inside the 200-high panel.
            int y = 18 + ROWS * 20 + 4;
            graphics.drawString(this.font, Component.translatable("gui.metrocard.user_manage.history_of", menu.getHistoryAccount()),
                    8, y, 0xCCCCCC, false);
            List<MetroCloudData.Ride> rides = menu.getHistory();
            if (rides.isEmpty()) {
                graphics.drawString(this.font, Component.translatable("gui.metrocard.user_manage.no_rides"), 8, y + 10, 0xAAAAAA, false);
            }
            // The latest rides first.
            for (int i = 0; i < HISTORY_LINES && i < rides.size(); i++) {
                // With 8 rides this shows indexes 7 down to 3, so the last-added rides appear on
                // top.
                MetroCloudData.Ride ride = rides.get(rides.size() - 1 - i);
                graphics.drawString(this.font, Component.translatable("gui.metrocard.user_manage.ride",
                        ride.fromStation(), ride.fromLine(), ride.toStation(), ride.toLine(), ride.stations(),
                        SingleLineTicketItem.formatFare(ride.fare())), 8, y + 10 + i * 10, 0xFFFFFF, false);
            }
        }
    }
}
