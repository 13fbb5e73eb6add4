package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.block.PlatformScreenDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The screen door block entity. Only the master cell advances the open/close
 * animation; other cells just hold their state.
 *
 * Animation states:
 *  - IDLE:     fully closed, no animation in progress.
 *  - OPENING:  panel is sliding open.
 *  - OPEN:     fully open.
 *  - CLOSING:  panel is sliding closed.
 *
 * Phase changes on the server are synchronized to clients via
 * Level#sendBlockUpdated.
 */
public class PlatformScreenDoorBlockEntity extends BlockEntity {

    /** Per-tick progress delta; a full open or close takes 28 ticks. */
    public static final float ANIM_STEP = 0.035714287F;

    /** Animation phase. Synced to clients (so renderers can predict correctly). */
    public enum Phase { IDLE, OPENING, OPEN, CLOSING }

    private Phase phase = Phase.IDLE;

    /** Logical desire: should this door be open? */
    private boolean desiredOpen;

    /** Current visual open progress: 0 = closed, 1 = fully open. */
    private float openProgress;

    /** Previous-tick progress, used by the renderer for partial-tick lerp. */
    private float prevOpenProgress;

    public PlatformScreenDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLATFORM_SCREEN_DOOR.get(), pos, state);
    }

    public Phase getPhase() {
        return phase;
    }

    public boolean isDesiredOpen() {
        return desiredOpen;
    }

    public float getOpenProgress() {
        return openProgress;
    }

    /**
     * partialTick runs 0..1 between ticks. For example, prev 0.5 and current 0.5357 at partialTick
     * 0.5 give about 0.518.
     */
    public float getOpenProgress(float partialTick) {
        return Mth.lerp(partialTick, prevOpenProgress, openProgress);
    }

    /**
     * Set the logical desire. While desiredOpen changes the animation begins
     * heading in that direction. If the door is already in transit, the new
     * desire reverses it gracefully.
     */
    public void setDesiredOpen(boolean open) {
        // An unchanged desire returns early only when the phase already heads that way, so no save
        // or sync happens. A matching desire with a contrary phase falls through and is re-driven.
        if (desiredOpen == open) {
            if (open && (phase == Phase.OPENING || phase == Phase.OPEN)) return;
            if (!open && (phase == Phase.CLOSING || phase == Phase.IDLE)) return;
        }
        Phase before = phase;
        desiredOpen = open;
        if (open) {
            // Within 0.001 of the end the door snaps instead of spending a tick in OPENING. prev
            // is set too, so the renderer's lerp doesn't start from a stale value.
            if (openProgress >= 0.999F) {
                phase = Phase.OPEN;
                openProgress = 1.0F;
                prevOpenProgress = 1.0F;
            } else {
                phase = Phase.OPENING;
            }
        } else {
            if (openProgress <= 0.001F) {
                phase = Phase.IDLE;
                openProgress = 0.0F;
                prevOpenProgress = 0.0F;
            } else {
                phase = Phase.CLOSING;
            }
        }
        setChanged();
        // Clients get a block update only on a phase change. Progress itself is advanced locally
        // on both sides.
        if (before != phase) syncToClient();
    }

    /**
     * Snap visual progress to "open", skipping the animation.
     */
    public void forceOpenVisual() {
        // Unlike setDesiredOpen, this does not call syncToClient, so no block update is sent from
        // here.
        desiredOpen = true;
        phase = Phase.OPEN;
        openProgress = 1.0F;
        prevOpenProgress = 1.0F;
        setChanged();
    }

    /** Same, but for the closed side. */
    public void forceCloseVisual() {
        desiredOpen = false;
        phase = Phase.IDLE;
        openProgress = 0.0F;
        prevOpenProgress = 0.0F;
        setChanged();
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Server and client both run tickAnim, so it must give the same result from the same phase and
     * progress.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PlatformScreenDoorBlockEntity be) {
        // Only the master cell advances the animation.
        if (PlatformScreenDoorBlock.isMaster(state)) {
            be.tickAnim(true);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, PlatformScreenDoorBlockEntity be) {
        // Client side runs the same animation state machine so renderers see
        // smooth motion even if the server only syncs on phase transitions.
        if (PlatformScreenDoorBlock.isMaster(state)) {
            be.tickAnim(false);
        }
    }

    private void tickAnim(boolean server) {
        // prev is copied before any change so getOpenProgress(partialTick) lerps over the last
        // tick. While the door is stationary, both values are equal.
        prevOpenProgress = openProgress;
        Phase before = phase;
        boolean progressChanged = false;
        switch (phase) {
            case IDLE -> {
                // IDLE and OPEN snap a drifted progress back to the end value, and mark dirty only
                // when it moved.
                if (openProgress != 0.0F) {
                    openProgress = 0.0F;
                    progressChanged = true;
                }
            }
            case OPENING -> {
                // min clamps float overshoot. The phase becomes OPEN on the tick progress reaches
                // 1; from 0 that takes about 28 steps.
                openProgress = Math.min(1.0F, openProgress + ANIM_STEP);
                progressChanged = true;
                if (openProgress >= 1.0F) {
                    openProgress = 1.0F;
                    phase = Phase.OPEN;
                }
            }
            case OPEN -> {
                if (openProgress != 1.0F) {
                    openProgress = 1.0F;
                    progressChanged = true;
                }
            }
            case CLOSING -> {
                openProgress = Math.max(0.0F, openProgress - ANIM_STEP);
                progressChanged = true;
                if (openProgress <= 0.0F) {
                    openProgress = 0.0F;
                    phase = Phase.IDLE;
                }
            }
        }
        if (progressChanged) setChanged();
        // Only the server reports a transition, once per phase change and not per tick. Neighbours
        // are re-evaluated when the door finishes or starts moving.
        if (server && before != phase) {
            syncToClient();
            if (level != null) {
                level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            }
        }
    }

    /**
     * Applies a server update on the client while keeping the locally
     * animated progress, so a sync doesn't make the panel jump.
     */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // These must be captured first, because loadAdditional overwrites them and resets prev to
        // the received progress.
        float localProgress = openProgress;
        float localPrev = prevOpenProgress;
        Phase localPhase = phase;
        loadAdditional(tag, registries);
        // Remotely, OPEN counts as opening only while still desired open. Locally, OPEN always
        // counts.
        boolean remoteOpening = phase == Phase.OPENING || (desiredOpen && phase == Phase.OPEN);
        boolean localOpening = localPhase == Phase.OPENING || localPhase == Phase.OPEN;
        boolean remoteClosing = phase == Phase.CLOSING || (!desiredOpen && phase == Phase.IDLE);
        boolean localClosing = localPhase == Phase.CLOSING || localPhase == Phase.IDLE;
        // A received end state is accepted, but prev keeps the local progress, so the last frame
        // lerps (e.g. 0.96 to 1.0) instead of jumping.
        if (phase == Phase.OPEN && openProgress >= 0.999F) {
            openProgress = 1.0F;
            prevOpenProgress = localProgress;
        } else if (phase == Phase.IDLE && openProgress <= 0.001F) {
            openProgress = 0.0F;
            prevOpenProgress = localProgress;
        } else if ((remoteOpening && localOpening) || (remoteClosing && localClosing)) {
            // Same direction locally and remotely: keep animating from the local progress.
            openProgress = localProgress;
            prevOpenProgress = localPrev;
            // A remote OPEN or IDLE short of its end becomes OPENING or CLOSING again, so the
            // local animation continues instead of tickAnim snapping it.
            if (desiredOpen && openProgress < 1.0F && phase != Phase.OPENING) {
                phase = Phase.OPENING;
            } else if (!desiredOpen && openProgress > 0.0F && phase != Phase.CLOSING) {
                phase = Phase.CLOSING;
            }
        } else {
            // Direction changed: reverse from the local progress.
            openProgress = localProgress;
            prevOpenProgress = localPrev;
            // The reversal starts from the local position, using the same 0.001 thresholds as
            // setDesiredOpen. At the target already, the received phase is kept.
            if (desiredOpen && openProgress < 0.999F) {
                phase = Phase.OPENING;
            } else if (!desiredOpen && openProgress > 0.001F) {
                phase = Phase.CLOSING;
            }
        }
    }

    // ---------- NBT ----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("phase", phase.name());
        tag.putBoolean("desiredOpen", desiredOpen);
        tag.putFloat("openProgress", openProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        try {
            // A missing or unrecognised name makes valueOf throw, and the phase falls back to
            // IDLE.
            phase = Phase.valueOf(tag.getString("phase"));
        } catch (Exception e) {
            phase = Phase.IDLE;
        }
        desiredOpen = tag.getBoolean("desiredOpen");
        if (!tag.contains("desiredOpen")) {
            // Without a stored value, fall back to the block-state OPEN flag.
            if (getBlockState().hasProperty(PlatformScreenDoorBlock.OPEN)) {
                desiredOpen = getBlockState().getValue(PlatformScreenDoorBlock.OPEN);
            }
        }
        // Without stored progress it is derived from the phase: OPEN gives 1, any other phase
        // gives 0.
        openProgress = tag.contains("openProgress") ? tag.getFloat("openProgress") : (phase == Phase.OPEN ? 1.0F : 0.0F);
        prevOpenProgress = openProgress;
        // Phase reconciliation: if desire and phase disagree, start animating toward the desire.
        if (desiredOpen && phase == Phase.IDLE && openProgress < 1.0F) {
            phase = Phase.OPENING;
        } else if (!desiredOpen && phase == Phase.OPEN && openProgress > 0.0F) {
            phase = Phase.CLOSING;
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Widened cull bounds so the animated panel isn't discarded while the
        // block origin is out of view.
        return new AABB(worldPosition).inflate(1.5, 1.5, 1.5).expandTowards(0, 1, 0);
    }
}
