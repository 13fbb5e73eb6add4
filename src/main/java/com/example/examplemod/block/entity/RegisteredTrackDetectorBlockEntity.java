/*
 * Every second server tick this block checks for a registered station track below a sample
 * position and stores the result in rawDetected. On every tick it turns that result into a
 * debounced POWERED block state, and notifies neighbours only when the state changes. The sample
 * position and level come from SableCompat, with TrackRouteScanner resolving which level holds the
 * track. The counter fields persist only in memory, so the debounce restarts from zero after a
 * reload.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.RegisteredTrackDetectorBlock;
import com.example.examplemod.compat.DriveByWireCompat;
import com.example.examplemod.rail.RegisteredStationTracks;
import com.example.examplemod.rail.SableCompat;
import com.example.examplemod.rail.TrackRouteScanner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RegisteredTrackDetectorBlockEntity extends BlockEntity {
    private static final int CHECK_INTERVAL = 2;
    private static final int SIGNAL_DELAY_TICKS = 2;
    private int tickCounter;
    private boolean rawDetected;
    private int signalDelayTicks;

    public RegisteredTrackDetectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REGISTERED_TRACK_DETECTOR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RegisteredTrackDetectorBlockEntity be) {
        // Sampling runs only when the counter reaches CHECK_INTERVAL. Between samples, rawDetected
        // keeps its last value, and the debounce below still advances on every tick.
        if (++be.tickCounter >= CHECK_INTERVAL) {
            be.tickCounter = 0;
            SableCompat.TrackSample sample = SableCompat.trackSample(be);
            Level trackLevel = sample.level() != null
                    ? TrackRouteScanner.resolveTrackLevel(sample.level(), sample.blockPos())
                    : TrackRouteScanner.resolveTrackLevel(level, SableCompat.worldBlockPos(be));
            BlockPos samplePos = sample.blockPos();
            // The main check asks RegisteredStationTracks for a registered track within 5 of
            // samplePos. If that fails, the block falls back to the nearest track below and tests
            // whether it is bound.
            boolean powered = RegisteredStationTracks.hasRegisteredTrackBelow(trackLevel, samplePos, 5);
            if (!powered && TrackRouteScanner.findTrackBelow(trackLevel, samplePos) != null) {
                BlockPos under = TrackRouteScanner.findTrackBelow(trackLevel, samplePos);
                powered = under != null && RegisteredStationTracks.isBoundRegisteredTrack(trackLevel, under);
            }
            be.rawDetected = powered;
        }

        if (be.rawDetected) {
            // A detection has to persist before it powers the block. Counter starts at 0: a sample
            // at tick 2 sets rawDetected, and the delay reaches 1. At tick 3 the delay reaches 2
            // and wantSignal becomes true. Losing detection resets the delay at once, so the
            // signal drops on the same tick.
            if (be.signalDelayTicks < SIGNAL_DELAY_TICKS) {
                be.signalDelayTicks++;
            }
        } else {
            be.signalDelayTicks = 0;
        }

        boolean wantSignal = be.rawDetected && be.signalDelayTicks >= SIGNAL_DELAY_TICKS;

        if (state.getValue(RegisteredTrackDetectorBlock.POWERED) != wantSignal) {
            level.setBlock(pos, state.setValue(RegisteredTrackDetectorBlock.POWERED, wantSignal), 3);
            level.updateNeighborsAt(pos, state.getBlock());
            // Neighbours of each adjacent position are also updated, so blocks two steps away see
            // the change as well.
            for (Direction dir : Direction.values()) {
                level.updateNeighborsAt(pos.relative(dir), state.getBlock());
            }
            DriveByWireCompat.pushWorldSource(level, pos);
        }
    }
}
