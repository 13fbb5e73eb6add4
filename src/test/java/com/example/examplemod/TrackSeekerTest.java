/*
 * Checks how a track seeker walks Create track to the next stop of the schedule it holds, and what
 * it reports: distance, drive sign, facing, arrival, redstone, goggle lines and forced chunks.
 * Each test lays track with track(), adds stations or platforms, then places seekers with
 * seeker(), which puts the block two above the track facing a yaw and loads a schedule item into
 * it; host.tick then lets the search run. Every expected distance here follows the same trace: the
 * walk ends one block short of the stop's track position, so a seeker at x 5 heading for a stop at
 * x 30 reads 30 - 5 - 1 = 24.
 */
package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.client.screen.TrackSeekerScreen;
import com.example.examplemod.schedule.TrainSchedule;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackBlockEntity;
import com.simibubi.create.content.trains.track.TrackShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class TrackSeekerTest {
    /**
     * Minecraft yaw: 0 faces south (+z), 90 west and -90 east; seeker() sets the player's yaw
     * before placing, and the seeker's front follows it.
     */
    private static final float EAST = -90;
    private static final float WEST = 90;
    private static final float SOUTH = 0;
    private Host host;
    private ServerPlayer p;

    @BeforeEach
    void start() {
        host = Host.start(Metrocard.class, "create");
        p = host.player("Ann");
    }

    private void track(int x, int z, TrackShape shape) {
        // Flag 3 both updates neighbours and sends the change to clients.
        host.level().setBlock(new BlockPos(x, 0, z), AllBlocks.TRACK.defaultBlockState().setValue(TrackBlock.SHAPE, shape), 3);
    }

    /** Straight track along x from 0 to 40, North bound at x 30 and South at x 10 on line R. */
    private void straightLine() {
        for (int x = 0; x <= 40; x++) track(x, 0, TrackShape.XO);
        RailStationScheduleTest.station(host, p, 30, "North", "R");
        RailStationScheduleTest.station(host, p, 10, "South", "R");
    }

    /** A seeker two blocks above the track at x, z facing the yaw, holding a 5 s schedule of the stops. */
    private TrackSeekerBlockEntity seeker(int x, int z, float yaw, String... stops) {
        // The yaw is set first because the placed seeker takes its facing from the player.
        p.setYRot(yaw);
        BlockPos pos = CloudTestSupport.place(host, p, ModBlocks.TRACK_SEEKER_ITEM.get(), new BlockPos(x, 2, z));
        ItemStack schedule = new ItemStack(ModItems.TRAIN_SCHEDULE.get());
        // Every stop gets a dwell of 5; the arrival test waits 100 ticks, five seconds at 20 ticks
        // per second, before the seeker leaves.
        TrainScheduleItem.setSchedule(schedule, new TrainSchedule("Run", "R",
                Arrays.stream(stops).map(s -> new TrainSchedule.Stop(s, 5)).toList()));
        p.setItemInHand(InteractionHand.MAIN_HAND, schedule);
        // Using the block with the schedule in hand loads it into the seeker; the returned entity
        // is read straight back from the level.
        host.use(p, pos, Direction.UP);
        return (TrackSeekerBlockEntity) host.level().getBlockEntity(pos);
    }

    private static List<String> goggles(TrackSeekerBlockEntity seeker) {
        List<Component> lines = new ArrayList<>();
        // The goggle lines are turned into plain strings so tests can compare them with translated
        // keys.
        seeker.addToGoggleTooltip(lines, false);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void measuresTheWalkToTheNextStopOnStraightTrack() {
        straightLine();
        TrackSeekerBlockEntity far = seeker(5, 0, EAST, "North", "South");
        TrackSeekerBlockEntity backwards = seeker(20, 0, WEST, "North", "South");
        // Both seekers share the same track and stations; five ticks give them time to finish
        // their walks.
        host.tick(5);
        // Reached one block before the station track, whichever way the walk runs.
        assertEquals(24.0, far.getTrackDistance(), 1e-6);
        // Facing east with the stop ahead gives drive sign +1 and 30 - 5 - 1 = 24 blocks.
        assertEquals(1f, far.getTrackDriveSign());
        // Facing west at x 20, North at x 30 lies behind: 30 - 20 - 1 = 9 blocks, driven with sign
        // -1 toward the east face.
        assertEquals(9.0, backwards.getTrackDistance(), 1e-6);
        assertEquals(-1f, backwards.getTrackDriveSign());
        assertEquals(Direction.EAST, backwards.getTowardFace());
    }

    @Test
    void countsACurveByItsLength() {
        // Two straight runs, along x at z 0 and along z at x 20, with a gap between them that the
        // curve fills.
        for (int x = 0; x <= 10; x++) track(x, 0, TrackShape.XO);
        for (int z = 10; z <= 30; z++) track(20, z, TrackShape.ZO);
        BlockPos a = new BlockPos(10, 0, 0);
        BlockPos b = new BlockPos(20, 0, 10);
        // The curve joins (10, 0, 0) and (20, 0, 10), with block-centre end points, axis
        // directions (1, 0, 0) and (0, 0, -1), and up vectors for both ends.
        BezierConnection curve = new BezierConnection(Couple.create(a, b),
                Couple.create(new Vec3(10.5, 0, 0.5), new Vec3(20.5, 0, 10.5)), Couple.create(new Vec3(1, 0, 0), new Vec3(0, 0, -1)),
                Couple.create(new Vec3(0, 1, 0), new Vec3(0, 1, 0)), true);
        ((TrackBlockEntity) host.level().getBlockEntity(a)).addConnection(curve);
        ((TrackBlockEntity) host.level().getBlockEntity(b)).addConnection(curve.secondary());
        p.setPos(24.5, 0, 25.5);
        BlockPos station = new BlockPos(22, 0, 25);
        host.place(p, new ItemStack(ModBlocks.METRO_RAIL_STATION_ITEM.get()), station, Direction.UP);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(p, station, Direction.UP);
        // Fills the station screen: the name, a click at (150, 118) into the next field, the line,
        // then save.
        host.type(p, "North");
        host.click(p, 150, 118);
        host.type(p, "R");
        host.clickButton(p, t("gui.metrocard.metro_rail_station.save"));
        TrackSeekerBlockEntity seeker = seeker(2, 0, EAST, "North");
        // pastCurve sits at z 16 facing south, past the curve's end at z 10, so its stop is 25 -
        // 16 - 1 = 8 blocks away.
        TrackSeekerBlockEntity pastCurve = seeker(20, 16, SOUTH, "North");
        host.tick(5);
        // 8 blocks to the curve, the quarter circle of radius 10, then 14 blocks north to south.
        assertEquals(8 + curve.getLength() + 14, seeker.getTrackDistance(), 1e-6);
        // The next curve is measured to its start at x 10: 10 - 2 = 8.
        assertEquals(8.0, seeker.getNextCurveDistance(), 1e-6);
        // The curve 6 blocks behind is not ahead.
        assertEquals(8.0, pastCurve.getTrackDistance(), 1e-6);
        // With no curve ahead the distance is positive infinity, not zero.
        assertEquals(Double.POSITIVE_INFINITY, pastCurve.getNextCurveDistance());
    }

    @Test
    void arrivesHoldsForTheDwellThenSeeksTheNextStop() {
        straightLine();
        // Placed at the stop's own x, so it counts as arrived within the first ticks.
        TrackSeekerBlockEntity seeker = seeker(30, 0, EAST, "North", "South");
        BlockPos pos = seeker.getBlockPos();
        host.tick(5);
        assertTrue(seeker.isArrived());
        assertTrue(goggles(seeker).contains(t("goggle.metrocard.track_seeker.arrived")));
        // The left (north) side is an output: power goes to its neighbour, and the station gives redstone.
        assertEquals(15, host.level().getSignal(pos, Direction.SOUTH));
        // (30, 0, -2) is where the North station block stands beside the track; it gives 15 while
        // the seeker waits there.
        assertEquals(15, host.level().getSignal(new BlockPos(30, 0, -2), Direction.DOWN));
        // 100 ticks cover the 5 s dwell, after which the seeker moves on to South.
        host.tick(100);
        assertFalse(seeker.isArrived());
        assertEquals("South", seeker.getDisplayNextStation());
        // From x 30 back to South at x 10: 30 - 10 - 1 = 19 blocks, now toward the west face.
        assertEquals(19.0, seeker.getTrackDistance(), 1e-6);
        assertEquals(Direction.WEST, seeker.getTowardFace());
        // The station's signal drops to 0 once the seeker has left.
        assertEquals(0, host.level().getSignal(new BlockPos(30, 0, -2), Direction.DOWN));
    }

    @Test
    void inputSideHaltsAndChunksAreHeldWhileItRuns() {
        straightLine();
        TrackSeekerBlockEntity seeker = seeker(5, 0, EAST, "North");
        host.tick(2);
        // Chunks are force-loaded as soon as the seeker is running.
        assertFalse(ForcedChunkManager.getForcedChunks(host.level()).isEmpty());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(p, seeker.getBlockPos(), Direction.UP);
        // The button's label names the left side's current mode, output; one click moves it to the
        // next mode, which the wrench test shows is input.
        host.clickButton(p, t("gui.metrocard.track_seeker.face", t("gui.metrocard.track_seeker.side.left"),
                t("gui.metrocard.track_seeker.mode.output")));
        host.key(p, 256);
        // The redstone block goes north of the seeker, on its left side, which is now an input.
        host.level().setBlock(seeker.getBlockPos().north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(2);
        assertTrue(seeker.isHalted());
        // While halted, the seeker stops powering its output sides.
        assertFalse(seeker.isPowering());
        assertTrue(goggles(seeker).contains(t("goggle.metrocard.track_seeker.halted")));
        host.breakBlock(p, seeker.getBlockPos());
        // Breaking the block releases every chunk it had forced.
        assertTrue(ForcedChunkManager.getForcedChunks(host.level()).isEmpty());
    }

    @Test
    void wrenchCyclesTheClickedHorizontalFaceAndOtherUsesOpenTheScreen() {
        TrackSeekerBlockEntity seeker = seeker(5, 0, EAST, "North");
        BlockPos pos = seeker.getBlockPos();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH));
        List<FaceIoMode> left = new ArrayList<>();
        // With the seeker facing east, the north face is its left side; three clicks take it from
        // its default OUTPUT through INPUT and NONE back to OUTPUT.
        for (int i = 0; i < 3; i++) {
            host.use(p, pos, Direction.NORTH);
            left.add(seeker.getFaceMode(SeekerSide.LEFT));
        }
        assertEquals(List.of(FaceIoMode.INPUT, FaceIoMode.NONE, FaceIoMode.OUTPUT), left);
        // Front and back are seeker sides too: the wrench cycles them alike.
        host.use(p, pos, Direction.EAST);
        assertEquals(t("message.metrocard.track_seeker.face", t("gui.metrocard.track_seeker.side.front"),
                t("gui.metrocard.track_seeker.mode.input")), host.actionBar(p));
        // Only the clicked side changed; the other three are still at the default OUTPUT.
        assertEquals(Map.of(SeekerSide.FRONT, FaceIoMode.INPUT, SeekerSide.BACK, FaceIoMode.OUTPUT,
                SeekerSide.LEFT, FaceIoMode.OUTPUT, SeekerSide.RIGHT, FaceIoMode.OUTPUT), seeker.getFaceModes());
        // A wrench click on a side only shows an action bar message and opens no screen.
        assertNull(host.screen(p));
        // The top face has no seeker side, and an empty hand never cycles: both open the screen.
        host.use(p, pos, Direction.UP);
        assertInstanceOf(TrackSeekerScreen.class, host.screen(p));
        host.key(p, 256);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(p, pos, Direction.NORTH);
        assertInstanceOf(TrackSeekerScreen.class, host.screen(p));
        // The empty-hand use did not cycle the left side.
        assertEquals(FaceIoMode.OUTPUT, seeker.getFaceMode(SeekerSide.LEFT));
    }

    @Test
    void skipsAPlatformWhoseArrowPointsAgainstTheTrain() {
        for (int x = 0; x <= 40; x++) track(x, 0, TrackShape.XO);
        // Two North platforms of line R beside the track, with different arrow click counts.
        platform(28, 4);
        platform(32, 2);
        TrackSeekerBlockEntity seeker = seeker(5, 0, EAST, "North");
        host.tick(5);
        // The westbound platform at x 28 is nearer, but this train runs east.
        assertEquals(new BlockPos(32, 0, 0), seeker.getNavigationTarget());
        // From x 5 to the platform at x 32: 32 - 5 - 1 = 26.
        assertEquals(26.0, seeker.getTrackDistance(), 1e-6);
    }

    /** A North platform of line R by the track at x; each arrow click turns the heading on (N, E, S, W). */
    private void platform(int x, int arrowClicks) {
        // Platforms stand two blocks north of the track, at z -2, at the given x.
        BlockPos pos = CloudTestSupport.place(host, p, ModBlocks.METRO_RAIL_STATION_ITEM.get(), new BlockPos(x, 0, -2));
        host.use(p, pos, Direction.UP);
        host.type(p, "North");
        host.click(p, 150, 118);
        host.type(p, "R");
        // Each click at (150, 144) turns the arrow one step; the count sets the heading that is
        // saved.
        for (int i = 0; i < arrowClicks; i++) host.click(p, 150, 144);
        host.clickButton(p, t("gui.metrocard.metro_rail_station.save"));
    }

    @Test
    void unknownStopLeavesItWaitingNotFound() {
        straightLine();
        // No station is named Nowhere, so the seeker never starts navigating.
        TrackSeekerBlockEntity seeker = seeker(35, 0, WEST, "Nowhere");
        host.tick(5);
        assertFalse(seeker.isNavigating());
        // Exactly two goggle lines, the line name and the missing-stop notice, with no distance
        // shown.
        assertEquals(List.of(t("goggle.metrocard.track_seeker.line", "R"), t("goggle.metrocard.track_seeker.next_missing", "Nowhere")),
                goggles(seeker));
    }
}
