/*
 * Each server tick resolves the bound Track Seeker and runs the shared planner at a fixed nominal
 * input. The result is cached as a signed output RPM and a reverse-braking flag, and the flag sets
 * the redstone output. Binding or clearing resets the planner's carried-over State, so a new
 * seeker is planned from scratch. Only the binding and plan state are saved; outputRpm and
 * reverseBraking are recomputed on the first tick after loading.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.AutoGearboxBindable;
import com.example.examplemod.AutoGearboxLogic;
import com.example.examplemod.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Standalone Auto Gearbox (no Create): plans the output speed from the bound Track Seeker with the
 * same planner as the kinetic gearbox, and emits redstone while reverse-braking.
 */
public class AutoGearboxBlockEntity extends BlockEntity implements AutoGearboxBindable {
    /** With no shaft to read, the planner gets a fixed nominal input. */
    public static final float NOMINAL_INPUT_RPM = 64F;

    /**
     * The gearbox counts as bound only when both the dimension and the position are set.
     */
    @Nullable private ResourceKey<Level> seekerDim;
    @Nullable private BlockPos seekerPos;
    /**
     * Planner memory carried from tick to tick and saved with the block.
     */
    private final AutoGearboxLogic.State planState = new AutoGearboxLogic.State();
    private float outputRpm;
    private boolean reverseBraking;

    public AutoGearboxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AUTO_GEARBOX.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AutoGearboxBlockEntity be) {
        // The ServerLevel cast relies on serverTick running only on a server level.
        TrackSeekerBlockEntity seeker = be.isBound()
                ? AutoGearboxLogic.resolveSeeker((ServerLevel) level, be.seekerDim, be.seekerPos, be) : null;
        // If the gearbox is unbound, the seeker can't be resolved, or the seeker is halted, the
        // output is 0 RPM and no signal.
        float out = 0F;
        boolean reverse = false;
        if (seeker != null && !seeker.isHalted()) {
            // The top output speed is the nominal input scaled by SPEED_SCALE and rounded to an
            // int.
            int maxOut = Math.round(NOMINAL_INPUT_RPM * (float) AutoGearboxLogic.SPEED_SCALE);
            AutoGearboxLogic.Plan plan = AutoGearboxLogic.plan(seeker, be, NOMINAL_INPUT_RPM, maxOut, be.planState);
            // forceNeutral overrides whatever speed the plan computed.
            out = plan.forceNeutral() ? 0F : plan.signedOutputRpm();
            reverse = plan.reverse().isActivelyReversing();
        }
        // The block is marked dirty only when a value changes, not on every tick.
        boolean signalChanged = reverse != be.reverseBraking;
        if (out != be.outputRpm || signalChanged) {
            be.outputRpm = out;
            be.reverseBraking = reverse;
            be.setChanged();
        }
        // Neighbours are told only when the braking flag flips, so redstone reads the new
        // getOutputSignal.
        if (signalChanged) {
            level.updateNeighborsAt(pos, state.getBlock());
        }
    }

    /** Signed planned output RPM: the sign is the drive direction. */
    public float getOutputRpm() {
        return outputRpm;
    }

    public int getOutputSignal() {
        // Full strength while reverse-braking, otherwise nothing.
        return reverseBraking ? 15 : 0;
    }

    @Override
    public void bindSeeker(ResourceKey<Level> dim, BlockPos pos) {
        seekerDim = dim;
        seekerPos = pos.immutable();
        // The old seeker's plan state must not leak into the new binding.
        planState.reset();
        setChanged();
    }

    @Override
    public void clearBind() {
        seekerDim = null;
        seekerPos = null;
        planState.reset();
        setChanged();
    }

    @Override
    public boolean isBound() {
        return seekerDim != null && seekerPos != null;
    }

    @Nullable
    @Override
    public BlockPos getBoundSeekerPos() {
        return seekerPos;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The binding and plan state go through AutoGearboxLogic's helpers, which also read them
        // back in loadAdditional.
        AutoGearboxLogic.saveBind(tag, seekerDim, seekerPos);
        planState.write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        AutoGearboxLogic.BindData bind = AutoGearboxLogic.loadBind(tag);
        seekerDim = bind.dim();
        seekerPos = bind.pos();
        planState.read(tag);
    }
}
