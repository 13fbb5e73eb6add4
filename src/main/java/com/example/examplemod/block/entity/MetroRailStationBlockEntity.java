/*
 * Stores a station's name, line, optional arrival heading and bound track position. serverTick
 * mirrors into the block's POWERED state whether a train stands at that track. Names are trimmed
 * when set, and a null arrival is saved as an empty string, which reads back as null.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.MetroRailStationBlock;
import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.rail.CompatibleTracks;
import com.example.examplemod.rail.TrackSeekerPresence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A rail station's name, line, arrival heading and the track it is bound to. */
public class MetroRailStationBlockEntity extends BlockEntity {
    /**
     * Empty rather than null, and a missing tag key also reads back as an empty string.
     */
    private String stationName = "";
    private String lineName = "";
    @Nullable
    private Direction arrival;
    @Nullable
    private BlockPos track;

    public MetroRailStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.METRO_RAIL_STATION.get(), pos, state);
    }

    public String getStationName() {
        return stationName;
    }

    public String getLineName() {
        return lineName;
    }

    /** The heading trains must have when pulling in; null means either way. */
    @Nullable
    public Direction getArrival() {
        return arrival;
    }

    @Nullable
    public BlockPos getTrack() {
        return track;
    }

    public void setStation(String stationName, String lineName, @Nullable Direction arrival) {
        // Surrounding whitespace is dropped, so padded input saves the same as plain input.
        this.stationName = stationName.trim();
        this.lineName = lineName.trim();
        this.arrival = arrival;
        setChanged();
    }

    public void bindTrack(@Nullable BlockPos track) {
        // A mutable position passed in is copied, so later changes to it don't move the binding.
        this.track = track == null ? null : track.immutable();
        setChanged();
    }

    /** The nearest track within 3 blocks across and up or down. */
    @Nullable
    public static BlockPos findTrack(Level level, BlockPos pos) {
        return CompatibleTracks.findNearestTrack(level, pos, 3);
    }

    /** Powered while a Track Seeker stands arrived at the bound track. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MetroRailStationBlockEntity be) {
        // With no bound track the station is never powered.
        boolean stands = be.track != null && TrackSeekerPresence.isTrainAt(level, be.track);
        // The block is written only when the value differs; flag 3 notifies neighbours and sends
        // the change to clients.
        if (state.getValue(MetroRailStationBlock.POWERED) != stands) {
            level.setBlock(pos, state.setValue(MetroRailStationBlock.POWERED, stands), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("stationName", stationName);
        tag.putString("lineName", lineName);
        // An empty string stands for "either way".
        tag.putString("arrival", arrival == null ? "" : arrival.getSerializedName());
        if (track != null) {
            tag.putLong("track", track.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stationName = tag.getString("stationName");
        lineName = tag.getString("lineName");
        // Direction.byName returns null for the empty string, which restores "either way".
        arrival = Direction.byName(tag.getString("arrival"));
        // With no saved track the station loads unbound.
        track = tag.contains("track") ? BlockPos.of(tag.getLong("track")) : null;
    }
}
