package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.cloud;
import static com.example.examplemod.CloudTestSupport.gate;
import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.registerCard;
import static com.example.examplemod.CloudTestSupport.stand;
import static com.example.examplemod.CloudTestSupport.swipe;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.cloud.LineStationEntry;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.CloudStationMenu;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class CloudStationToolTest {
    private Host host;
    private ServerPlayer p;
    private BlockPos tool;

    /**
     * The gates are placed in order A then B, so each test begins with one line-1 group holding A,
     * B, as the delete test asserts.
     */
    @BeforeEach
    void start() {
        host = Host.start(Metrocard.class);
        p = host.player("Ann");
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 3, "B", "1", "");
        tool = place(host, p, ModBlocks.CLOUD_STATION_TOOL.get(), new BlockPos(30, 0, 0));
    }

    /**
     * This returns the menu from the player's client side, so tests see only what the server has
     * synced.
     */
    private CloudStationMenu open(ServerPlayer player) {
        stand(player, tool, ItemStack.EMPTY);
        host.use(player, tool, Direction.UP);
        return clientMenu(player);
    }

    private static CloudStationMenu clientMenu(ServerPlayer player) {
        return (CloudStationMenu) Minecraft.of(player).player.containerMenu;
    }

    private List<String> names(MetroLineGroup group) {
        return group.stations().stream().map(LineStationEntry::name).toList();
    }

    @Test
    void editsLineGroupsAndKeepsThemAfterReopeningAndReload() {
        BlockPos c = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 6, "C", "1", "P1");
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 9, "X", "2", "");
        ItemStack card = registerCard(host, p, place(host, p, ModBlocks.REGISTER_TERMINAL.get(), new BlockPos(20, 0, 0)), "Ann", "12345678");
        // The card is registered and swiped at C first, so the final swipe at the same gate shows
        // the effect of the disabled entrance.
        swipe(host, p, c, card);

        open(p);
        // The arrow moves A below B, so A, B, C becomes B, A, C, as the check after reload shows.
        host.clickButton(p, "\u2193");
        host.clickButton(p, t("gui.metrocard.cloud_station.detail"));
        host.clickButton(p, t("gui.metrocard.cloud_station.circular_off"));
        host.clickButton(p, t("gui.metrocard.common.back"));
        host.click(p, 269, 70);
        host.clickButton(p, t("gui.metrocard.cloud_station.station_disable"));
        host.clickButton(p, t("gui.metrocard.common.back"));
        host.click(p, 269, 106);
        host.clickButton(p, t("gui.metrocard.cloud_station.portal_entrance_off"));
        host.clickButton(p, t("gui.metrocard.cloud_station.done"));
        assertEquals(t("message.metrocard.cloud_station.saved_count", 4), host.actionBar(p));
        host.key(p, 256);
        // Saving and reloading shows the edits were stored in the world, not only held in the open
        // menu.
        host.saveAndReload();

        // Indexes follow the new order: 0 is B, which was disabled, and 2 is C, whose first portal
        // has its entrance off and its exit still on.
        MetroLineGroup line1 = open(p).getLineGroups().getFirst();
        assertEquals(List.of("B", "A", "C"), names(line1));
        assertTrue(line1.circular());
        assertFalse(line1.stations().get(0).enabled());
        assertFalse(line1.stations().get(2).portals().getFirst().entranceEnabled());
        assertTrue(line1.stations().get(2).portals().getFirst().exitEnabled());
        host.key(p, 256);
        // The portal switch takes effect at the gate, so entry at C is refused.
        assertEquals(t("message.metrocard.gate.error.portal_entrance_disabled"), swipe(host, p, c, card));
    }

    @Test
    void deletesStationAndLineOnlyAfterConfirming() {
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 6, "X", "2", "");
        open(p);
        host.click(p, 269, 70);
        host.clickButton(p, t("gui.metrocard.cloud_station.station_delete"));
        // Cancel leaves A and B, and only the confirmed delete removes A, the first row.
        host.clickButton(p, t("gui.metrocard.common.cancel"));
        assertEquals(List.of("A", "B"), names(cloud(host).getLineGroups().getFirst()));
        host.clickButton(p, t("gui.metrocard.cloud_station.station_delete"));
        host.clickButton(p, t("gui.metrocard.common.confirm"));
        assertEquals(List.of("B"), names(cloud(host).getLineGroups().getFirst()));

        host.click(p, 303, 89);
        host.clickButton(p, t("gui.metrocard.cloud_station.group_delete"));
        assertEquals(2, cloud(host).getLineGroups().size());
        host.click(p, 213, 120);
        host.type(p, "确认");
        host.clickButton(p, t("gui.metrocard.common.confirm"));
        assertEquals(List.of("1"), cloud(host).getLineGroups().stream().map(MetroLineGroup::lineName).toList());
        // The delete also reaches the open client menu without reopening it.
        assertEquals(1, clientMenu(p).getLineGroups().size());
    }

    @Test
    void setsFareAndGateResetDelayAndFormatsDirectory() {
        // Bob's menu is opened first and never touched, so its values show that a save reaches
        // other viewers.
        CloudStationMenu bobMenu = open(host.player("Bob"));
        open(p);
        host.clickButton(p, t("gui.metrocard.cloud_station.settings"));
        host.click(p, 268, 70);
        for (int i = 0; i < 3; i++) host.key(p, 259);
        host.type(p, "2.5");
        host.click(p, 268, 94);
        for (int i = 0; i < 2; i++) host.key(p, 259);
        host.type(p, "60");
        host.clickButton(p, t("gui.metrocard.cloud_settings.save"));
        assertEquals(2.5, bobMenu.getFarePerStation());
        assertEquals(60, bobMenu.getGateResetDelayTicks());
        // Reopened, the boxes hold the saved values: a new delay alone keeps the saved fare.
        host.clickButton(p, t("gui.metrocard.common.back"));
        host.clickButton(p, t("gui.metrocard.cloud_station.settings"));
        host.click(p, 268, 94);
        for (int i = 0; i < 2; i++) host.key(p, 259);
        host.type(p, "30");
        host.clickButton(p, t("gui.metrocard.cloud_settings.save"));
        assertEquals(2.5, cloud(host).getFarePerStation());
        assertEquals(30, cloud(host).getGateResetDelayTicks());

        // Formatting also needs typed confirmation, and it empties the line groups both in the
        // cloud data and in the open client menu.
        host.clickButton(p, t("gui.metrocard.cloud_settings.format"));
        host.click(p, 213, 120);
        host.type(p, "确认");
        host.clickButton(p, t("gui.metrocard.common.confirm"));
        assertTrue(cloud(host).getLineGroups().isEmpty());
        assertTrue(clientMenu(p).getLineGroups().isEmpty());
    }

    @Test
    void addsTransferPairAndGateRailLink() {
        gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 6, "X", "2", "");
        open(p);
        host.clickButton(p, t("gui.metrocard.cloud_station.transfer"));
        // The four boxes take line and station of each side, in the order of the expected
        // TransferLink 1/B to 2/X.
        String[] pair = {"1", "B", "2", "X"};
        for (int i = 0; i < 4; i++) {
            host.click(p, 94 + 66 * i, 33);
            host.type(p, pair[i]);
        }
        host.clickButton(p, t("gui.metrocard.transfer_links.add"));
        host.click(p, 127, 87);
        host.type(p, "1");
        host.click(p, 259, 87);
        host.type(p, "R");
        host.click(p, 345, 87);
        host.clickButton(p, t("gui.metrocard.cloud_station.done"));

        assertEquals(List.of(new TransferLink("1", "B", "2", "X")), cloud(host).getTransferLinks());
        assertEquals(Map.of("1", "R"), cloud(host).getGateRailLineLinks());
    }

    @Test
    void secondPlayerSeesSavedGroupsWithoutReopening() {
        // Bob opens first; after Ann moves a station and saves, Bob's open menu already shows B, A
        // without reopening.
        ServerPlayer bob = host.player("Bob");
        CloudStationMenu bobMenu = open(bob);
        open(p);
        host.clickButton(p, "\u2193");
        host.clickButton(p, t("gui.metrocard.cloud_station.done"));
        assertEquals(List.of("B", "A"), names(bobMenu.getLineGroups().getFirst()));
    }
}
