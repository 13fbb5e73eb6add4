/*
 * Runs a server-side navigation state machine for a block that steers toward the next stop of a
 * train schedule item. Each serverTick keeps chunks loaded and checks INPUT faces for a halt
 * signal. It then resolves a station track from the schedule's next destination and scans a track
 * route to it, which gives a track distance, a drive sign and curve data. Scan noise is filtered
 * through a sign-vote lock, smoothed distance blending, per-tick coasting by actual movement, and
 * a latched record of the nearest curve. Arrival starts a dwell count that advances the schedule.
 * All state is saved and sent to clients for the goggle tooltip and HUD.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.TrainScheduleItem;
import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.compat.DriveByWireCompat;
import com.example.examplemod.rail.DriveSignUtil;
import com.example.examplemod.rail.RegisteredStationTracks;
import com.example.examplemod.rail.SableCompat;
import com.example.examplemod.rail.TrackRouteScanner;
import com.example.examplemod.rail.TrackSeekerChunkLoader;
import com.example.examplemod.rail.TrackSeekerPresence;
import com.example.examplemod.schedule.TrainSchedule;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TrackSeekerBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Tick interval between route scans while the target is 120 or more blocks away and not on a
     * bend; serverTick compares routeTickCounter with it. For example, at trackDistance 300 on
     * straight track, a scan runs every third tick.
     */
    private static final int ROUTE_REFRESH_FAR = 3;      // 较远时每3tick刷新
    private static final int ROUTE_REFRESH_NEAR = 1;     // 接近目标/弯道时每tick刷新
    /**
     * A trackDistance below this, or isOnBend(), switches serverTick to ROUTE_REFRESH_NEAR, so a
     * scan runs every tick.
     */
    private static final double ROUTE_NEAR_DIST = 120.0;   // 距目标此距离内进入高频刷新
    /** 丢包宽限tick数：扫描失败后保持上次结果，不立即清除（防桥梁扫描波动导致刹车） */
    private static final int ROUTE_GRACE_TICKS = 40;       // 2秒宽限期
    /** 换向候选连续确认次数（防弯道附近速度方向反复震荡） */
    private static final int SIGN_FLIP_CONFIRM = 5;

    /**
     * Never null and stored trimmed by setLineName; resolveTargetTrack overwrites it whenever the
     * schedule carries a non-blank line name, and otherwise uses it as the search line.
     */
    private String lineName = "";
    /**
     * Holds a single-count copy of the schedule item; when empty, resolveTargetTrack returns null
     * and serverTick clears navigation.
     */
    private ItemStack scheduleStack = ItemStack.EMPTY;
    /**
     * Filled for every side by the constructor and by loadAdditional; INPUT sides are polled for
     * the halt signal, and OUTPUT sides give power only once arrived.
     */
    private final EnumMap<SeekerSide, FaceIoMode> faceModes = new EnumMap<>(SeekerSide.class);

    /** 找车模式激活 */
    private boolean navigating;
    /**
     * Set at the top of serverTick from isAnyInputPowered; while true, the tick skips target
     * resolution, scanning and dwell entirely.
     */
    private boolean halted;
    /**
     * True from the tick arrival is detected until the dwell completes and clearNav runs.
     */
    private boolean arrived;
    /**
     * Station track being pursued; when the resolved track differs from it, serverTick resets the
     * drive-sign, distance and coasting state.
     */
    @Nullable
    private BlockPos activeTargetTrack;
    /**
     * Set to the block's facing or its opposite depending on trackDriveSign; null while arrived or
     * while the sign is still 0.
     */
    @Nullable
    private Direction towardFace;
    /**
     * Counts ticks spent at the station since dwellStarted was set; compared against the
     * schedule's dwell seconds times 20.
     */
    private int dwellTicks;
    private boolean dwellStarted;

    /** 到目标轨道的轨距（每tick更新） */
    private double trackDistance;
    /** 前方弯道距离（用于动态减速）；Infinity=近期无弯道 */
    private double nextCurveDistance = Double.POSITIVE_INFINITY;
    /** 前方弯道限速系数 (0,1]，1=直轨 */
    private float curveSpeedFactor = 1.0f;
    /** 朝目标行驶的方向符号（±1，0=未定） */
    private float trackDriveSign = 0.0f;
    /** trackDistance 是否由轨距扫描真实更新过 */
    private boolean trackRouteValid;
    /** 最近一次路径扫描起点车站轨（调试/显示） */
    @Nullable
    private BlockPos routeStartTrack;

    // ── 稳定性字段 ──
    /** 距上次路径扫描的 tick 计数 */
    private int routeTickCounter;
    /** 连续扫描丢包计数（判断是否清除轨距） */
    private int routeMissTicks;
    /** driveSign换向候选连续计数（防震荡） */
    private int signFlipVotes;
    /** 换向待确认候选值 */
    private float pendingDriveSign = 1.0f;
    /** driveSign是否已锁定（防止高频翻转） */
    private boolean driveSignLocked;
    /** 扫描命中的进站方向是否有效（approachRank 为 0/1/2） */
    private boolean approachDirectionValid;

    // ── HUD 显示缓存 ──
    /** 显示用的下一站名（来自 scheduleStack 解析） */
    private String displayNextStation = "";
    /** 上次是否真正找到下一站站点 */
    private boolean nextStationFound;

    /** 上一 tick 的世界坐标，用于按移动扣减轨距 */
    @Nullable
    private Vec3 lastCoastPos;

    // ── 弯道安全：扫描波动时绝不把轨距打断涨 ──
    private double lastScanRaw = -1.0;
    /** 弯道粘滞：弯内/刚出弯几 tick 内禁止 SNAP 轨距回长 */
    private int bendLatchTicks;
    /** 弯道黑洞：已见过的最近前方弯心距离（与 nextCurve 组合） */
    private double stickyCurveDistance = Double.POSITIVE_INFINITY;
    /**
     * Lowest speed factor paired with stickyCurveDistance; returns to 1 whenever the sticky
     * distance is cleared.
     */
    private float stickyCurveFactor = 1.0f;
    /** 连续直线 INFO 帧计数（粘滞弯道清除用，避免扫描漏报立刻解冻） */
    private int openStraightTicks;

    /**
     * Every side defaults to OUTPUT, so a new block exposes its arrival signal on all faces until
     * configured otherwise.
     */
    public TrackSeekerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRACK_SEEKER.get(), pos, state);
        for (SeekerSide side : SeekerSide.values()) {
            faceModes.put(side, FaceIoMode.OUTPUT);
        }
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        // A null name becomes empty; setChanged marks the block for saving and sync pushes the new
        // value to clients.
        this.lineName = lineName == null ? "" : lineName.trim();
        setChanged();
        sync();
    }

    public ItemStack getScheduleStack() {
        return scheduleStack;
    }

    public void setScheduleStack(ItemStack stack) {
        // Storing a one-count copy makes the caller's stack size irrelevant, and the line name
        // always follows the schedule item's own line; an empty stack clears both.
        if (stack == null || stack.isEmpty()) {
            scheduleStack = ItemStack.EMPTY;
            lineName = "";
        } else {
            scheduleStack = stack.copyWithCount(1);
            lineName = TrainScheduleItem.getSchedule(scheduleStack).lineName();
        }
        setChanged();
        sync();
    }

    public FaceIoMode getFaceMode(SeekerSide side) {
        // Falls back to NONE for a side missing from the map, although the constructor and
        // loadAdditional fill every side.
        return faceModes.getOrDefault(side, FaceIoMode.NONE);
    }

    public void setFaceMode(SeekerSide side, FaceIoMode mode) {
        // A null mode is stored as NONE; neighbours are notified only on the server so redstone
        // readers pick up the changed output faces.
        faceModes.put(side, mode == null ? FaceIoMode.NONE : mode);
        setChanged();
        sync();
        if (level != null && !level.isClientSide) {
            updateNeighbors(level, worldPosition, getBlockState());
        }
    }

    public void cycleFaceMode(SeekerSide side) {
        // Cycling order comes from FaceIoMode.next().
        setFaceMode(side, getFaceMode(side).next());
    }

    public Map<SeekerSide, FaceIoMode> getFaceModes() {
        // Returns an immutable copy, so callers cannot change the internal EnumMap.
        return Map.copyOf(faceModes);
    }

    public boolean isPowering() {
        // getActiveTargetTrack uses this to hide the target while halted or idle.
        return navigating && !halted;
    }

    public boolean isHalted() {
        return halted;
    }

    public boolean isArrived() {
        return arrived;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /** 导航目标轨道（边界信息与显示用）；不受 isPowering() 再触发门控 */
    @Nullable
    public BlockPos getNavigationTarget() {
        // Returns the raw target even while halted; compare getActiveTargetTrack, which is gated
        // by isPowering.
        return activeTargetTrack;
    }

    /** 内部原始目标（不受 isPowering() 门控） */
    @Nullable
    public BlockPos getActiveTargetTrackRaw() {
        return activeTargetTrack;
    }

    /** 去往目标需指向的主轴方向（若已确定） */
    @Nullable
    public Direction getTowardFace() {
        return towardFace;
    }

    public Direction getFacing() {
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    public double getTrackDistance() {
        return trackDistance;
    }

    /** 搜车缓存的行驶方向符号 */
    public float getTrackDriveSign() {
        return trackDriveSign;
    }

    public boolean hasTrackRoute() {
        return trackRouteValid;
    }

    public double getNextCurveDistance() {
        return nextCurveDistance;
    }

    public float getCurveSpeedFactor() {
        return curveSpeedFactor;
    }

    /** 是否处于弯中（同 isMidBendHold） */
    public boolean isOnBend() {
        return isMidBendHold();
    }

    /** 严格物理在弯判定（比 isOnBend 窄） */
    public boolean isPhysicallyOnBend() {
        // A straight factor rules out a bend at once. Otherwise the check is true with a curve
        // within 6, a sticky curve within 10, or an active latch with factor below 0.98 and a
        // curve within 16. For example, factor 0.8, next curve 14, no sticky curve and latch 20
        // gives true through the last clause.
        if (curveSpeedFactor >= 0.995f) return false;
        if (Double.isFinite(nextCurveDistance) && nextCurveDistance < 6.0) return true;
        if (Double.isFinite(stickyCurveDistance) && stickyCurveDistance < 10.0
                && stickyCurveFactor < 0.995f) return true;
        return bendLatchTicks > 0
                && curveSpeedFactor < 0.98f
                && ((Double.isFinite(nextCurveDistance) && nextCurveDistance < 16)
                || (Double.isFinite(stickyCurveDistance) && stickyCurveDistance < 16));
    }

    /**
     * 对外/滑跑用的弯道距离：优先 stickyCurveDistance，防扫描漏报后 next=∞ 误判为直线。
     */
    public double getCurveApproachDistance() {
        // Prefers the sticky distance when the live curve is within 12, or when the factor is
        // still limited and a sticky curve above 0.05 exists. For example, if a missed scan leaves
        // next at infinity while the factor is 0.6 and sticky is 7, this returns 7 instead of
        // infinity. Written as negated comparisons, so a NaN next distance does not pass the first
        // test.
        if ((Double.isFinite(nextCurveDistance) && !(nextCurveDistance > 12))
                || (!(curveSpeedFactor >= 0.995f)
                && Double.isFinite(stickyCurveDistance) && !(stickyCurveDistance <= 0.05))) {
            if (Double.isFinite(stickyCurveDistance) && stickyCurveDistance >= 0.0) {
                return stickyCurveDistance;
            }
            return nextCurveDistance;
        }
        return nextCurveDistance;
    }

    /** 对外/滑跑用的弯道限速系数：与 stickyCurveFactor 联动避免 next=∞、factor=0.1 撕裂 */
    public float getCurveApproachFactor() {
        // On a straight frame the live factor wins; otherwise a finite sticky curve supplies its
        // recorded factor. For example, live 0.9 with sticky 0.5 returns 0.5, so callers keep
        // braking for the tighter curve already seen.
        if (curveSpeedFactor >= 0.995f) return curveSpeedFactor;
        if (Double.isFinite(stickyCurveDistance) && stickyCurveFactor < 0.995f) {
            return stickyCurveFactor;
        }
        return curveSpeedFactor;
    }

    public boolean isApproachDirectionValid() {
        return approachDirectionValid;
    }

    /** 蓝图UI用：始终显示目标下一站名，不论 navigation 状态。 */
    public String getDisplayNextStation() {
        return displayNextStation;
    }

    /** 蓝图 UI：是否真的找到下一站站点（决定绿色/红色状态）。 */
    public boolean isNextStationFound() {
        return nextStationFound;
    }

    /** Create 放大镜文字化概览（展开详情用） */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // The block's own line name wins; the schedule's line name is the fallback, and a dash is
        // shown when both are blank.
        String line = !lineName.isBlank() ? lineName : getSchedule().lineName();
        if (line.isBlank()) {
            line = "—";
        }
        tooltip.add(Component.translatable("goggle.metrocard.track_seeker.line", line)
                .withStyle(ChatFormatting.GOLD));

        // 优先显示 displayNextStation（本地字段），为空时再读原始调度
        String next = displayNextStation;
        // The cached name can be empty on a client that has not received data yet, so the schedule
        // item is read directly.
        if (next == null || next.isBlank()) {
            next = getSchedule().nextDestinationName();
        }
        if (next == null || next.isBlank()) {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.no_next")
                    .withStyle(ChatFormatting.GRAY));
        } else if (nextStationFound || activeTargetTrack != null || trackRouteValid) {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.next", next)
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.next_missing", next)
                    .withStyle(ChatFormatting.RED));
        }

        // Only one status line appears, in priority order: halted, arrived, live track distance,
        // then waiting for a route.
        if (halted) {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.halted")
                    .withStyle(ChatFormatting.DARK_RED));
        } else if (arrived) {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.arrived")
                        .withStyle(ChatFormatting.GREEN));
        } else if (trackRouteValid) {
            tooltip.add(Component.literal(String.format("轨距 %.1f", trackDistance))
                    .withStyle(ChatFormatting.DARK_AQUA));
            double curve = getCurveApproachDistance();
            // The curve line appears only when a finite approach distance exists and its factor
            // actually limits speed.
            if (Double.isFinite(curve) && getCurveApproachFactor() < 0.995f) {
                tooltip.add(Component.literal(String.format("前方弯道 %.1f  弯限 %.0f%%",
                                curve, getCurveApproachFactor() * 100f))
                        .withStyle(ChatFormatting.GOLD));
            }
        } else if (nextStationFound) {
            tooltip.add(Component.translatable("goggle.metrocard.track_seeker.waiting_route")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Returning true makes the goggle overlay show these lines.
        return true;
    }

    /**
     * 稳定连续的 driveSign 应用：
     * 避免弯道附近扫描结果波动导致 driveSign 向量方向来回切换。
     *
     * 规则：
     * - 已锁定后，只有轨距明显变长且连续 3 次读到同一新候选才换向
     * - 解锁阶段：第一次READ直接信任
     */
    private void applyStableDriveSign(float rawSign, double rawDist) {
        // Non-forced path: a flip needs the vote rules below.
        applyStableDriveSign(rawSign, rawDist, false);
    }

    /**
     * force 时（换目标/未锁定）直接采用该符号并锁定，不走连续票。
     */
    private void applyStableDriveSign(float rawSign, double rawDist, boolean force) {
        // A zero sign carries no direction and is ignored; any other value is normalised to plus
        // or minus 1.
        if (rawSign == 0) return;
        final float sign = rawSign < 0 ? -1f : 1f;

        if (force) {
            trackDriveSign = sign;
            driveSignLocked = true;
            signFlipVotes = 0;
            pendingDriveSign = sign;
            return;
        }

        // The scan counts as near or closing within 80 blocks, or when it is no more than 0.75
        // longer than the current distance. For example, with trackDistance 50 and raw 50.5, an
        // opposite sign is rejected outright.
        boolean nearOrClosing = rawDist < 80 || (trackRouteValid && rawDist <= trackDistance + 0.75);
        // 执行中接近目标时只允许与当前同向，禁止瞬间换向
        if (driveSignLocked && trackDriveSign != 0 && sign != trackDriveSign && nearOrClosing) {
            return;
        }

        // The first reading after a reset or unlock is trusted as-is and locks the sign.
        if (!driveSignLocked || trackDriveSign == 0) {
            trackDriveSign = sign;
            driveSignLocked = true;
            signFlipVotes = 0;
            pendingDriveSign = sign;
            return;
        }

        // A reading that agrees with the locked sign clears any pending flip votes.
        if (sign == trackDriveSign) {
            signFlipVotes = 0;
            pendingDriveSign = sign;
            return;
        }

        // 只允许「轨距已明显变长」时的换向，且需连续 3 票确认
        boolean distanceClearlyWrongWay = rawDist > trackDistance + 4.0 && rawDist > 24.0;
        if (!distanceClearlyWrongWay) {
            signFlipVotes = 0;
            return;
        }
        // A new candidate restarts the count at 1; only three consecutive readings of the same
        // opposite sign, each passing the distance test, flip trackDriveSign.
        if (sign != pendingDriveSign) {
            pendingDriveSign = sign;
            signFlipVotes = 1;
        } else {
            signFlipVotes++;
            if (signFlipVotes >= 3) {
                trackDriveSign = sign;
                signFlipVotes = 0;
            }
        }
    }

    /**
     * 实时轨距跟踪：平滑插值，防弯道帧间扫描波动突变。
     * 无有效路线时直接采用扫描值；弯中保持不变。
     */
    // ── 弯道安全：动境下绝不把轨距突然打断大幅拉长（不论到了第几个弯）──
    private void applyLiveDistance(double raw) {
        // Without a valid route or with the distance already near zero, the clamped scan is taken
        // directly; lastScanRaw is -1 when the scan was not finite.
        if (!trackRouteValid || trackDistance <= 0.01 || !Double.isFinite(raw)) {
            lastScanRaw = Double.isFinite(raw) ? Math.max(0, raw) : -1;
            trackDistance = Math.max(0, raw);
            return;
        }
        raw = Math.max(0, raw);
        lastScanRaw = raw;
        // While holding mid-bend, the scan is only recorded; the distance still falls through
        // coastDistanceByMotion.
        if (isMidBendHold()) return;

        double delta = raw - trackDistance;
        // 单帧大幅骤降视为扫描误报，直接忽略
        if (delta < -Math.max(8.0, trackDistance * 0.1)) return;
        if (delta <= 0.35) {
            trackDistance = trackDistance * 0.1 + raw * 0.9;
            return;
        }
        // 小幅回弹重平滑，中幅以上扫描波动半吸收，防跳轨红利打断轨距
        if (delta < Math.max(8.0, trackDistance * 0.15)) {
            trackDistance = trackDistance * 0.45 + raw * 0.55;
        } else {
            trackDistance = trackDistance * 0.5 + raw * 0.5;
        }
    }

    /** 是否处于弯中估算阶段（冻结扫描轨距） */
    private boolean isMidBendHold() {
        // Fast exit on a straight frame with no sticky curve within 10 and no latch. Beyond that,
        // a live curve within 8, a sticky curve within 10, an active latch, or a held distance
        // more than 6 above the last scan keeps the hold while the factor is limited.
        if (curveSpeedFactor >= 0.995f && (!Double.isFinite(stickyCurveDistance) || stickyCurveDistance > 10)
                && bendLatchTicks <= 0) return false;
        if (Double.isFinite(nextCurveDistance) && nextCurveDistance < 8) return true;
        if (Double.isFinite(stickyCurveDistance) && stickyCurveDistance < 10
                && curveSpeedFactor < 0.995f) return true;
        if (bendLatchTicks > 0 && curveSpeedFactor < 0.995f) return true;
        if (lastScanRaw >= 0 && trackDistance > 8 && trackDistance > lastScanRaw + 6
                && curveSpeedFactor < 0.995f) return true;
        return false;
    }

    /**
     * 弯道粘滞：弯内/弯出免 SNAP。
     */
    private void refreshBendLatch(double nextCurve, float factor) {
        // A curve within 8, or within 12 with factor below 0.97, latches for 40 ticks; a limited
        // factor with a sticky curve within 10 latches for 30. Math.max never shortens a running
        // latch, and serverTick decrements it once per tick.
        if ((Double.isFinite(nextCurve) && nextCurve < 8)
                || (factor < 0.97f && Double.isFinite(nextCurve) && nextCurve < 12)) {
            bendLatchTicks = Math.max(bendLatchTicks, 40);
        }
        if (factor < 0.995f && Double.isFinite(stickyCurveDistance) && stickyCurveDistance < 10) {
            bendLatchTicks = Math.max(bendLatchTicks, 30);
        }
    }

    /** 补进站弯黑洞：记下已见最近弯心 */
    private void updateStickyCurve(double nextCurve, float factor) {
        // Straight frames and invalid distances leave the record untouched. A reading no more than
        // 4 beyond the recorded one replaces it; a farther one only merges by minimum. For
        // example, sticky 6 at 0.5 and new 9 at 0.7 replaces with 9 at 0.7; a new 20 keeps 6 and
        // the lower factor.
        if (!Double.isFinite(nextCurve) || nextCurve < 0) return;
        if (factor >= 0.995f) return;
        if (!Double.isFinite(stickyCurveDistance) || nextCurve <= stickyCurveDistance + 4) {
            stickyCurveDistance = nextCurve;
            stickyCurveFactor = factor;
        } else {
            stickyCurveDistance = Math.min(stickyCurveDistance, nextCurve);
            stickyCurveFactor = Math.min(stickyCurveFactor, factor);
        }
    }

    /** 植入点前进时消耗黑洞（按移动扣减轨距时调用） */
    private void coastStickyCurve(double along) {
        // Forward travel shrinks the remembered curve distance, floored at 0, so it keeps counting
        // down while scans miss the curve.
        if (along > 0 && Double.isFinite(stickyCurveDistance)) {
            stickyCurveDistance = Math.max(0, stickyCurveDistance - along);
        }
        clearStickyIfOpenStraight();
    }

    /** 连续 8 帧直线才解冻黑洞 */
    private void clearStickyIfOpenStraight() {
        // Counts straight frames up to 40; the eighth consecutive one clears the sticky curve and
        // the latch, and any curved frame resets the count. It is called from both coasting and
        // successful scans, so the count can rise twice in one tick.
        if (curveSpeedFactor >= 0.995f) {
            openStraightTicks = Math.min(40, openStraightTicks + 1);
            if (openStraightTicks >= 8) {
                stickyCurveDistance = Double.POSITIVE_INFINITY;
                stickyCurveFactor = 1f;
                bendLatchTicks = 0;
            }
        } else {
            openStraightTicks = 0;
        }
    }

    /**
     * 轨距在无扫描帧/弯中也必须按车移动扣减。
     * 非弯中朝目标轨投影；弯中直接按步长扣减。
     */
    private void coastDistanceByMotion() {
        // Coasting applies only with a valid, non-zero, not-arrived route; clearing lastCoastPos
        // makes the next valid tick start a fresh baseline instead of deducting a stale jump.
        if (!trackRouteValid || arrived || trackDistance <= 0) {
            lastCoastPos = null;
            return;
        }
        Vec3 now = SableCompat.worldVec(this);
        if (lastCoastPos != null) {
            double dx = now.x - lastCoastPos.x;
            double dz = now.z - lastCoastPos.z;
            double step = Math.sqrt(dx * dx + dz * dz);
            // A step of 4 or more blocks in one tick is not deducted, but its position is still
            // recorded, so the next tick measures from there.
            if (step > 0.0001 && step < 4.0) {
                double along = step;
                // Off-bend, only the component of motion toward the target counts. The expression
                // reduces to dot(step, toTarget) / |toTarget|. For example, moving 0.5 east with
                // the target due east gives 0.5, and with the target due north gives 0, so nothing
                // is deducted.
                if (!isMidBendHold()) {
                    BlockPos tgt = activeTargetTrack;
                    if (tgt != null) {
                        double tx = tgt.getX() + 0.5 - now.x;
                        double tz = tgt.getZ() + 0.5 - now.z;
                        double tLen = Math.sqrt(tx * tx + tz * tz);
                        // Very close to the target the direction vector is unreliable, so the raw
                        // step length is used.
                        if (tLen > 0.75) {
                            along = step * (dx * tx + dz * tz) / (step * tLen);
                        }
                    }
                }
                // Only forward progress reduces the distance; moving away never lengthens it here,
                // since lengthening is left to scans.
                if (along > 0) {
                    trackDistance = Math.max(0, trackDistance - along);
                    coastStickyCurve(along);
                }
            }
        }
        lastCoastPos = now;
    }

    @Nullable
    public BlockPos getRouteStartTrack() {
        return routeStartTrack;
    }

    /** 到站且未停止，并且该面为 OUTPUT 时才供电。 */
    public boolean isPoweringToward(Direction absoluteFace) {
        // Gives power only while arrived and not halted, and only on faces set to OUTPUT; relative
        // sides are mapped to world directions through the block's facing.
        if (!arrived || halted) return false;
        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        for (SeekerSide side : SeekerSide.values()) {
            if (getFaceMode(side) == FaceIoMode.OUTPUT && side.toAbsolute(facing) == absoluteFace) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public BlockPos getActiveTargetTrack() {
        // Null while halted or not navigating, unlike getActiveTargetTrackRaw.
        return isPowering() ? activeTargetTrack : null;
    }

    public TrainSchedule getSchedule() {
        // Without a schedule item, a new empty TrainSchedule is returned, so callers get a usable
        // object; changes to it are kept only through writeSchedule.
        if (scheduleStack.isEmpty() || !(scheduleStack.getItem() instanceof TrainScheduleItem)) {
            return new TrainSchedule();
        }
        return TrainScheduleItem.getSchedule(scheduleStack);
    }

    private void writeSchedule(TrainSchedule schedule) {
        // Does nothing without a schedule item; otherwise the updated schedule is written back
        // into the held stack.
        if (scheduleStack.isEmpty() || !(scheduleStack.getItem() instanceof TrainScheduleItem)) {
            return;
        }
        TrainScheduleItem.setSchedule(scheduleStack, schedule);
        setChanged();
    }

    private void sync() {
        // Only the server sends block updates; flag 3 both updates neighbours and sends the change
        // to clients, who receive getUpdatePacket.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Tick order matters: chunk loading, halt check, target resolution, arrival detection,
     * coasting, optional route scan, then the navigation-state update and dwell. Coasting before
     * the scan means the smoothing in applyLiveDistance compares against the already-reduced
     * distance.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TrackSeekerBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Runs even while halted or idle, so chunk tickets keep being maintained.
        TrackSeekerChunkLoader.tick(be);
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);

        boolean wantHalt = be.isAnyInputPowered(serverLevel, pos, facing);
        if (wantHalt != be.halted) {
            be.halted = wantHalt;
            be.setChanged();
            be.updateNeighbors(serverLevel, pos, state);
        }
        if (be.halted) {
            // While halted, navigating is left set, so neighbours are refreshed every halted tick;
            // isPoweringToward reports false and the pushed source value is 0 meanwhile.
            if (be.navigating) {
                be.updateNeighbors(serverLevel, pos, state);
            }
            TrackSeekerPresence.clear(be);
            return;
        }

        // No schedule, no destination or no candidate track clears navigation; clearNav returns
        // early if everything is already clear, but setChanged and sync still run this tick.
        SeekResult seek = be.resolveTargetTrack(serverLevel);
        if (seek == null) {
            be.clearNav(serverLevel, pos, state, true);
            be.setChanged();
            be.sync();
            return;
        }

        // 动点：随植入块所在 Sable 子世界的位置取样
        SableCompat.TrackSample tSample = SableCompat.trackSample(be);
        BlockPos selfTrackUnder = tSample.blockPos();
        Level trackLevel = tSample.level() != null
                ? TrackRouteScanner.resolveTrackLevel(tSample.level(), selfTrackUnder)
                : TrackRouteScanner.resolveTrackLevel(serverLevel, selfTrackUnder);

        // 判定是否到站 — 精确到站判定
        boolean arrived = RegisteredStationTracks.isTrackBelow(selfTrackUnder, seek.track(), 5);

        // 降级判定：用脚下轨道检测是否到达目标
        BlockPos trackUnder = TrackRouteScanner.findTrackBelow(trackLevel, selfTrackUnder);
        // Fallback arrival test, used only when the tracked distance is already 2 or less: the
        // track found under the block within 1.75 of the target counts as arrived.
        if (!arrived && be.trackRouteValid && be.trackDistance <= 2.0 && trackUnder != null) {
            if (trackUnder.closerThan(seek.track(), 1.75)) {
                arrived = true;
            }
        }

        // Counts ticks since the last scan; reset to 0 whenever a scan runs.
        be.routeTickCounter++;
        boolean targetChanged = !Objects.equals(seek.track(), be.activeTargetTrack);

        // 目标切换时重置稳定性状态
        if (targetChanged) {
            be.driveSignLocked = false;
            be.trackDriveSign = 0;
            be.signFlipVotes = 0;
            be.pendingDriveSign = 0;
            be.trackRouteValid = false;
            be.trackDistance = 0;
            be.lastCoastPos = null;
            be.lastScanRaw = -1;
        }
        // Coasting is skipped at the station, where the distance is pinned to 0 below.
        if (!arrived) {
            be.coastDistanceByMotion();
        }
        // The latch counts down once per tick regardless of whether a scan runs.
        if (be.bendLatchTicks > 0) {
            be.bendLatchTicks--;
        }
        // 黑洞清除不在此处：连续直线帧由 clearStickyIfOpenStraight 负责（防单次漏扫解冻）

        int refreshEvery = be.trackDistance < ROUTE_NEAR_DIST || be.isOnBend()
                ? ROUTE_REFRESH_NEAR : ROUTE_REFRESH_FAR;
        // A scan is due on arrival, with no valid route, on a target change, or when the counter
        // reaches the current interval.
        boolean needRoute = arrived || !be.trackRouteValid || be.routeTickCounter >= refreshEvery || targetChanged;

        // 记录当前状态用于比对变化
        final double prevDist = be.trackDistance;
        final float prevSign = be.trackDriveSign;

        if (needRoute) {
            be.routeTickCounter = 0;
            // Arrival replaces the scan: the distance and every curve record are zeroed or reset,
            // and the route is marked valid so wantNav stays true during the dwell.
            if (arrived) {
                be.trackDistance = 0;
                be.nextCurveDistance = Double.POSITIVE_INFINITY;
                be.curveSpeedFactor = 1f;
                be.stickyCurveDistance = Double.POSITIVE_INFINITY;
                be.stickyCurveFactor = 1f;
                be.bendLatchTicks = 0;
                be.openStraightTicks = 0;
                be.trackRouteValid = true;
                be.routeStartTrack = trackUnder;
                be.routeMissTicks = 0;
                be.lastCoastPos = null;
            } else {
                TrackRouteScanner.Result route = TrackRouteScanner.scanFromSeeker(be, facing, seek.track());
                // A found route with a zero drive sign is treated as a failed scan.
                if (route.found() && route.driveSign() != 0) {
                    // ── 成功：更新距离（平滑插值，不突变）
                    be.trackRouteValid = true;
                    // 只接受 approachRank 0/2/1 的命中
                    be.approachDirectionValid = route.approachRank() == 0 || route.approachRank() == 2 || route.approachRank() == 1;
                    be.routeStartTrack = route.startTrack();
                    be.routeMissTicks = 0;

                    // driveSign稳定化
                    double rawDist = Math.max(0, route.trackDistance());
                    float resolved = route.driveSign() < 0 ? -1f : 1f;
                    // 换目标/首拿：直接信任本次扫描符号
                    boolean forceSign = targetChanged || !be.driveSignLocked;
                    // 执行中：反号且扫描路径明显更短 → 强制换向
                    if (!forceSign && be.trackDriveSign != 0
                            && resolved != be.trackDriveSign
                            && rawDist + 12 < be.trackDistance) {
                        forceSign = true;
                    }
                    be.applyStableDriveSign(resolved, rawDist, forceSign);

                    // Curve bookkeeping runs before applyLiveDistance so its mid-bend check sees
                    // this frame's curve data.
                    be.nextCurveDistance = route.nextCurveDistance();
                    be.curveSpeedFactor = route.curveSpeedFactor();
                    // 弯道优先：只要这是弯道帧就立刻更新粘滞距离
                    be.updateStickyCurve(be.nextCurveDistance, be.curveSpeedFactor);
                    be.clearStickyIfOpenStraight();
                    be.refreshBendLatch(be.nextCurveDistance, be.curveSpeedFactor);

                    // 核心：平滑插值轨距，不跳变
                    be.applyLiveDistance(rawDist);
                } else {
                    // ── 失败（丢包）：弯中绝不擦拭任何弯道状态
                    be.routeMissTicks++;
                    // Misses are counted per attempted scan; the route and sign survive until the
                    // 41st consecutive miss, which is just over two seconds at the one-tick
                    // cadence.
                    be.approachDirectionValid = false;
                    if (be.routeMissTicks > ROUTE_GRACE_TICKS) {
                        be.trackRouteValid = false;
                        be.trackDriveSign = 0;
                        be.driveSignLocked = false;
                        be.trackDistance = 0;
                        be.lastCoastPos = null;
                    }
                }
            }
        }

        // Navigation stays on through arrival and through the scan grace period.
        boolean wantNav = arrived || be.trackRouteValid;
        // arrived 时 towardFace 置 null
        Direction wantToward = arrived ? null
                : (be.trackDriveSign != 0 ? (be.trackDriveSign < 0 ? facing.getOpposite() : facing) : null);

        // clearNav also clears the presence entry and notifies neighbours.
        if (!wantNav) {
            be.clearNav(serverLevel, pos, state, true);
        } else {
            // 状态是否变化
            boolean distanceDirty = Math.abs(prevDist - be.trackDistance) > 0.05
                    || prevSign != be.trackDriveSign;
            // Neighbour updates are reserved for changes that affect redstone output or direction.
            boolean changed = wantNav != be.navigating
                    || arrived != be.arrived
                    || targetChanged
                    || wantToward != be.towardFace;

            if (changed) {
                be.navigating = true;
                be.arrived = arrived;
                be.activeTargetTrack = seek.track();
                be.towardFace = wantToward;
                // Leaving the station clears the dwell counters; entering it leaves them for the
                // dwell block below.
                if (!arrived) {
                    be.dwellStarted = false;
                    be.dwellTicks = 0;
                }
                be.setChanged();
                be.sync();
                be.updateNeighbors(serverLevel, pos, state);
            } else if (!be.navigating) {
                // 软失败恢复
                be.navigating = true;
                be.setChanged();
                be.sync();
                be.updateNeighbors(serverLevel, pos, state);
            } else if (distanceDirty) {
                // 轨距微变：只做存储与同步，不通知 neighbors
                be.setChanged();
                be.sync();
            }

            // Published every active navigating tick; cleared when halted, cleared or removed.
            TrackSeekerPresence.publish(be);

            if (arrived) {
                // The dwell restarts on first arrival or when the arrived-at track differs from
                // the stored target.
                if (!be.dwellStarted || !Objects.equals(seek.track(), be.activeTargetTrack)) {
                    be.dwellStarted = true;
                    be.dwellTicks = 0;
                    be.activeTargetTrack = seek.track();
                }
                be.dwellTicks++;
                // Converts seconds to ticks at 20 per second, with at least 1 tick. For example, 3
                // seconds needs 60 ticks, and 0 seconds finishes on the first arrived tick.
                int needTicks = Math.max(1, seek.dwellSeconds() * 20);
                if (be.dwellTicks >= needTicks) {
                    TrainSchedule schedule = be.getSchedule();
                    // Progress advances only when stops exist; clearing navigation then lets the
                    // next tick resolve the following destination.
                    if (!schedule.stops().isEmpty()) {
                        schedule.advanceProgress();
                        be.writeSchedule(schedule);
                    }
                    be.clearNav(serverLevel, pos, state, true);
                    be.sync();
                }
            }
        }
    }

    /**
     * 强加载周围区块以支持跨区段距离追踪。
     */
    private UUID chunkLoaderId = java.util.UUID.randomUUID();
    /**
     * Chunk keys currently forced under chunkLoaderId, kept so only the difference is changed when
     * the center moves.
     */
    private final LongOpenHashSet forcedChunks = new LongOpenHashSet();
    /**
     * Level the current tickets belong to; a different level causes the old tickets to be released
     * first.
     */
    @Nullable
    private ServerLevel chunkLoadLevel;
    /**
     * Center of the last applied set; an unchanged center with a non-empty set skips all work.
     */
    @Nullable
    private ChunkPos lastChunkLoadCenter;

    /** 增量维持强加载中心周围 radius=2 的区块，减少搜车瞬时丟包。 */
    public void applyChunkLoading(ServerLevel level, ChunkPos center) {
        // Tickets held in another level are released before switching, and the cached center is
        // dropped so the new level is filled in full.
        if (chunkLoadLevel != null && chunkLoadLevel != level) {
            TrackSeekerChunkLoader.releaseAll(chunkLoadLevel, chunkLoaderId, forcedChunks);
            lastChunkLoadCenter = null;
        }
        chunkLoadLevel = level;
        if (Objects.equals(center, lastChunkLoadCenter) && !forcedChunks.isEmpty()) return;
        // Builds the wanted keys around the center with radius 2, hands both the old and the
        // wanted sets to forceDiff, then records the wanted set as the forced set.
        LongSet want = TrackSeekerChunkLoader.crossChunkKeys(center, 2);
        TrackSeekerChunkLoader.forceDiff(level, chunkLoaderId, forcedChunks, want);
        forcedChunks.clear();
        forcedChunks.addAll(want);
        lastChunkLoadCenter = center;
    }

    /** 彻底释放强加载票据 */
    public void releaseChunkLoading() {
        // With no level recorded there is nothing to release, so only the local set is emptied.
        if (chunkLoadLevel != null) {
            TrackSeekerChunkLoader.releaseAll(chunkLoadLevel, chunkLoaderId, forcedChunks);
        } else {
            forcedChunks.clear();
        }
        chunkLoadLevel = null;
        lastChunkLoadCenter = null;
    }

    /**
     * Removing the block releases tickets and withdraws its presence before the base removal runs.
     */
    @Override
    public void setRemoved() {
        releaseChunkLoading();
        TrackSeekerPresence.clear(this);
        super.setRemoved();
    }

    /**
     * Chunk unload releases the tickets but leaves presence and navigation state untouched.
     */
    @Override
    public void onChunkUnloaded() {
        releaseChunkLoading();
        super.onChunkUnloaded();
    }

    /**
     * Returns early when already clear, so idle ticks cause no save marks or neighbour updates.
     * Otherwise all navigation, distance, curve and sign state resets; halted, the schedule, face
     * modes, the line name and the HUD caches are kept.
     */
    private void clearNav(ServerLevel level, BlockPos pos, BlockState state, boolean update) {
        if (!navigating && !arrived && !dwellStarted && activeTargetTrack == null && towardFace == null
                && !trackRouteValid) {
            return;
        }
        navigating = false;
        arrived = false;
        dwellStarted = false;
        dwellTicks = 0;
        activeTargetTrack = null;
        towardFace = null;
        trackDistance = 0;
        lastCoastPos = null;
        lastScanRaw = -1;
        bendLatchTicks = 0;
        stickyCurveDistance = Double.POSITIVE_INFINITY;
        stickyCurveFactor = 1f;
        openStraightTicks = 0;
        nextCurveDistance = Double.POSITIVE_INFINITY;
        curveSpeedFactor = 1f;
        trackDriveSign = 0;
        trackRouteValid = false;
        approachDirectionValid = false;
        routeStartTrack = null;
        routeTickCounter = 0;
        routeMissTicks = 0;
        signFlipVotes = 0;
        pendingDriveSign = 0;
        driveSignLocked = false;
        TrackSeekerPresence.clear(this);
        setChanged();
        if (update) {
            updateNeighbors(level, pos, state);
        }
    }

    /**
     * Only INPUT faces are checked; each one asks DriveByWireCompat about the neighbour on that
     * side, and the first signal found halts the block.
     */
    private boolean isAnyInputPowered(ServerLevel level, BlockPos pos, Direction facing) {
        for (SeekerSide side : SeekerSide.values()) {
            if (getFaceMode(side) != FaceIoMode.INPUT) {
                continue;
            }
            Direction dir = side.toAbsolute(facing);
            BlockPos neighbor = pos.relative(dir);
            if (DriveByWireCompat.hasSignal(level, neighbor, dir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the next destination to a station track and refreshes the HUD caches even when
     * resolution fails, so clients can show a missing station in red.
     */
    @Nullable
    private SeekResult resolveTargetTrack(ServerLevel level) {
        if (scheduleStack.isEmpty()) {
            displayNextStation = "";
            nextStationFound = false;
            return null;
        }
        TrainSchedule schedule = getSchedule();
        String destination = schedule.nextDestinationName();
        // The schedule's line name wins over the block's own; a non-blank result is written back
        // into lineName.
        String searchLine = !schedule.lineName().isBlank() ? schedule.lineName() : lineName;
        // destination 可能为 null，始终更新显示缓存
        displayNextStation = destination == null ? "" : destination;
        if (!searchLine.isBlank()) {
            lineName = searchLine;
        }
        if (destination == null || destination.isBlank()) {
            nextStationFound = false;
            return null;
        }
        SableCompat.TrackSample sBox = SableCompat.trackSample(this);
        BlockPos near = sBox.blockPos();
        MetroCloudData cloud = MetroCloudData.get(level);
        // Candidates from loaded worlds come first, then the per-station cloud lookup; packed
        // positions deduplicate while keeping this order, which matters because the first
        // candidate is the fallback in pickBestStationTrack.
        LinkedHashSet<Long> seen = new LinkedHashSet<>();
        ArrayList<BlockPos> candidates = new ArrayList<>();
        if (level.getServer() != null) {
            for (BlockPos t : MetroCloudData.collectBoundTracksInLoadedWorlds(
                    level.getServer(), searchLine, destination, near)) {
                if (seen.add(t.asLong())) {
                    candidates.add(t);
                }
            }
        }
        for (BlockPos t : cloud.collectBoundTracksForRailStation(level, searchLine, destination, near)) {
            if (seen.add(t.asLong())) {
                candidates.add(t);
            }
        }
        BlockPos track = pickBestStationTrack(level, candidates);
        if (track == null) {
            nextStationFound = false;
            return null;
        }
        // 成功解析到站：更新 HUD 缓存
        nextStationFound = true;
        // Dwell seconds come from the schedule's next stop, together with the chosen track.
        return new SeekResult(track, schedule.nextDwellSeconds());
    }

    /**
     * Scans at most the first 8 candidates and returns the lowest score; a null candidate ends the
     * loop early.
     */
    @Nullable
    private BlockPos pickBestStationTrack(ServerLevel level, List<BlockPos> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        Direction facing = getFacing();
        Vec3 foot = SableCompat.worldVec(this);
        BlockPos best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        int checked = 0;
        for (BlockPos cand : candidates) {
            if (cand == null || ++checked > 8) {
                break;
            }
            TrackRouteScanner.Result route = TrackRouteScanner.scanFromSeeker(this, facing, cand);
            if (!route.found()) {
                continue;
            }
            // 几何方向、扫描符号、进站方向与轨距混合评分，取最低分
            double d = Math.max(0, route.trackDistance());
            // Scoring: a target behind (geo < 0) reached by a forward scan costs 3*d + 256, plus
            // 512 if its rank is 0. Ahead, rank 1 adds 64 and rank 2 adds 16; a sideways geo adds
            // 32 or 8. For example, an ahead rank-1 candidate at 50 scores 114 and loses to a
            // rank-0 one at 90.
            float geo = DriveSignUtil.geometricSign(facing, foot, cand);
            double score = d;
            if (geo < 0) {
                if (route.driveSign() > 0) score += d * 2.0 + 256;      // 应后退却前进，大幅降权
                if (route.approachRank() == 0 && route.driveSign() > 0) score += 512;
            } else if (geo > 0) {
                if (route.approachRank() == 1) score = d + 64;
                else if (route.approachRank() == 2) score = d + 16;
            } else {
                if (route.approachRank() == 1) score = d + 32;
                else if (route.approachRank() == 2) score = d + 8;
            }
            if (score < bestScore) {
                bestScore = score;
                best = cand;
            }
        }
        // If no scan found a route, the first candidate is still returned, so serverTick keeps a
        // target and relies on the scan grace period.
        return best != null ? best : candidates.get(0);
    }

    /**
     * Notifies this position and the neighbours of each adjacent position, then pushes the source
     * value: the arrival value while arrived and not halted, otherwise 0.
     */
    private void updateNeighbors(Level level, BlockPos pos, BlockState state) {
        level.updateNeighborsAt(pos, state.getBlock());
        for (Direction dir : Direction.values()) {
            level.updateNeighborsAt(pos.relative(dir), state.getBlock());
        }
        if (arrived && !halted) {
            DriveByWireCompat.pushWorldSource(level, pos);
        } else {
            DriveByWireCompat.pushWorldSource(level, pos, 0);
        }
    }

    /**
     * Curve latches, sticky curve, coasting position and vote counters are not saved, so they
     * start from their defaults after loading. getUpdateTag reuses this, so clients get the same
     * fields.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("chunkLoaderId", chunkLoaderId);
        tag.putString("lineName", lineName);
        tag.putBoolean("navigating", navigating);
        tag.putBoolean("halted", halted);
        tag.putBoolean("arrived", arrived);
        tag.putInt("dwellTicks", dwellTicks);
        tag.putBoolean("dwellStarted", dwellStarted);
        if (activeTargetTrack != null) {
            tag.putLong("activeTargetTrack", activeTargetTrack.asLong());
        }
        if (towardFace != null) {
            tag.putString("towardFace", towardFace.getSerializedName());
        }
        tag.putDouble("trackDistance", trackDistance);
        tag.putDouble("nextCurveDistance", nextCurveDistance);
        tag.putFloat("curveSpeedFactor", curveSpeedFactor);
        tag.putFloat("trackDriveSign", trackDriveSign);
        tag.putBoolean("trackRouteValid", trackRouteValid);
        tag.putBoolean("approachDirectionValid", approachDirectionValid);
        // HUD 显示缓存：客户端无需扫描即可显示下一站名和找车状态
        tag.putString("displayNextStation", displayNextStation == null ? "" : displayNextStation);
        tag.putBoolean("nextStationFound", nextStationFound);
        if (routeStartTrack != null) {
            tag.putLong("routeStartTrack", routeStartTrack.asLong());
        }
        CompoundTag faces = new CompoundTag();
        for (SeekerSide side : SeekerSide.values()) {
            faces.putString(side.getSerializedName(), getFaceMode(side).getSerializedName());
        }
        tag.put("faceModes", faces);
        if (!scheduleStack.isEmpty()) {
            tag.put("scheduleItem", scheduleStack.save(registries));
        }
    }

    /**
     * Missing keys fall back to defaults: infinity for the curve distance, 1 for the factor, 0 for
     * the sign. navigating is read from a "powering" key when "navigating" is absent.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("chunkLoaderId")) {
            chunkLoaderId = tag.getUUID("chunkLoaderId");
        }
        lineName = tag.getString("lineName");
        navigating = tag.contains("navigating") ? tag.getBoolean("navigating") : tag.getBoolean("powering");
        halted = tag.getBoolean("halted");
        arrived = tag.getBoolean("arrived");
        dwellTicks = tag.getInt("dwellTicks");
        dwellStarted = tag.getBoolean("dwellStarted");
        activeTargetTrack = tag.contains("activeTargetTrack") ? BlockPos.of(tag.getLong("activeTargetTrack")) : null;
        towardFace = tag.contains("towardFace") ? Direction.byName(tag.getString("towardFace")) : null;
        trackDistance = tag.contains("trackDistance") ? tag.getDouble("trackDistance") : 0;
        nextCurveDistance = tag.contains("nextCurveDistance") ? tag.getDouble("nextCurveDistance") : Double.POSITIVE_INFINITY;
        curveSpeedFactor = tag.contains("curveSpeedFactor") ? tag.getFloat("curveSpeedFactor") : 1f;
        trackDriveSign = tag.contains("trackDriveSign") ? tag.getFloat("trackDriveSign") : 0;
        trackRouteValid = tag.getBoolean("trackRouteValid");
        approachDirectionValid = tag.getBoolean("approachDirectionValid");
        displayNextStation = tag.contains("displayNextStation") ? tag.getString("displayNextStation") : "";
        nextStationFound = tag.getBoolean("nextStationFound");
        routeStartTrack = tag.contains("routeStartTrack") ? BlockPos.of(tag.getLong("routeStartTrack")) : null;
        // Face modes reset to OUTPUT first, so sides missing from the saved compound keep the
        // default.
        for (SeekerSide side : SeekerSide.values()) {
            faceModes.put(side, FaceIoMode.OUTPUT); // 新方块默认输出
        }
        if (tag.contains("faceModes", Tag.TAG_COMPOUND)) {
            CompoundTag faces = tag.getCompound("faceModes");
            for (SeekerSide side : SeekerSide.values()) {
                if (faces.contains(side.getSerializedName())) {
                    faceModes.put(side, FaceIoMode.byName(faces.getString(side.getSerializedName())));
                }
            }
        }
        // An unparsable schedule item loads as empty rather than failing.
        scheduleStack = tag.contains("scheduleItem")
                ? ItemStack.parse(registries, tag.get("scheduleItem")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }

    /**
     * sync's sendBlockUpdated leads to this packet, which carries getUpdateTag's data.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Clients receive the full saved state, including the HUD caches, without scanning tracks
     * themselves.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /**
     * Result of resolveTargetTrack: the chosen station track and the dwell time in seconds for
     * that stop.
     */
    private record SeekResult(BlockPos track, int dwellSeconds) {
    }
}
