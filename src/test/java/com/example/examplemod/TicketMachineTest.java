/*
 * Drives the ticket vending machine through a simulated player: buying a route by picking stations
 * on its map, refusing bad purchases without charging, keeping wrench settings, and using a bought
 * ticket at gates. Every test starts from the fixture built in start(): three lines in the shared
 * cloud data, one transfer link, per-line map layouts, and one machine at the origin. The helpers
 * pick, open and count turn screen clicks and inventory checks into short steps. pick only hits a
 * station because its screen maths matches the positions layout stores, so changing the layout
 * rows or the picker's map origin breaks the clicks.
 */
package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.cloud;
import static com.example.examplemod.CloudTestSupport.gate;
import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.stand;
import static com.example.examplemod.CloudTestSupport.swipe;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.client.screen.SingleLineTicketViewScreen;
import com.example.examplemod.client.screen.TicketBuyConfirmScreen;
import com.example.examplemod.client.screen.TicketBuySingleLineScreen;
import com.example.examplemod.client.screen.TicketIssueScreen;
import com.example.examplemod.client.screen.TicketStationEditorScreen;
import com.example.examplemod.cloud.LineStationEntry;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.TicketVendingMenu;
import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.example.examplemod.ticket.LineThemeColors;
import com.simibubi.create.AllItems;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class TicketMachineTest {
    /**
     * Host, player and machine position are rebuilt by start() before each test, so no state
     * carries over from one test to the next.
     */
    private Host host;
    private ServerPlayer p;
    private BlockPos machine;

    /** Lines 1 (A B C) and 2 (X Y Z) meet at C/X; line 3 (P Q) has no transfer. One emerald per station. */
    @BeforeEach
    void start() {
        // Starts the game with this mod and Create loaded; every later call in the test goes
        // through this host.
        host = Host.start(Metrocard.class, "create");
        p = host.player("Ann");
        MetroCloudData cloud = cloud(host);
        cloud.applyLineGroups(host.level(), List.of(line("1", "A", "B", "C"), line("2", "X", "Y", "Z"), line("3", "P", "Q")));
        cloud.setTransferLinks(List.of(new TransferLink("1", "C", "2", "X")));
        cloud.setSettings(1.0, 20);
        cloud.setTicketLayoutForLine("1", layout(0.2f, "A", "B", "C"));
        cloud.setTicketLayoutForLine("2", layout(0.8f, "X", "Y", "Z"));
        cloud.setTicketLayoutForLine("3", layout(0.5f, "P", "Q"));
        // The machine sits at the origin, and open() always stands the player next to it before
        // using it.
        machine = place(host, p, ModBlocks.TICKET_VENDING.get(), new BlockPos(0, 0, 0));
    }

    /**
     * Builds a line whose stations are listed in travel order; the three booleans and the empty
     * lists are the same for every line in these tests.
     */
    private static MetroLineGroup line(String name, String... stations) {
        return new MetroLineGroup(name, true, false, false,
                Arrays.stream(stations).map(s -> new LineStationEntry(s, true, List.of())).toList());
    }

    /** Stations at x = 0.1, 0.5, 0.9 on the given row of the map. */
    private static Map<String, float[]> layout(float y, String... stations) {
        // A LinkedHashMap keeps the stations in the order given, so a layout lists them as the
        // line runs.
        Map<String, float[]> layout = new LinkedHashMap<>();
        for (int i = 0; i < stations.length; i++) layout.put(stations[i], new float[]{0.1f + 0.4f * i, y});
        return layout;
    }

    /** Arms start or end on the picker and clicks the station drawn at (x, y) of its 200x150 map. */
    private void pick(String button, float x, float y) {
        host.clickButton(p, t(button));
        // Map fractions become screen pixels from the map's top-left at (65, 43), scaled by 199
        // and 149 so 1.0 lands on the last pixel; A at (0.1, 0.2) becomes (65 + round(19.9), 43 +
        // round(29.8)) = (85, 73).
        host.click(p, 65 + Math.round(x * 199), 43 + Math.round(y * 149));
    }

    private void open(ItemStack hand) {
        // What the player holds decides which screen opens: an empty hand gives the buying screen,
        // a wrench the station editor.
        stand(p, machine, hand);
        host.use(p, machine, Direction.UP);
    }

    private int count(Item item) {
        // countItem adds up the item over every inventory slot, not just one.
        return p.getInventory().countItem(item);
    }

    @Test
    void buysATransferTicketAndTakesItFromTheIssueScreen() {
        // Ten emeralds in slot 9: enough for the six-station fare, with four left over.
        p.getInventory().setItem(9, new ItemStack(Items.EMERALD, 10));
        open(ItemStack.EMPTY);
        assertInstanceOf(TicketBuySingleLineScreen.class, host.screen(p));
        pick("gui.metrocard.ticket_vending.pick_start", 0.1f, 0.2f);
        pick("gui.metrocard.ticket_vending.pick_end", 0.9f, 0.8f);
        host.clickButton(p, t("gui.metrocard.ticket_vending.selection_done"));
        assertInstanceOf(TicketBuyConfirmScreen.class, host.screen(p));
        host.clickButton(p, t("gui.metrocard.ticket_vending.confirm"));

        // A B C on line 1, then X Y Z on line 2: six stations.
        assertEquals(t("message.metrocard.ticket.paid", "6", 6), host.actionBar(p));
        // Payment happens before the ticket is taken: the emeralds are already gone while the
        // issue screen is still open.
        assertEquals(4, count(Items.EMERALD));
        assertInstanceOf(TicketIssueScreen.class, host.screen(p));
        // Shift-clicks the ticket from the issue screen into the inventory; the key press after it
        // closes the screen.
        Minecraft.of(p).shiftClick(125 + 88, 37 + 43);
        host.key(p, 256);
        assertEquals(1, count(ModItems.SINGLE_LINE_TICKET.get()));
        ItemStack ticket = ItemStack.EMPTY;
        // Scans every slot and keeps the last ticket found; the count just above has proved there
        // is only one.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(ModItems.SINGLE_LINE_TICKET.get())) ticket = p.getInventory().getItem(i);
        }
        assertEquals("A", SingleLineTicketItem.getStartStation(ticket));
        assertEquals("Z", SingleLineTicketItem.getEndStation(ticket));
        // The fare stored on the ticket matches the six emeralds taken.
        assertEquals(6.0, SingleLineTicketItem.getFare(ticket));
    }

    @Test
    void refusesSameStationUnconnectedPairAndTooFewEmeraldsWithoutTakingAnything() {
        p.getInventory().setItem(9, new ItemStack(Items.EMERALD, 2));
        open(ItemStack.EMPTY);
        pick("gui.metrocard.ticket_vending.pick_start", 0.1f, 0.2f);
        pick("gui.metrocard.ticket_vending.pick_end", 0.9f, 0.2f);
        host.clickButton(p, t("gui.metrocard.ticket_vending.selection_done"));
        host.clickButton(p, t("gui.metrocard.ticket_vending.confirm"));
        assertEquals(t("message.metrocard.ticket.need_emeralds", 3), host.actionBar(p));

        // A client whose map is stale can still send these two.
        Minecraft mc = Minecraft.of(p);
        // Reuses the open vending menu to build confirm screens directly, skipping the map, so
        // only the server's own checks can reject them.
        TicketVendingMenu menu = (TicketVendingMenu) mc.player.containerMenu;
        // The end name carries a leading space, yet the same-station refusal is expected, so the
        // server has to treat it as A.
        mc.setScreen(new TicketBuyConfirmScreen(host.screen(p), menu, "1", "A", "1", " A", 0));
        host.clickButton(p, t("gui.metrocard.ticket_vending.confirm"));
        assertEquals(t("message.metrocard.ticket.same_station"), host.actionBar(p));
        mc.setScreen(new TicketBuyConfirmScreen(host.screen(p), menu, "1", "A", "3", "P", 0));
        host.clickButton(p, t("gui.metrocard.ticket_vending.confirm"));
        assertEquals(t("message.metrocard.ticket.invalid_route"), host.actionBar(p));

        assertEquals(2, count(Items.EMERALD));
        assertEquals(0, count(ModItems.SINGLE_LINE_TICKET.get()));
        // After a refusal the confirm screen stays open instead of closing.
        assertInstanceOf(TicketBuyConfirmScreen.class, host.screen(p));
    }

    @Test
    void wrenchSettingsKeepLineColourAndLayoutOnReopening() {
        // A Create wrench in hand opens the station editor instead of the buying screen.
        open(new ItemStack(AllItems.WRENCH));
        assertInstanceOf(TicketStationEditorScreen.class, host.screen(p));
        host.clickButton(p, t("gui.metrocard.ticket_vending.select_line"));
        // The line list's 200x196 panel stays light grey: no background is drawn again over it.
        Screen lines = host.screen(p);
        // The panel is centred, so its top-left is ((width - 200) / 2, (height - 196) / 2); the
        // pixel 5 in from that corner is sampled with the alpha byte masked off by & 0xFFFFFF.
        assertEquals(0xC6C6C6, GuiGraphics.renderToImage(lines, 1).getRGB((lines.width - 200) / 2 + 5, (lines.height - 196) / 2 + 5) & 0xFFFFFF);
        host.clickButton(p, "1");
        host.clickButton(p, t("gui.metrocard.ticket_vending.select_theme"));
        // Two clicks on the theme picker; the colour they produce is the one checked after
        // reopening.
        host.click(p, 191, 38);
        host.click(p, 182, 38);
        host.clickButton(p, t("gui.metrocard.ticket_vending.theme_apply"));
        // Station B sits at (100, 28) of the editor's 200x140 map; drag it down to (100, 100).
        Minecraft.of(p).drag(65 + 100, 48 + 28, 65 + 100, 48 + 100);
        host.key(p, 256);
        // Closing the editor leaves no screen at all; it does not return to the buying screen.
        assertNull(host.screen(p));

        open(new ItemStack(AllItems.WRENCH));
        TicketVendingSettingsMenu settings = (TicketVendingSettingsMenu) Minecraft.of(p).player.containerMenu;
        // The chosen line is kept on the block entity, so it outlives the closed menu.
        assertEquals("1", ((TicketVendingBlockEntity) host.level().getBlockEntity(machine)).getSelectedLine());
        // The alpha byte is OR-ed in because getEffectiveThemeColor returns an opaque colour.
        int colour = LineThemeColors.hsvToRgb(0f, 95f / 96f, 1f) | 0xFF000000;
        assertEquals(colour, settings.getEffectiveThemeColor("1"));
        // The drop point is stored as fractions of the 199 by 139 pixel span, 100 / 199 and 100 /
        // 139, within 1e-4.
        assertArrayEquals(new float[]{100f / 199f, 100f / 139f}, settings.getLayoutForLine("1").get("B"), 1e-4f);
        host.key(p, 256);
        open(ItemStack.EMPTY);
        // The buying menu, opened with an empty hand, sees the same colour, so the theme is not
        // held only by the settings menu.
        assertEquals(colour, ((TicketVendingMenu) Minecraft.of(p).player.containerMenu).getEffectiveThemeColor("1"));
    }

    @Test
    void ticketShowsItsRoutePassesItsGatesOnceAndIsRefusedElsewhere() {
        BlockPos entranceA = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 4, "A", "1", "");
        BlockPos exitB = gate(host, p, ModBlocks.GATE_EXIT.get(), 8, "B", "1", "");
        BlockPos exitC = gate(host, p, ModBlocks.GATE_EXIT.get(), 12, "C", "1", "");
        ItemStack ticket = SingleLineTicketItem.create("1", "A", "1", "C", 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, ticket);
        // Using the ticket in hand opens its view screen; the key press closes it before any gate
        // is tried.
        host.useItem(p);
        assertInstanceOf(SingleLineTicketViewScreen.class, host.screen(p));
        host.key(p, 256);

        // Leaving before entering is refused, and the ticket is kept.
        assertEquals(t("message.metrocard.gate.error.ticket_not_entered"), swipe(host, p, exitC, ticket));
        assertEquals(t("message.metrocard.gate.entrance_ok", "A"), swipe(host, p, entranceA, ticket));
        assertEquals(t("gui.metrocard.ticket_view.status_entered"), SingleLineTicketItem.statusLabel(ticket).getString());
        assertEquals(t("message.metrocard.gate.error.ticket_already_entered"), swipe(host, p, entranceA, ticket));
        // B has a line-1 exit but is not the ticket's end station, so it is refused.
        assertEquals(t("message.metrocard.gate.error.ticket_wrong_exit"), swipe(host, p, exitB, ticket));
        assertEquals(t("message.metrocard.gate.ticket_exit_ok", "C"), swipe(host, p, exitC, ticket));
        // The exit at C takes the ticket: the very stack the test holds is now empty.
        assertTrue(ticket.isEmpty());
    }
}
