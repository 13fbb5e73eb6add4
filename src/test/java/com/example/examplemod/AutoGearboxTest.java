package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.entity.AutoGearboxBlockEntity;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.createcompat.KineticAutoGearboxBlockEntity;
import com.example.examplemod.schedule.TrainSchedule;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackShape;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Host;

class AutoGearboxTest {
    private Host host;
    private ServerPlayer p;
    private BlockPos seeker = new BlockPos(10, 2, 0);
    private final BlockPos box = new BlockPos(1, 5, 10);
    private ItemStack connector;

    /** Track along x from -80 to 610 with stations Back, Here, Near and Far of line R; a seeker above x 10 faces east. */
    private void world(String... mods) {
        host = Host.start(Metrocard.class, mods);
        p = host.player("Ann");
        connector = new ItemStack(ModItems.AUTOMATION_CONNECTOR.get());
        for (int x = -80; x <= 610; x++) {
            host.level().setBlock(new BlockPos(x, 0, 0), AllBlocks.TRACK.defaultBlockState().setValue(TrackBlock.SHAPE, TrackShape.XO), 3);
        }
        RailStationScheduleTest.station(host, p, -60, "Back", "R");
        RailStationScheduleTest.station(host, p, 10, "Here", "R");
        RailStationScheduleTest.station(host, p, 30, "Near", "R");
        RailStationScheduleTest.station(host, p, 600, "Far", "R");
        p.setYRot(-90);
        host.place(p, new ItemStack(ModBlocks.TRACK_SEEKER_ITEM.get()), seeker, Direction.UP);
        host.place(p, new ItemStack(ModBlocks.AUTO_GEARBOX_ITEM.get()), box, Direction.UP);
    }

    /** A creative motor at 64 RPM west of the gearbox, and a shaft on its east side that carries the output. */
    private void kinetics() {
        host.level().setBlock(box.west(), AllBlocks.CREATIVE_MOTOR.defaultBlockState().setValue(CreativeMotorBlock.FACING, Direction.EAST), 3);
        ((CreativeMotorBlockEntity) host.level().getBlockEntity(box.west())).setGeneratedSpeed(64);
        host.level().setBlock(box, host.level().getBlockState(box).setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X), 3);
        host.level().setBlock(box.east(), AllBlocks.SHAFT.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X), 3);
    }

    private void schedule(String stop) {
        ItemStack stack = new ItemStack(ModItems.TRAIN_SCHEDULE.get());
        TrainScheduleItem.setSchedule(stack, new TrainSchedule("Run", "R", List.of(new TrainSchedule.Stop(stop, 5))));
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.use(p, seeker, Direction.UP);
        host.tick(20);
    }

    private void click(BlockPos pos) {
        p.setItemInHand(InteractionHand.MAIN_HAND, connector);
        host.use(p, pos, Direction.UP);
    }

    private float out() {
        return ((KineticBlockEntity) host.level().getBlockEntity(box.east())).getSpeed();
    }

    private KineticAutoGearboxBlockEntity gearbox() {
        return (KineticAutoGearboxBlockEntity) host.level().getBlockEntity(box);
    }

    @Test
    void boundGearboxDrivesTowardTheNextStop() {
        world("create");
        kinetics();
        // A crosswise shaft past the output shaft is off its chain, so the running box stops re-attaching its network.
        host.level().setBlock(box.east(2), AllBlocks.SHAFT.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);
        schedule("Far");
        assertEquals(0F, out());
        click(seeker);
        click(box);
        assertEquals(t("message.metrocard.connector.bound", seeker.getX(), seeker.getY(), seeker.getZ()), host.actionBar(p));
        host.tick(20);
        assertEquals(0, gearbox().saveWithoutMetadata(host.level().registryAccess()).getInt("attachCooldown"));
        float far = out();
        float farRatio = gearbox().getLastRatio();
        assertTrue(far > 0F && farRatio > 0.4F, far + " " + farRatio);
        schedule("Near");
        assertTrue(out() > 0F && out() < far && gearbox().getLastRatio() < farRatio, out() + " " + gearbox().getLastRatio());
        schedule("Back");
        assertTrue(out() < 0F, "reverse: " + out());
        schedule("Here");
        assertEquals(0F, out());
        // A train carries seeker and gearbox toward Far at half a block a tick: the carried gearbox keeps its live state
        // and its bind follows the seeker (saved bind reloaded); one left behind finds a moved seeker only within 64 blocks.
        // The 0.42 cap of an untried leg lifts, then the ratio climbs as the learned K falls from its 2x prior.
        // 2 blocks per 4 ticks: the moved seeker (a new entity) refreshes its route every 3 ticks while far.
        schedule("Far");
        for (int i = 0; i < 110; i++) carry(2);
        double left = ((TrackSeekerBlockEntity) host.level().getBlockEntity(seeker)).getTrackDistance();
        assertTrue(gearbox().getLastRatio() >= 0.99F && out() > far && left > 150, out() + " " + gearbox().getLastRatio() + " " + left);
        // On a 100-block leg to Mid the station taper already holds the throttle back 41 blocks out.
        RailStationScheduleTest.station(host, p, 330, "Mid", "R");
        schedule("Mid");
        for (int i = 0; i < 29; i++) carry(2);
        CompoundTag plan = gearbox().saveWithoutMetadata(host.level().registryAccess());
        assertTrue(plan.getFloat("stationCap") < 0.5F && plan.getString("phase").equals("DECEL"),
                plan.getFloat("stationCap") + " " + plan.getString("phase"));
    }

    /** Carries seeker and gearbox east: the gearbox keeps its state and rebinds to the moved seeker, then 4 ticks run. */
    private void carry(int blocks) {
        ride(blocks);
        CompoundTag data = gearbox().saveWithoutMetadata(host.level().registryAccess());
        AutoGearboxLogic.saveBind(data, host.level().dimension(), seeker);
        gearbox().loadWithComponents(data, host.level().registryAccess());
        host.tick(4);
    }

    /** Moves the seeker east as a train carries it, keeping its data. */
    private void ride(int blocks) {
        CompoundTag data = host.level().getBlockEntity(seeker).saveWithoutMetadata(host.level().registryAccess());
        BlockState state = host.level().getBlockState(seeker);
        host.level().removeBlock(seeker, false);
        seeker = seeker.east(blocks);
        host.level().setBlock(seeker, state, 3);
        host.level().getBlockEntity(seeker).loadWithComponents(data, host.level().registryAccess());
    }

    @Test
    void overspeedNearTheStopReverseBrakesAndGivesRedstone() {
        world("create");
        kinetics();
        schedule("Near");
        click(seeker);
        click(box);
        host.tick(5);
        assertEquals(0, host.level().getSignal(box, Direction.UP));
        boolean braked = false;
        for (int i = 0; i < 4; i++) {
            ride(3);
            host.tick(1);
            braked |= host.level().getSignal(box, Direction.UP) == 15 && gearbox().isReverseBraking();
        }
        assertTrue(braked);
    }

    @Test
    void standaloneGearboxBindsAndPlansTheSameWay() {
        world();
        AutoGearboxBlockEntity standalone = (AutoGearboxBlockEntity) host.level().getBlockEntity(box);
        schedule("Far");
        assertEquals(0F, standalone.getOutputRpm());
        click(seeker);
        click(box);
        host.tick(20);
        float far = standalone.getOutputRpm();
        assertTrue(far > 0F);
        schedule("Near");
        assertTrue(standalone.getOutputRpm() > 0F && standalone.getOutputRpm() < far);
        schedule("Back");
        assertTrue(standalone.getOutputRpm() < 0F);
    }

    @Test
    void sneakUseCancelsAPendingBind() {
        world("create");
        kinetics();
        schedule("Far");
        click(seeker);
        p.setShiftKeyDown(true);
        host.useItem(p);
        p.setShiftKeyDown(false);
        assertEquals(t("message.metrocard.connector.cancelled"), host.actionBar(p));
        click(box);
        assertEquals(t("message.metrocard.connector.no_seeker"), host.actionBar(p));
        host.tick(20);
        assertFalse(gearbox().isBound());
        assertEquals(0F, out());
        // Sneak-use on a bound gearbox cancels the pending seeker and clears the gearbox's bind too.
        click(seeker);
        click(box);
        click(seeker);
        p.setShiftKeyDown(true);
        click(box);
        p.setShiftKeyDown(false);
        assertFalse(gearbox().isBound());
    }
}
