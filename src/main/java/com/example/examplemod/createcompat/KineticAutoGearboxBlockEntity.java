/*
 * Runs a Create kinetic block that takes rotation on one end of its axis and drives a separate
 * output network of its own from the other end at a commanded RPM. Each server tick it re-selects
 * the live input face, resolves the bound track seeker, asks AutoGearboxLogic for a plan, inserts
 * a short neutral gap on reversals, rate-limits the change with step, and passes the result to
 * applyOutput. applyOutput quantizes the RPM and chooses between stopping, reattaching or
 * rescaling the output network, while the eject and scrub helpers keep the input neighbour and
 * generators from sharing that network. The client only samples input RPM for display. Redstone
 * output and the goggle tooltip reflect the latest plan, and NBT load on the server re-arms a
 * kickstart.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.AutoGearboxBindable;
import com.example.examplemod.AutoGearboxLogic;
import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.ReverseStopLogic;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.compat.DriveByWireCompat;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * 简化 Create 自动变速箱（无 CC:T）。
 * <ul>
 *   <li>轴向两端任一端可作为输入；优先选有动力源/发电机的网络。</li>
 *   <li>RPM 仅允许整数，并限制在 [−256, +256]。</li>
 * </ul>
 */
public class KineticAutoGearboxBlockEntity extends SplitShaftBlockEntity implements AutoGearboxBindable {

    /** 输出 RPM 上限。 */
    public static final int CREATE_RPM_CEILING = 256;

    /** 输出时提供的应力容量。 */
    public static final float STRESS_CAPACITY = 16_384.0f;

    /**
     * quantize rounds to multiples of this step, so with a step of 1 every command is a whole RPM.
     */
    private static final int RPM_STEP = 1;
    /** 弯道加速时每 tick RPM 变化下限。 */
    private static final float MAX_DELTA_PER_TICK = 28f;
    /** 反向制动时每 tick RPM 变化下限。 */
    private static final float MAX_DELTA_BRAKE    = 48f;
    /** 输入面锁定 tick 数（约 2 秒）。 */
    private static final int INPUT_LOCK_TICKS = 40;
    /** 到站后保持零输出的 tick 数。 */
    private static final int ARRIVE_HOLD_TICKS = 8;
    /** 连续两次 attach 的冷却。 */
    private static final int ATTACH_COOLDOWN = 2;
    /**
     * Length of the window opened by requestKickstart or an NBT load; while it runs, serverTick
     * re-checks the output chain every tick and forces a reattach if the chain looks broken.
     */
    private static final int KICKSTART_TICKS = 20;
    /** 输出链最多扫描的方块数。 */
    private static final int CHAIN_SCAN_HOPS = 48;

    /**
     * Dimension and position of the bound seeker; isBound needs both to be non-null, and
     * bindSeeker and clearBind always set them together.
     */
    @Nullable private ResourceKey<Level> seekerDim;
    @Nullable private BlockPos seekerPos;
    /**
     * Last quantized output command. getGeneratedSpeed reports it, so it is what Create sees as
     * this block's generated speed, and serverTick steps from it toward the next target.
     */
    private float commandRpm;
    /**
     * Ratio from the most recent plan; applyOutput with resetPlanner sets it back to 0, and the
     * tooltip shows it as a percentage.
     */
    private float lastRatio;
    /**
     * Countdown set to ARRIVE_HOLD_TICKS while the seeker reports arrival; it keeps output at zero
     * for that many ticks after arrival ends.
     */
    private int arriveHold;
    /**
     * While positive, applyOutput only sets speed instead of doing a full reattach. serverTick
     * decrements it first, so a cooldown of 2 set at tick T allows the next reattach at T+2.
     */
    private int attachCooldown;
    /**
     * True means input is on the negative end of the axis. The default also applies to NBT saved
     * without this key.
     */
    private boolean inputOnNegative = true;
    /**
     * inputLocked keeps pickInputFace on the current face; inputFaceKnown records that a face has
     * actually been chosen, and both must be true for the lock to apply.
     */
    private boolean inputLocked;
    private boolean inputFaceKnown;
    /** 下一次输出时必须重新接入输出网络。 */
    private boolean forceAttach;
    /** 从输入面测到的输入 RPM（用于显示）。 */
    private float visualInputRpm;
    /** 启动期剩余 tick：期间输出链断开时强制重新接入。 */
    private int kickstartRemain;
    /** 输入面锁剩余 tick。 */
    private int inputLockRemain;
    /** 换向空挡剩余 tick。 */
    private int pendingNeutral;
    /** 空挡结束后要下发的 RPM。 */
    private float pendingAfterNeutral;
    /** 反向制动时的红石输出强度。 */
    private int outputSignal;
    /**
     * Last signal for which neighbours were notified; comparing it with outputSignal sends one
     * update per change rather than one per tick.
     */
    private int lastEmittedSignal;
    /** 阶段化减速/刹车计划。 */
    private final AutoGearboxLogic.State planState = new AutoGearboxLogic.State();
    /**
     * Reverse-stop decision of the latest plan. It is null after a planner reset, and
     * isReverseBraking and the bend check in serverTick read it.
     */
    @Nullable private ReverseStopLogic.Decision lastRev;

    /**
     * Constructor for callers that supply the block entity type themselves.
     */
    public KineticAutoGearboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Convenience constructor that uses the registered AUTO_GEARBOX type.
     */
    public KineticAutoGearboxBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.AUTO_GEARBOX.get(), pos, state);
    }

    /**
     * Returns the face of the axis pointing toward negative coordinates; for example an X axis
     * gives WEST.
     */
    private Direction negativeFace() {
        Direction.Axis axis = getBlockState().getValue(BlockStateProperties.AXIS);
        return Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
    }

    /** 当前输入面（-轴向时在负端，否则在正端）。 */
    public Direction getInputFace() {
        return inputOnNegative ? negativeFace() : negativeFace().getOpposite();
    }

    /**
     * Output is always the end opposite the current input, so flipping inputOnNegative swaps both
     * ends together.
     */
    public Direction getOutputFace() {
        return getInputFace().getOpposite();
    }

    /**
     * Always claims to be a source, even when commandRpm is zero.
     */
    public boolean isSource() {
        return true;
    }

    @Override
    public float getGeneratedSpeed() {
        // Commands below 0.5 in magnitude count as stopped. The same 0.5 threshold is used
        // throughout this class to decide whether anything is spinning.
        return Math.abs(commandRpm) >= 0.5f ? commandRpm : 0f;
    }

    public int getOutputSignal() {
        return outputSignal;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Capacity is a flat 16384 whenever the box is spinning, whatever the RPM. The value is
        // also cached in lastCapacityProvided for Create's own bookkeeping.
        lastCapacityProvided = Math.abs(getGeneratedSpeed()) >= 0.5f ? STRESS_CAPACITY : 0f;
        return lastCapacityProvided;
    }

    @Override
    public float calculateStressApplied() {
        // The box adds no stress load of its own to any network.
        lastStressApplied = 0f;
        return 0f;
    }

    @Override
    public float getRotationSpeedModifier(Direction face) {
        Direction.Axis axis = getBlockState().getValue(BlockStateProperties.AXIS);
        // Faces off the axis pass no rotation. The input face returns 0 so the input network's
        // speed does not propagate through the box; only the output face passes speed with factor
        // 1.
        if (face.getAxis() != axis) return 0f;
        return face == getInputFace() ? 0f : 1f;
    }

    public Direction getSourceFacing() {
        // Reports the output face as the direction its drive comes from.
        return getOutputFace();
    }

    /** 渲染用：轴向某面的转速。 */
    public float speedForVisualFace(Direction face) {
        Direction.Axis axis = getBlockState().getValue(BlockStateProperties.AXIS);
        if (face.getAxis() != axis) return 0f;
        if (level != null) {
            // Prefers the neighbour's own speed so both ends render like the shafts they touch.
            // Neighbours sourced from this box are skipped, so the output side normally falls back
            // to getSpeed.
            BlockEntity be = level.getBlockEntity(worldPosition.relative(face));
            if (be instanceof KineticBlockEntity ke && !worldPosition.equals(ke.source)) {
                float theo = ke.getTheoreticalSpeed();
                // If the theoretical speed is about zero, the neighbour's actual speed is tried
                // before falling back.
                if (Math.abs(theo) < 0.5f) theo = ke.getSpeed();
                if (Math.abs(theo) >= 0.5f) return theo;
            }
        }
        if (face == getOutputFace()) return getSpeed();
        // Input face with no usable neighbour shows the last sampled input RPM.
        return visualInputRpm;
    }

    public float getVisualInputRpm() {
        return visualInputRpm;
    }

    @Override
    public void bindSeeker(ResourceKey<Level> dim, BlockPos pos) {
        // Binding resets the planner and all neutral and lock state. pickInputFace(true) may
        // choose either end afresh, and the kickstart makes the first nonzero output reattach
        // immediately.
        seekerDim = dim;
        seekerPos = pos.immutable();
        planState.reset();
        arriveHold = 0;
        pendingNeutral = 0;
        pendingAfterNeutral = 0f;
        inputLocked = false;
        inputLockRemain = 0;
        inputFaceKnown = false;
        pickInputFace(true);
        requestKickstart();
        setChanged();
        sendData();
    }

    @Override
    public void clearBind() {
        // Clears the binding and all countdowns. The final applyOutput(0, true) also resets the
        // planner and stops the output network, and may sync again.
        seekerDim = null;
        seekerPos = null;
        planState.reset();
        arriveHold = 0;
        kickstartRemain = 0;
        forceAttach = false;
        pendingNeutral = 0;
        pendingAfterNeutral = 0f;
        inputLocked = false;
        inputLockRemain = 0;
        setChanged();
        sendData();
        applyOutput(0f, true);
    }

    @Override
    public boolean isBound() {
        return seekerPos != null && seekerDim != null;
    }

    @Nullable
    @Override
    public BlockPos getBoundSeekerPos() {
        return seekerPos;
    }

    /** 拓扑变化：只纠正输入/输出轴向，不清空仍然有效的绑定。 */
    public void onTopologyChanged() {
        // Clearing inputFaceKnown and allowing a flip lets the input end move to whichever side
        // now scores higher.
        inputFaceKnown = false;
        pickInputFace(true);
        requestKickstart();
    }

    private void requestKickstart() {
        // Sets the cooldown to zero so the very next nonzero command in applyOutput can do a full
        // reattach instead of only setting speed.
        kickstartRemain = KICKSTART_TICKS;
        forceAttach = true;
        attachCooldown = 0;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Network repair runs on the server only. It chooses a face, drops any shared network, and
        // schedules a kickstart if a seeker is already bound.
        if (level == null || level.isClientSide) return;
        pickInputFace(true);
        ejectFromForeignNetwork();
        if (isBound()) requestKickstart();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            // On the client, a momentary zero reading does not replace a nonzero displayed value;
            // the display only drops to zero once the stored value is itself near zero.
            float live = peekInputRpm(getInputFace());
            if (Math.abs(live) >= 0.5f || Math.abs(visualInputRpm) < 0.5f) {
                visualInputRpm = live;
            }
        } else if (level instanceof ServerLevel server) {
            serverTick(server);
        }
        // Runs on both sides; neighbour notifications inside only happen on the server.
        refreshRedstoneOutput();
    }

    /** 服务端：根据绑定的搜寻器规划并下发输出 RPM。 */
    private void serverTick(ServerLevel server) {
        // Counters tick down before any early return, so cooldown, kickstart and lock timers
        // advance even while output is held at zero.
        if (attachCooldown > 0) attachCooldown--;
        if (kickstartRemain > 0) {
            kickstartRemain--;
            // During the kickstart window, a running command whose output chain has gaps or
            // stopped blocks forces the next applyOutput to reattach.
            if (Math.abs(commandRpm) >= 0.5f && outputChainNeedsAttach()) {
                forceAttach = true;
                attachCooldown = 0;
            }
        }
        if (inputLockRemain > 0) {
            inputLockRemain--;
            // When the lock expires, the next pickInputFace may switch to the other end if it
            // scores higher.
            if (inputLockRemain == 0) inputLocked = false;
        }
        // Ejection runs before the input is picked, so the input neighbour never counts as part of
        // the output network when its RPM is read.
        ejectFromForeignNetwork();
        float inputRpm = pickInputFace(false);
        syncVisualInput(inputRpm);

        if (!isBound()) {
            // Unbound clears the planner (resetPlanner true). A missing or halted seeker and the
            // other stop cases below keep planner state so the plan can resume.
            applyOutput(0f, true);
            return;
        }
        TrackSeekerBlockEntity seeker = AutoGearboxLogic.resolveSeeker(server, seekerDim, seekerPos, this);
        if (seeker == null || seeker.isHalted()) {
            applyOutput(0f, false);
            return;
        }
        if (seeker.isArrived()) {
            // Arrival both resets the planner and arms the hold, so arriveHold counts down only
            // after the seeker stops reporting arrival.
            arriveHold = ARRIVE_HOLD_TICKS;
            applyOutput(0f, true);
            return;
        }
        if (arriveHold > 0) {
            arriveHold--;
            applyOutput(0f, false);
            return;
        }
        BlockPos station = seeker.getNavigationTarget();
        if (station == null) {
            applyOutput(0f, false);
            return;
        }
        // With no track route, output continues only while the planner still holds a remembered
        // distance above 0.5 blocks.
        if (!seeker.hasTrackRoute() && planState.lastGoodDist <= 0.5) {
            applyOutput(0f, false);
            return;
        }
        if (Math.abs(inputRpm) < 0.5f) {
            applyOutput(0f, false);
            return;
        }

        // Caps output at three times the input, at most 256 and at least 1. For example, input 64
        // gives 192 and input 100 gives 256.
        int maxOut = Math.max(1, Math.round(Math.min(CREATE_RPM_CEILING, Math.abs(inputRpm) * 3.0f)));
        AutoGearboxLogic.Plan plan = AutoGearboxLogic.plan(seeker, this, inputRpm, maxOut, planState);
        lastRev = plan.reverse();
        lastRatio = plan.ratio();
        float desired = plan.signedOutputRpm();
        if (plan.forceNeutral()) desired = 0f;
        // The neutral gap may replace the planned RPM with 0 or with a value stored earlier; the
        // result is still rate-limited below.
        float applied = scheduleWithNeutralGap(desired);

        float absIn = Math.abs(inputRpm);
        float absCmd = Math.max(absIn, Math.abs(commandRpm));
        // && binds tighter than ||: speeding up means the magnitude grows by more than 0.5 with
        // the same sign, or the box starts from a stop.
        boolean speedingUp = Math.abs(applied) > Math.abs(commandRpm) + 0.5f
                && Math.signum(applied) == Math.signum(commandRpm)
                || Math.abs(commandRpm) < 0.5f && Math.abs(applied) >= 0.5f;
        // Slowing down means the magnitude drops by more than 0.5, or the sign flips while both
        // old and new values are spinning.
        boolean slowingDown = Math.abs(applied) < Math.abs(commandRpm) - 0.5f
                || Math.abs(applied) >= 0.5f && Math.abs(commandRpm) >= 0.5f
                && Math.signum(applied) != Math.signum(commandRpm);
        AutoGearboxLogic.Phase phase = plan.phase();
        // A reverse decision with reason "bend_power" lets acceleration and cruise use larger
        // steps.
        boolean bendDig = lastRev != null && lastRev.reason != null
                && "bend_power".equals(lastRev.reason);

        float maxDelta;
        if (plan.reverseBraking() || phase == AutoGearboxLogic.Phase.REVERSE_BRAKE) {
            // Braking allows the largest drops; from commandRpm 200 the limit is max(48, 70) = 70
            // RPM per tick.
            maxDelta = Math.max(MAX_DELTA_BRAKE, absCmd * 0.35f);
        } else if (slowingDown || phase == AutoGearboxLogic.Phase.DECEL || phase == AutoGearboxLogic.Phase.CREEP) {
            // In slowing phases a rising target still climbs gently, while a real decrease may
            // fall fast; from absCmd 200 the limit is max(140, 180) = 180 per tick.
            maxDelta = speedingUp
                    ? (bendDig ? Math.max(24f, absIn * 0.15f) : Math.max(5f, absIn * 0.04f))
                    : Math.max(140f, absCmd * 0.90f);
        } else if (bendDig && (phase == AutoGearboxLogic.Phase.ACCEL || speedingUp)) {
            maxDelta = Math.max(MAX_DELTA_PER_TICK, absIn * 0.22f);
        } else if (phase == AutoGearboxLogic.Phase.ACCEL || speedingUp) {
            // Plain acceleration is slow: input 64 gives max(3, 1.6) = 3 RPM per tick, so reaching
            // 192 from rest takes 64 ticks.
            maxDelta = Math.max(3f, absIn * 0.025f);
        } else if (phase == AutoGearboxLogic.Phase.CRUISE) {
            maxDelta = bendDig ? Math.max(12f, absIn * 0.08f) : Math.max(3f, absIn * 0.025f);
        } else {
            maxDelta = Math.max(20f, absCmd * 0.12f);
        }
        // step moves commandRpm at most maxDelta toward the target, and applyOutput then quantizes
        // the result.
        applyOutput(step(commandRpm, applied, maxDelta), false);
    }

    /** 反向制动时输出满强度红石信号，信号变化时通知邻居。 */
    private void refreshRedstoneOutput() {
        // Full strength 15 while reverse braking, otherwise 0. On the client only the stored
        // values change, because notification is server-only.
        int want = isReverseBraking() ? 15 : 0;
        if (want != outputSignal) {
            outputSignal = want;
            setChanged();
        }
        if (lastEmittedSignal != outputSignal) {
            lastEmittedSignal = outputSignal;
            if (level != null && !level.isClientSide) {
                BlockState state = getBlockState();
                // Updates the box's own position and each of the six adjacent positions, so blocks
                // two steps away also receive an update.
                level.updateNeighborsAt(worldPosition, state.getBlock());
                for (Direction dir : Direction.values()) {
                    level.updateNeighborsAt(worldPosition.relative(dir), state.getBlock());
                }
                DriveByWireCompat.pushWorldSource(level, worldPosition);
            }
        }
    }

    /** 换向时先插入几 tick 空挡再接另一向；距离较远时直接换向。 */
    private float scheduleWithNeutralGap(float desired) {
        // Trace of a reversal from +100 to −80 within 48 blocks: tick T stores −80, sets
        // pendingNeutral to 4 and returns 0. Ticks T+1 to T+3 count down and return 0, and tick
        // T+4 returns −80. While the gap is pending, new desired values are ignored.
        float cur = commandRpm;
        boolean curSpin = Math.abs(cur) >= 0.5f;
        boolean wantSpin = Math.abs(desired) >= 0.5f;
        if (pendingNeutral > 0) {
            // Beyond 48 blocks of remembered distance a pending gap is abandoned and the stored
            // RPM, or the current desired value, is used at once.
            if (planState.lastGoodDist > 48.0) {
                pendingNeutral = 0;
                float after = pendingAfterNeutral != 0f ? pendingAfterNeutral : desired;
                pendingAfterNeutral = 0f;
                return after != 0f ? after : desired;
            }
            pendingNeutral--;
            if (pendingNeutral > 0) return 0f;
            float after = pendingAfterNeutral;
            pendingAfterNeutral = 0f;
            return after;
        }
        if (curSpin && wantSpin && Math.signum(cur) != Math.signum(desired)) {
            if (planState.lastGoodDist > 48.0) return desired;
            pendingNeutral = 4;
            pendingAfterNeutral = desired;
            return 0f;
        }
        return desired;
    }

    private void syncVisualInput(float inputRpm) {
        // A packet is only sent when input changes by more than 0.25 RPM; smaller drift updates
        // the value silently.
        if (Math.abs(visualInputRpm - inputRpm) > 0.25f) {
            visualInputRpm = inputRpm;
            setChanged();
            sendData();
        } else {
            visualInputRpm = inputRpm;
        }
    }

    /**
     * Returns the input RPM seen on the chosen face, or 0 when neither end scores. In that case
     * the current face is kept unchanged.
     */
    private float pickInputFace(boolean allowFlip) {
        Direction neg = negativeFace();
        Direction pos = neg.getOpposite();
        float a = peekInputRpm(neg);
        float b = peekInputRpm(pos);
        float aScore = inputScore(neg, a);
        float bScore = inputScore(pos, b);
        boolean prevNeg = inputOnNegative;

        // A locked face is kept while it reads as spinning, and each such tick refreshes the lock
        // timer, so the lock never expires while that side is powered.
        if (inputLocked && inputFaceKnown && !allowFlip) {
            float locked = inputOnNegative ? a : b;
            if (Math.abs(locked) >= 0.5f) {
                inputLockRemain = INPUT_LOCK_TICKS;
                return locked;
            }
            // 锁定侧突然掉电：允许重新选一次，避免自动箱被单侧错误永久饿死。
            inputLocked = false;
        }

        boolean pick;
        if (aScore < 0.5f && bScore < 0.5f) return 0f;
        // Ties go to the negative end, and every successful pick restarts the 40-tick lock.
        pick = aScore >= bScore;
        inputOnNegative = pick;
        inputFaceKnown = true;
        inputLocked = true;
        inputLockRemain = INPUT_LOCK_TICKS;
        // Changing ends forces a reattach, because the output face has moved to the other side.
        if (prevNeg != inputOnNegative) {
            forceAttach = true;
            attachCooldown = 0;
        }
        return pick ? a : b;
    }

    private float inputScore(Direction face, float rpm) {
        if (level == null) return 0f;
        BlockEntity be = level.getBlockEntity(worldPosition.relative(face));
        // A neighbour that names this box as its source scores 0, so the output side is never
        // mistaken for input.
        if (!(be instanceof KineticBlockEntity ke) || worldPosition.equals(ke.source)) {
            return 0f;
        }
        float score = Math.abs(rpm);
        // Bonuses outweigh RPM, which is at most 256 here: a generator at 32 RPM scores 1032, a
        // shaft fed by a 16-RPM generator scores 816, and a plain networked shaft at 64 scores
        // 114.
        if (Math.abs(ke.getGeneratedSpeed()) >= 0.5f) {
            score += 1000f;
        } else if (ke.source != null
                && level.getBlockEntity(ke.source) instanceof KineticBlockEntity srcK
                && !worldPosition.equals(srcK.getBlockPos())
                && Math.abs(srcK.getGeneratedSpeed()) >= 0.5f) {
            score += 800f;
        } else if (ke.hasNetwork()) {
            score += 50f;
        }
        return score;
    }

    private float peekInputRpm(Direction face) {
        if (level == null) return 0f;
        BlockEntity be = level.getBlockEntity(worldPosition.relative(face));
        if (!(be instanceof KineticBlockEntity ke) || worldPosition.equals(ke.source)) {
            return 0f;
        }
        // Tries theoretical speed first, then the neighbour's own generated speed, and falls back
        // to its actual speed.
        float theo = ke.getTheoreticalSpeed();
        if (Math.abs(theo) >= 0.5f) return theo;
        float gen = ke.getGeneratedSpeed();
        if (Math.abs(gen) >= 0.5f) return gen;
        return ke.getSpeed();
    }

    /** 设置输出 RPM；停止或换向时脱离自身输出网络。 */
    private void applyOutput(float rpm, boolean resetPlanner) {
        if (resetPlanner) {
            planState.reset();
            lastRev = null;
            lastRatio = 0f;
            pendingNeutral = 0;
            pendingAfterNeutral = 0f;
        }
        // The early return skips all network work on idle ticks, but only while no network is held
        // and no forced attach is pending.
        rpm = quantize(rpm);
        float previousCmd = commandRpm;
        float previousSpeed = speed;
        if (Math.abs(rpm) < 0.5f && Math.abs(previousCmd) < 0.5f && Math.abs(previousSpeed) < 0.5f
                && !hasNetwork() && !forceAttach) {
            commandRpm = 0f;
            return;
        }
        commandRpm = rpm;
        // Ejection before the speed change keeps the input neighbour and generators from being
        // stopped or rescaled along with the output.
        ejectFromForeignNetwork();
        overStressed = false;

        float gen = getGeneratedSpeed();
        boolean stopping = Math.abs(gen) < 0.5f
                && (Math.abs(previousCmd) >= 0.5f || Math.abs(previousSpeed) >= 0.5f || hasNetwork());
        // Create 同网络共享 speed：换向必须经过 0 再接另一向，避免脉冲/高转速只靠改 speed。
        boolean signFlip = Math.abs(previousSpeed) >= 0.5f && Math.abs(gen) >= 0.5f
                && Math.signum(previousSpeed) != Math.signum(gen);
        if (stopping || signFlip) {
            // Beyond 64 blocks a reversal skips the stop and reattaches, or only sets speed during
            // cooldown, directly at the new RPM.
            if (signFlip && planState.lastGoodDist > 64.0 && Math.abs(gen) >= 0.5f) {
                forceAttach = true;
                if (attachCooldown <= 0) {
                    reattachOwnOutputNetwork(gen);
                } else {
                    setSpeed(gen);
                }
                refreshStressStats();
                overStressed = false;
                setChanged();
                sendData();
                return;
            }
            // Otherwise the network is stopped; after a flip forceAttach makes the next nonzero
            // command rebuild it in the new direction.
            stopOwnOutputNetwork();
            if (signFlip) forceAttach = true;
            refreshStressStats();
            overStressed = false;
            setChanged();
            sendData();
            return;
        }
        if (Math.abs(gen) >= 0.5f) {
            // Starting from rest, a chain without a network, or a broken chain needs a full
            // reattach. When the cooldown blocks it, only this block's speed changes this tick.
            boolean starting = Math.abs(previousSpeed) < 0.5f || Math.abs(previousCmd) < 0.5f;
            boolean chainBroken = !hasNetwork() || outputChainNeedsAttach();
            boolean mustAttach = forceAttach || starting || chainBroken;
            if (mustAttach && attachCooldown <= 0) {
                reattachOwnOutputNetwork(gen);
            } else if (mustAttach) {
                setSpeed(gen);
            } else {
                // The steady case rescales existing members instead of rebuilding the network.
                scaleOwnOutputNetwork(previousSpeed, gen);
            }
        }
        refreshStressStats();
        overStressed = false;
        setChanged();
        sendData();
    }

    private void reattachOwnOutputNetwork(float rpm) {
        source = null;
        if (hasNetwork()) {
            // A network shared with foreign members is dropped by reference only rather than
            // detached, so those members are not walked by the detach.
            if (networkContainsForeign()) {
                setNetwork(null);
            } else {
                try {
                    // Any exception or stack overflow from Create's detach is swallowed, so the
                    // reattach still finishes and sets the cooldown.
                    detachKinetics();
                } catch (StackOverflowError | Exception ignored) {
                    // 忽略 Create 网络操作中的异常。
                }
            }
        }
        setSpeed(rpm);
        // The network id is this block's position as a long, giving the output network an id of
        // its own.
        setNetwork(worldPosition.asLong());
        // Capacity is registered before attach so the new network starts with this box's capacity.
        getOrCreateNetwork().updateCapacityFor(this, calculateAddedStressCapacity());
        try {
            attachKinetics();
        } catch (StackOverflowError | Exception ignored) {
        }
        // After attaching, the input neighbour and any generators that picked this box as their
        // source are released again.
        scrubForeignClaims();
        forceAttach = false;
        attachCooldown = ATTACH_COOLDOWN;
    }

    /** 按比例缩放本箱输出网络中受控成员的转速。 */
    private void scaleOwnOutputNetwork(float previousSpeed, float rpm) {
        // This block's speed changes even without a network; only the member rescaling waits for
        // the network.
        setSpeed(rpm);
        if (!hasNetwork()) {
            // 网络还没 attach 上——标 forceAttach 下帧 attach；但下发给末端自身 speed 不需要等 attach。
            forceAttach = true;
            return;
        }
        // Rescaling is only done when old and new speeds share a sign and differ by at least 0.5;
        // a reversal or a start goes through applyOutput's stop and attach paths.
        boolean canScale = Math.abs(previousSpeed) >= 0.5f
                && Math.signum(previousSpeed) == Math.signum(rpm)
                && Math.abs(rpm) >= 0.5f
                && Math.abs(previousSpeed - rpm) >= 0.5f;
        if (!canScale) return;
        // For example, 100 to 150 gives factor 1.5, so a member at theoretical speed 50 is set to
        // 75.
        float factor = rpm / previousSpeed;
        BlockPos inPos = worldPosition.relative(getInputFace());
        for (KineticBlockEntity be : new ArrayList<>(getOrCreateNetwork().members.keySet())) {
            if (be == this) continue;
            if (be.getBlockPos().equals(inPos)) continue; // 输入面传动机自己的轴不碰
            if (isForeignGenerator(be)) continue;          // 发电机转速由它自己说了算
            // ownership：source 为空、等于本箱，或沿 source 链能回溯到本箱。
            if (be.source != null && !worldPosition.equals(be.source)) {
                if (!isSourcedFromUs(be)) continue;
            }
            be.setSpeed(be.getTheoreticalSpeed() * factor);
            be.sendData();
        }
    }

    /** 沿 source 链向上追溯（带上限） —— 防止跨箱染指。 */
    private boolean isSourcedFromUs(KineticBlockEntity kinetic) {
        // Follows source links for at most 32 hops; a null source or a link that is not a kinetic
        // block ends the walk with false.
        if (level == null) return false;
        BlockPos s = kinetic.source;
        int guard = 0;
        while (s != null && guard < 32) {
            if (worldPosition.equals(s)) return true;
            BlockEntity mid = level.getBlockEntity(s);
            if (!(mid instanceof KineticBlockEntity mk)) return false;
            s = mk.source;
            guard++;
        }
        return false;
    }

    private void stopOwnOutputNetwork() {
        commandRpm = 0f;
        BlockPos inPos = worldPosition.relative(getInputFace());
        // Without foreign members the whole network is detached. The output neighbour is also
        // cleared if it still names this box as its source.
        if (!networkContainsForeign()) {
            if (hasNetwork()) {
                try {
                    detachKinetics();
                } catch (StackOverflowError | Exception ignored) {
                }
            }
            source = null;
            if (Math.abs(speed) >= 1e-3f) setSpeed(0f);
            setNetwork(null);
            BlockEntity out = level != null ? level.getBlockEntity(worldPosition.relative(getOutputFace())) : null;
            if (out instanceof KineticBlockEntity kin && worldPosition.equals(kin.source)) {
                kin.source = null;
                kin.setSpeed(0f);
                kin.sendData();
            }
            return;
        }
        if (hasNetwork()) {
            // With foreign members present, only members whose direct source is this box are
            // zeroed; members further down a source chain are left as they are.
            for (KineticBlockEntity be : new ArrayList<>(getOrCreateNetwork().members.keySet())) {
                if (be == this) continue;
                if (!worldPosition.equals(be.source)) continue;
                if (be.getBlockPos().equals(inPos) || isForeignGenerator(be)) continue;
                be.source = null;
                be.setSpeed(0f);
                be.sendData();
            }
        }
        source = null;
        if (Math.abs(speed) >= 1e-3f) setSpeed(0f);
        setNetwork(null);
    }

    private void ejectFromForeignNetwork() {
        BlockPos inPos = worldPosition.relative(getInputFace());
        // Drops this box's own source link when it points at the input neighbour or a generator,
        // since the box must drive its own output and not be driven.
        if (hasSource() && source != null && !source.equals(worldPosition)) {
            if (source.equals(inPos) || isForeignGeneratorPos(source)) {
                source = null;
            }
        }
        BlockEntity inBe = level != null ? level.getBlockEntity(inPos) : null;
        // Clears the input neighbour's link back to this box so that neighbour stays with its own
        // network.
        if (inBe instanceof KineticBlockEntity inKe && worldPosition.equals(inKe.source)) {
            inKe.source = null;
        }
        // A network holding foreign members is abandoned outright, and the next applyOutput is
        // forced to rebuild it.
        if (hasNetwork() && networkContainsForeign()) {
            setNetwork(null);
            source = null;
            forceAttach = true;
            attachCooldown = 0;
        }
    }

    private void scrubForeignClaims() {
        if (!hasNetwork()) return;
        BlockPos inPos = worldPosition.relative(getInputFace());
        for (KineticBlockEntity be : new ArrayList<>(getOrCreateNetwork().members.keySet())) {
            if (be == this) continue;
            // Only the input neighbour and generators are released; ordinary output members keep
            // this box as source.
            if (!be.getBlockPos().equals(inPos) && !isForeignGenerator(be)) continue;
            if (worldPosition.equals(be.source)) {
                be.source = null;
            }
        }
    }

    private boolean networkContainsForeign() {
        if (!hasNetwork()) return false;
        BlockPos inPos = worldPosition.relative(getInputFace());
        for (KineticBlockEntity be : getOrCreateNetwork().members.keySet()) {
            if (be == this) continue;
            // Foreign means the input neighbour, or any member other than this box that generates
            // at least 0.5 RPM.
            if (be.getBlockPos().equals(inPos) || isForeignGenerator(be)) return true;
        }
        return false;
    }

    private boolean isForeignGenerator(KineticBlockEntity be) {
        // Any kinetic block other than this one with a generated speed of at least 0.5 counts,
        // including another gearbox of this kind.
        return be != this && Math.abs(be.getGeneratedSpeed()) >= 0.5f;
    }

    private boolean isForeignGeneratorPos(BlockPos pos) {
        if (level == null) return false;
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof KineticBlockEntity ke && isForeignGenerator(ke);
    }

    /**
     * Walks up to 48 blocks out from the output face. It returns true as soon as a connected block
     * is outside our network or below 0.5 RPM. The walk ends with false at a non-kinetic block, a
     * generator or a later block with no shaft facing back, and after a block with no shaft facing
     * onward. Always false while the command is 0.
     */
    private boolean outputChainNeedsAttach() {
        if (level == null || Math.abs(commandRpm) < 0.5f) return false;
        if (!hasNetwork()) return true;
        Direction out = getOutputFace();
        BlockPos cursor = worldPosition.relative(out);
        for (int hop = 0; hop < CHAIN_SCAN_HOPS; hop++) {
            BlockEntity be = level.getBlockEntity(cursor);
            if (!(be instanceof KineticBlockEntity kinetic) || isForeignGenerator(kinetic)) return false;
            BlockState st = kinetic.getBlockState();
            if (!(st.getBlock() instanceof IRotate rot)) return false;

            if (!rot.hasShaftTowards(level, cursor, st, out.getOpposite())) {
                // Past the first block, one with no shaft facing back is not on the chain.
                if (hop > 0) break;
                // A first block with no shaft toward either end of the axis is only checked for
                // membership and speed, and the walk then stops.
                if (hop == 0 && !rot.hasShaftTowards(level, cursor, st, out)) {
                    if (!isMemberOfOurNetwork(kinetic) || Math.abs(kinetic.getSpeed()) < 0.5f) return true;
                    break;
                }
            }
            if (!isMemberOfOurNetwork(kinetic) || Math.abs(kinetic.getSpeed()) < 0.5f) return true;
            // Side couplings are checked too, so a stalled gear branching off the chain also
            // triggers a reattach.
            if (hasOrphanSideKinetic(cursor, out, kinetic)) return true;
            // The walk moves forward only through blocks with a shaft on the far side.
            if (!rot.hasShaftTowards(level, cursor, st, out)) break;
            cursor = cursor.relative(out);
        }
        return false;
    }

    private boolean isMemberOfOurNetwork(KineticBlockEntity kinetic) {
        // Compares network ids and is false when either block has no network.
        return hasNetwork() && kinetic.network != null && kinetic.network.equals(network);
    }

    private boolean hasOrphanSideKinetic(BlockPos node, Direction axisDir, KineticBlockEntity nodeKe) {
        if (level == null) return false;
        for (Direction dir : Direction.values()) {
            // Checks the four sides across the axis; neighbours along the axis belong to the chain
            // walk itself.
            if (dir.getAxis() == axisDir.getAxis()) continue;
            BlockPos side = node.relative(dir);
            BlockEntity be = level.getBlockEntity(side);
            if (!(be instanceof KineticBlockEntity sideKe) || isForeignGenerator(sideKe)) continue;
            BlockState nodeSt = nodeKe.getBlockState();
            BlockState sideSt = sideKe.getBlockState();
            if (!(nodeSt.getBlock() instanceof IRotate nodeRot) || !(sideSt.getBlock() instanceof IRotate sideRot)) {
                continue;
            }
            // Coupled means both blocks have a shaft facing each other. If either block is a
            // cogwheel, the side counts as likely meshed even without shafts.
            boolean coupled = nodeRot.hasShaftTowards(level, node, nodeSt, dir)
                    && sideRot.hasShaftTowards(level, side, sideSt, dir.getOpposite());
            boolean likelyCog = !coupled
                    && (ICogWheel.isSmallCog(sideSt) || ICogWheel.isLargeCog(sideSt)
                            || ICogWheel.isSmallCog(nodeSt) || ICogWheel.isLargeCog(nodeSt));
            // A coupled or meshed side neighbour that is outside this network or turning slower
            // than 0.5 RPM marks the chain as needing a reattach; generators on the side were
            // skipped above.
            if ((coupled || likelyCog)
                    && (!isMemberOfOurNetwork(sideKe) || Math.abs(sideKe.getSpeed()) < 0.5f)) {
                return true;
            }
        }
        return false;
    }

    private void refreshStressStats() {
        // overStressed is cleared first. The updateCapacity and updateStress calls then recompute
        // network totals from the per-member values just pushed.
        overStressed = false;
        if (!hasNetwork()) return;
        getOrCreateNetwork().updateCapacityFor(this, calculateAddedStressCapacity());
        getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        getOrCreateNetwork().updateCapacity();
        getOrCreateNetwork().updateStress();
    }

    private static float quantize(float rpm) {
        // Examples: 0.6 gives 1, 2.4 gives 2, −12.7 gives −13, and 300.2 is clamped to 256;
        // anything below 0.5 becomes 0.
        if (Math.abs(rpm) < 0.5f) return 0f;
        int steps = Math.max(1, Math.round(Math.abs(rpm) / RPM_STEP));
        return Math.copySign(Mth.clamp(steps * RPM_STEP, 1, CREATE_RPM_CEILING), rpm);
    }

    private static float step(float current, float target, float maxDelta) {
        // Example: current 0, target 192, maxDelta 3 gives 3; current 190 with the same target
        // reaches 192 at once.
        float d = target - current;
        if (Math.abs(d) <= maxDelta) return target;
        return current + Math.copySign(maxDelta, d);
    }

    public float getLastRatio() {
        return lastRatio;
    }

    @Nullable
    public ReverseStopLogic.Decision getLastReverseDecision() {
        return lastRev;
    }

    public boolean isReverseBraking() {
        // True only while the latest plan's reverse decision reports an active reversal; the
        // redstone output and tooltip both follow it.
        return lastRev != null && lastRev.isActivelyReversing();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        CreateLang.translate("gui.goggles.generator_stats").forGoggles(tooltip);
        CreateLang.translate("tooltip.capacityProvided").style(ChatFormatting.GRAY).forGoggles(tooltip);
        float theo = getTheoreticalSpeed();
        float cap = calculateAddedStressCapacity();
        // When actual and generated speed differ, capacity is scaled by their ratio. The figure
        // shown is |capacity × theoretical speed|, for example 16384 × 192 = 3145728.
        if (!Mth.equal(theo, getGeneratedSpeed()) && theo != 0f) {
            cap *= getGeneratedSpeed() / theo;
        }
        float su = Math.abs(cap * theo);
        CreateLang.number(su)
                .translate("generic.unit.stress")
                .style(ChatFormatting.AQUA)
                .space()
                .add(CreateLang.translate("gui.goggles.at_current_speed").style(ChatFormatting.DARK_GRAY))
                .forGoggles(tooltip, 1);
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal(String.format("输入面: %s  %.0f RPM",
                getInputFace().getSerializedName(), visualInputRpm)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(String.format("输出面: %s  %.0f RPM",
                getOutputFace().getSerializedName(), getSpeed())).withStyle(ChatFormatting.GRAY));
        // isBound guarantees seekerPos is non-null here.
        String bind = isBound() ? (seekerPos.getX() + ", " + seekerPos.getY() + ", " + seekerPos.getZ()) : "—";
        tooltip.add(Component.literal("绑定: " + bind).withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.literal(String.format("比例: %.0f%%  相位: %s  驱动: %s",
                lastRatio * 100f,
                planState.phase == null ? "STOP" : planState.phase.name(),
                planState.driveSign < 0f ? "后退" : (planState.driveSign > 0f ? "前进" : "—")))
                .withStyle(ChatFormatting.GRAY));
        double showDist = planState.approachDist;
        float showCap = planState.stationCap;
        if (level != null && seekerPos != null && level.getBlockEntity(seekerPos) instanceof TrackSeekerBlockEntity seeker
                && seeker.hasTrackRoute()) {
            showDist = seeker.getTrackDistance();
            // The tooltip recomputes the approach start from the higher of the closing and world
            // speeds and 3× input, matching serverTick's maxOut but without the 256 cap, and uses
            // a fixed creep distance of 36.
            double approachStart = AutoGearboxLogic.liveApproachStart(
                    Math.max(planState.closingSpeed, planState.worldSpeed),
                    Math.max(1f, Math.abs(visualInputRpm) * 3f),
                    lastRatio);
            double creep = 36.0;
            showCap = AutoGearboxLogic.stationRatioEnvelope(showDist, approachStart, creep);
            tooltip.add(Component.literal(String.format("到站限速: %.0f%%  (轨距 %.1f / 起刹 %.0f)",
                    showCap * 100f, showDist, approachStart)).withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.literal(String.format("搜寻器方向: %s",
                    seeker.getTrackDriveSign() < 0f ? "后退" : (seeker.getTrackDriveSign() > 0f ? "前进" : "判定中")))
                    .withStyle(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.literal(String.format("输出极性: %s%s",
                    planState.polarityFlipped ? "反" : "正",
                    planState.signCorrectVotes > 0 ? " 校正中" : ""))
                    .withStyle(ChatFormatting.GRAY));
            if (Double.isFinite(seeker.getNextCurveDistance()) && seeker.getNextCurveDistance() < 1e6) {
                tooltip.add(Component.literal(String.format("前方弯道: %.1f  限速比例: %.0f%%",
                        seeker.getCurveApproachDistance(), seeker.getCurveApproachFactor() * 100f))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        } else {
            // Without a live track route, the planner's stored distance and cap are shown with a
            // fixed 180 as the approach start.
            tooltip.add(Component.literal(String.format("到站限速: %.0f%%  (距 %.1f / 起刹 %.0f)",
                    showCap * 100f, showDist, 180.0))
                    .withStyle(ChatFormatting.AQUA));
        }
        if (isReverseBraking()) {
            tooltip.add(Component.literal("反转制动中 (实际RPM超预定≥30)").withStyle(ChatFormatting.RED));
        }
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // kickstartRemain, forceAttach, outputSignal and lastRev are not written; read re-arms the
        // kickstart, and the others are rebuilt by later ticks.
        AutoGearboxLogic.saveBind(tag, seekerDim, seekerPos);
        tag.putFloat("commandRpm", commandRpm);
        tag.putFloat("lastRatio", lastRatio);
        tag.putInt("arriveHold", arriveHold);
        tag.putInt("attachCooldown", attachCooldown);
        tag.putBoolean("inputOnNegative", inputOnNegative);
        tag.putBoolean("inputLocked", inputLocked);
        tag.putBoolean("inputFaceKnown", inputFaceKnown);
        tag.putInt("inputLockRemain", inputLockRemain);
        tag.putInt("pendingNeutral", pendingNeutral);
        tag.putFloat("pendingAfterNeutral", pendingAfterNeutral);
        tag.putFloat("visualInputRpm", visualInputRpm);
        planState.write(tag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        AutoGearboxLogic.BindData bind = AutoGearboxLogic.loadBind(tag);
        seekerDim = bind.dim();
        seekerPos = bind.pos();
        commandRpm = tag.contains("commandRpm") ? tag.getFloat("commandRpm") : 0f;
        lastRatio = tag.contains("lastRatio") ? tag.getFloat("lastRatio") : 0f;
        arriveHold = tag.contains("arriveHold") ? tag.getInt("arriveHold") : 0;
        attachCooldown = tag.contains("attachCooldown") ? tag.getInt("attachCooldown") : 0;
        // A missing key defaults to the negative end. If the key exists, the face counts as known
        // even when the known flag itself was not saved.
        inputOnNegative = !tag.contains("inputOnNegative") || tag.getBoolean("inputOnNegative");
        inputLocked = tag.getBoolean("inputLocked");
        inputFaceKnown = tag.getBoolean("inputFaceKnown") || tag.contains("inputOnNegative");
        inputLockRemain = tag.contains("inputLockRemain") ? tag.getInt("inputLockRemain") : 0;
        pendingNeutral = tag.contains("pendingNeutral") ? tag.getInt("pendingNeutral") : 0;
        pendingAfterNeutral = tag.contains("pendingAfterNeutral") ? tag.getFloat("pendingAfterNeutral") : 0f;
        visualInputRpm = tag.contains("visualInputRpm") ? tag.getFloat("visualInputRpm") : 0f;
        planState.read(tag);
        overStressed = false;
        // Only a server load of a bound box re-arms the kickstart, so client packets never trigger
        // network rebuilds.
        if (!clientPacket && isBound()) {
            kickstartRemain = KICKSTART_TICKS;
            forceAttach = true;
            attachCooldown = 0;
        }
    }
}
