/*
 * Tests the rail side of the mod on a straight Create track: rail stations named through their
 * screen and stored in the cloud data, the train schedule board and the schedule item that reads
 * it, and the registered track detector. Setup lays track along x from 0 to 30 and names North at
 * x 5 and South at x 20 on line R, two blocks north of the track. Checks read the action bar, the
 * cloud's rail stations, the board's block entity and menu, and redstone signals.
 */
package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.cloud;
import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.entity.TrainScheduleBoardBlockEntity;
import com.example.examplemod.client.screen.TrainScheduleBoardScreen;
import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.schedule.TrainSchedule;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackShape;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class RailStationScheduleTest {
    private Host host;
    private ServerPlayer p;

    /** A straight Create track along x from 0 to 30 at y 0, z 0, with stations North (x 5) and South (x 20) on line R. */
    @BeforeEach
    void start() {
        host = Host.start(Metrocard.class, "create");
        p = host.player("Ann");
        // Every track cell gets shape XO, giving one straight run along x.
        for (int x = 0; x <= 30; x++) {
            host.level().setBlock(new BlockPos(x, 0, 0), AllBlocks.TRACK.defaultBlockState().setValue(TrackBlock.SHAPE, TrackShape.XO), 3);
        }
        station(host, p, 5, "North", "R");
        station(host, p, 20, "South", "R");
    }

    /** Places a rail station two blocks north of the track at x and names it in its screen. */
    static BlockPos station(Host host, ServerPlayer p, int x, String name, String line) {
        // Placed at z -2, two blocks north of the track at z 0, which the station's track list
        // then points at.
        BlockPos pos = place(host, p, ModBlocks.METRO_RAIL_STATION_ITEM.get(), new BlockPos(x, 0, -2));
        host.use(p, pos, Direction.UP);
        host.type(p, name);
        host.click(p, 150, 118);
        host.type(p, line);
        host.clickButton(p, t("gui.metrocard.metro_rail_station.save"));
        return pos;
    }

    @Test
    void stationsAreListedWithTheirTracks() {
        // The last save in setup was South, so its message is what the action bar still shows.
        assertEquals(t("message.metrocard.metro_rail_station.saved", "South", "R"), host.actionBar(p));
        // A station saved without a name is not listed, and says so.
        station(host, p, 12, "", "R");
        assertEquals(t("message.metrocard.metro_rail_station.empty"), host.actionBar(p));
        assertEquals(List.of("North", "South"), cloud(host).getRailStations().stream().map(s -> s.name()).toList());
        // Each station lists one track, the rail cell two blocks south of it at z 0.
        assertEquals(List.of(List.of(new BlockPos(5, 0, 0)), List.of(new BlockPos(20, 0, 0))),
                cloud(host).getRailStations().stream().map(s -> s.tracks()).toList());
        // Breaking South leaves its entry until the Cloud Station Tool purges stale stations.
        host.breakBlock(p, new BlockPos(20, 0, -2));
        // Right after the break both entries remain.
        assertEquals(2, cloud(host).getRailStations().size());
        BlockPos tool = place(host, p, ModBlocks.CLOUD_STATION_TOOL_ITEM.get(), new BlockPos(0, 0, 8));
        host.use(p, tool, Direction.UP);
        host.clickButton(p, t("gui.metrocard.cloud_station.settings"));
        host.clickButton(p, t("gui.metrocard.cloud_settings.purge"));
        // The purge reports one stale station removed, South, leaving North.
        assertEquals(t("message.metrocard.cloud_station.purged", 1), host.actionBar(p));
        assertEquals(List.of("North"), cloud(host).getRailStations().stream().map(s -> s.name()).toList());
    }

    @Test
    void boardComposesRunAndItemReadsItBack() {
        BlockPos board = place(host, p, ModBlocks.TRAIN_SCHEDULE_BOARD_ITEM.get(), new BlockPos(0, 0, 8));
        host.use(p, board, Direction.UP);
        host.click(p, 150, 30);
        host.type(p, "Shuttle");
        host.click(p, 150, 56);
        host.type(p, "R");
        // The board offers both station names of line R; a click fills the stop box.
        host.clickButton(p, "North");
        // Dwell 5 is typed once and, per the read-back below, applies to all three stops.
        host.click(p, 245, 178);
        host.type(p, "5");
        host.clickButton(p, t("gui.metrocard.train_schedule.add"));
        // The dwell stays for the next stops; an unknown name is kept as typed.
        host.clickButton(p, "South");
        host.clickButton(p, t("gui.metrocard.train_schedule.add"));
        host.click(p, 150, 178);
        host.type(p, "Depot");
        host.clickButton(p, t("gui.metrocard.train_schedule.add"));
        host.clickButton(p, t("gui.metrocard.train_schedule.save"));
        // The saved message counts the three stops.
        assertEquals(t("message.metrocard.train_schedule.saved", 3), host.actionBar(p));

        ItemStack schedule = new ItemStack(ModItems.TRAIN_SCHEDULE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, schedule);
        // With a new schedule item in hand, using the board and then the item opens the board
        // screen, whose menu holds Shuttle on line R with all three stops.
        host.use(p, board, Direction.UP);
        host.useItem(p);
        assertTrue(host.screen(p) instanceof TrainScheduleBoardScreen);
        TrainSchedule read = ((TrainScheduleBoardMenu) Minecraft.of(p).player.containerMenu).getSchedule();
        assertEquals("Shuttle", read.runName());
        assertEquals("R", read.lineName());
        assertEquals(List.of(new TrainSchedule.Stop("North", 5), new TrainSchedule.Stop("South", 5),
                new TrainSchedule.Stop("Depot", 5)), read.stops());
        // Edited from the item: the third stop's x removes it.
        host.click(p, 307, 106);
        host.clickButton(p, t("gui.metrocard.train_schedule.save"));
        // Saving from this screen writes back to the held item, which now has two stops.
        assertEquals(2, TrainScheduleItem.getSchedule(p.getMainHandItem()).stops().size());
    }

    @Test
    void longRunScrollsToEveryStopAndSuggestionAndTakesOnlyDigitsForDwell() {
        // Line R now has five stations: North, South, East, West and Depot.
        station(host, p, 10, "East", "R");
        station(host, p, 15, "West", "R");
        station(host, p, 25, "Depot", "R");
        BlockPos board = place(host, p, ModBlocks.TRAIN_SCHEDULE_BOARD_ITEM.get(), new BlockPos(0, 0, 8));
        host.use(p, board, Direction.UP);
        host.click(p, 150, 56);
        host.type(p, "R");
        // Only the digits of "-4s2" enter the dwell box.
        host.click(p, 245, 178);
        // Typed before the loop, so all nine stops share dwell 42.
        host.type(p, "-4s2");
        for (int i = 1; i <= 8; i++) {
            host.click(p, 150, 178);
            host.type(p, "S" + i);
            host.clickButton(p, t("gui.metrocard.train_schedule.add"));
        }
        // Four suggestions show; the wheel over their row brings the fifth.
        host.screen(p).mouseScrolled(150, 200, 0, -1);
        // Depot is picked from the suggestions after the scroll, making stop 9.
        host.clickButton(p, "Depot");
        host.clickButton(p, t("gui.metrocard.train_schedule.add"));
        host.clickButton(p, t("gui.metrocard.train_schedule.save"));
        List<TrainSchedule.Stop> stops = ((TrainScheduleBoardBlockEntity) host.level().getBlockEntity(board)).getSchedule().stops();
        assertEquals(9, stops.size());
        // Nine stops are saved, S1 to S8 as typed and Depot last, all with dwell 42.
        assertEquals(new TrainSchedule.Stop("Depot", 42), stops.getLast());

        // Reopened, the list starts at stop 1; three turns of the wheel bring stop 9 and its x to the last row.
        host.use(p, board, Direction.UP);
        for (int i = 0; i < 3; i++) {
            host.screen(p).mouseScrolled(150, 100, 0, -1);
        }
        host.click(p, 307, 148);
        // Stop 9 was removed, so S8 is last again.
        host.clickButton(p, t("gui.metrocard.train_schedule.save"));
        stops = ((TrainScheduleBoardBlockEntity) host.level().getBlockEntity(board)).getSchedule().stops();
        assertEquals(new TrainSchedule.Stop("S8", 42), stops.getLast());
    }

    @Test
    void detectorPowersOnlyOverAStationTrack() {
        // Detectors sit at y 2 above the track, one over North's track at x 5 and one over plain
        // track at x 12.
        BlockPos onStation = place(host, p, ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM.get(), new BlockPos(5, 2, 0));
        BlockPos onPlain = place(host, p, ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM.get(), new BlockPos(12, 2, 0));
        // Six ticks pass before the signals are read.
        host.tick(6);
        // Full strength 15 is read on the DOWN side over the station's track; the plain one gives
        // 0 and is not POWERED.
        assertEquals(15, host.level().getSignal(onStation, Direction.DOWN));
        assertEquals(0, host.level().getSignal(onPlain, Direction.DOWN));
        assertFalse(host.level().getBlockState(onPlain).getValue(RegisteredTrackDetectorBlock.POWERED));
    }

    @Test
    void detectorDropsOnlyToAPickaxe() {
        BlockPos detector = place(host, p, ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM.get(), new BlockPos(5, 2, 0));
        // place leaves the hand empty, so this break is bare-handed and drops nothing.
        host.breakBlock(p, detector);
        assertTrue(host.level().drops.isEmpty());
        place(host, p, ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM.get(), detector);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        host.breakBlock(p, detector);
        // With an iron pickaxe the same block drops exactly its item.
        assertEquals(List.of(ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM.get()), host.level().drops.stream().map(ItemStack::getItem).toList());
    }
}
