/*
 * Holds a gate master's station, line and portal data and a four-phase flap animation. beginOpen
 * starts OPENING and resets the open counter. Both sides step the progress each tick, and the
 * server also counts open ticks and, at the cloud's delay, begins closing and calls finishClose.
 * Each state change goes through sync, which marks the block dirty and sends an update whose
 * packet carries the full saved tag, so clients run the same phase. openTicks isn't saved, so an
 * open gate restarts its delay count after reloading.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.block.BlockShapes;
import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.cloud.MetroCloudData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gate master's state: its station, line and portal, and the flaps' phase and open progress.
 * The passage is open from beginOpen until the cloud's gate reset delay has passed; then the flaps
 * close and TurnstileBlock.finishClose drops STATUS and the redstone output.
 */
public class TurnstileBlockEntity extends BlockEntity {
    /**
     * The phase is saved as its ordinal, so reordering these constants changes what old saves load
     * as.
     */
    public enum Phase {
        IDLE, OPENING, OPEN, CLOSING
    }

    /** One animation frame per tick, so the flaps swing fully in ANIM_STEPS ticks. */
    private static final float STEP = 1f / BlockShapes.ANIM_STEPS;

    private String stationName = "";
    private String lineName = "";
    private boolean multiPortal;
    private String portalName = "";
    private Phase phase = Phase.IDLE;
    /**
     * 0 is closed and 1 is fully open.
     */
    private float openProgress;
    /**
     * Server ticks since the last beginOpen; counted only while the passage is open.
     */
    private int openTicks;

    public TurnstileBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TURNSTILE.get(), pos, state);
    }

    public String getStationName() {
        return stationName;
    }

    public String getLineName() {
        return lineName;
    }

    public boolean isMultiPortal() {
        return multiPortal;
    }

    public String getPortalName() {
        return portalName;
    }

    /** TurnstileBlock calls this when the gate is placed; the gate's kind is read from its block instead. */
    public void setEntrance(boolean entrance) {
    }

    public void setStation(String stationName, String lineName, boolean multiPortal, String portalName) {
        this.stationName = stationName;
        this.lineName = lineName;
        this.multiPortal = multiPortal;
        this.portalName = portalName;
        // Sends the new names to clients right away.
        sync();
    }

    public Phase getPhase() {
        return phase;
    }

    public float getOpenProgress() {
        return openProgress;
    }

    public boolean isPassageOpen() {
        // The passage counts as open as soon as the flaps start moving, not only once they are
        // fully open.
        return phase == Phase.OPENING || phase == Phase.OPEN;
    }

    /** Starts opening and restarts the reset delay. */
    public void beginOpen() {
        phase = Phase.OPENING;
        // Resetting the counter lets a second opening extend a gate that is already open.
        openTicks = 0;
        sync();
    }

    public void beginClose() {
        phase = Phase.CLOSING;
        sync();
    }

    public void forceOpenVisual() {
        phase = Phase.OPEN;
        // Jumps straight to fully open without animating.
        openProgress = 1f;
        sync();
    }

    public void forceCloseVisual() {
        phase = Phase.IDLE;
        openProgress = 0f;
        sync();
    }

    public void setOpenProgressVisual(float progress) {
        // Clamped to 0..1; it neither syncs nor marks the block dirty.
        openProgress = Mth.clamp(progress, 0f, 1f);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, TurnstileBlockEntity gate) {
        // Clients only animate; the close timer runs on the server.
        gate.animate();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TurnstileBlockEntity gate) {
        gate.animate();
        // The && means openTicks grows only while the passage is open. With a delay of 40, the
        // 40th server tick after beginOpen starts the close.
        if (gate.isPassageOpen() && ++gate.openTicks >= MetroCloudData.get((ServerLevel) level).getGateResetDelayTicks()) {
            // The phase leaves the open set first, so finishClose's neighbour update reads no power.
            gate.beginClose();
            // finishClose runs only if the block is still a turnstile.
            if (state.getBlock() instanceof TurnstileBlock turnstile) {
                turnstile.finishClose(level, pos, state);
            }
        }
    }

    private void animate() {
        if (phase == Phase.OPENING) {
            // Each tick adds STEP, capped at 1, and the phase advances once the cap is reached;
            // CLOSING mirrors this down to 0.
            openProgress = Math.min(1f, openProgress + STEP);
            if (openProgress >= 1f) {
                phase = Phase.OPEN;
            }
        } else if (phase == Phase.CLOSING) {
            openProgress = Math.max(0f, openProgress - STEP);
            if (openProgress <= 0f) {
                phase = Phase.IDLE;
            }
        }
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 notifies neighbours and clients; the client then gets the packet below.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's data comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved tag, without id metadata, so clients receive every field.
        return saveWithoutMetadata(registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("station", stationName);
        tag.putString("line", lineName);
        tag.putBoolean("multiPortal", multiPortal);
        tag.putString("portal", portalName);
        tag.putInt("phase", phase.ordinal());
        tag.putFloat("progress", openProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stationName = tag.getString("station");
        lineName = tag.getString("line");
        multiPortal = tag.getBoolean("multiPortal");
        portalName = tag.getString("portal");
        // The saved ordinal indexes straight into Phase.values().
        phase = Phase.values()[tag.getInt("phase")];
        openProgress = tag.getFloat("progress");
    }
}
