/*
 * Plans the gearbox output for a train driven toward a station along a tracked route. Each tick it
 * turns an input shaft RPM into a signed output RPM, a throttle ratio [0..1] and a driving phase.
 * plan reads route distance, drive sign, bend and curve hints from a TrackSeekerBlockEntity and
 * feeds motion samples into a caller-owned State. It derives a speed target from kinematic helpers
 * (planning stopping distance, a square-root brake curve, a trapezoid cruise speed). It then
 * converts that target to a ratio through an adaptive K, the observed travel per sample divided by
 * output RPM. plan expects the same State across ticks, since it holds the smoothed speeds,
 * learned signs, K and leg start; a change of station re-seeds it through beginLeg. Near the stop,
 * ReverseStopLogic decides whether to hold neutral or drive the shaft against travel, and the
 * remaining helpers find the bound seeker block entity and store that binding in NBT.
 */
package com.example.examplemod;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.rail.DriveSignUtil;
import com.example.examplemod.rail.SableCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class AutoGearboxLogic {
    /**
     * Distance at or below which stationRatioEnvelope and decelCurveSpeed both return 0;
     * crawlSpeed also returns 0 within 1 m beyond it.
     */
    public static final double STOP_DISTANCE = 2.5;
    /** Default station-creep range used by the single-argument station envelope. */
    public static final double CREEP_DISTANCE = 36.0;
    /** When crawl speed starts if the caller did not pass a live approach distance. */
    public static final double APPROACH_START = 180.0;
    public static final double APPROACH_START_MAX = 480.0;
    public static final double CRUISE_BLEND_DISTANCE = 48.0;

    /**
     * Multiplier from input shaft RPM to the output RPM cap in plan; 32 input RPM gives a cap of
     * 96 before maxOutRpm is applied.
     */
    public static final double SPEED_SCALE = 3.0;
    /**
     * Hard-brake deceleration used only by stoppingDistance, which sizes the reverse-overrun arm;
     * it is about 3.6 times PLAN_DECEL, so it yields much shorter distances.
     */
    public static final double MAX_DECEL = 0.048;
    /**
     * Acceleration paired with PLAN_DECEL in optimalCruiseSpeed to split a leg into speed-up and
     * slow-down distances.
     */
    public static final double MAX_ACCEL = 0.024;
    /**
     * Conservative deceleration behind every planning distance: stoppingDistancePlan, the cruise
     * trapezoid and the vStop and vSafe speed caps.
     */
    public static final double PLAN_DECEL = 0.013499999999999998;
    /**
     * Divides the distance term in decelCurveSpeed, flattening the brake curve, and multiplies the
     * hard-brake stopping distance when arming reverse overrun.
     */
    public static final double INERTIA_MARGIN = 2.6;
    /** Prior before live samples; live samples may lift K up to 0.08. */
    public static final double DEFAULT_K = 0.016;

    /**
     * Gain of the square-root brake curve: speed = sqrt(gain × metres beyond STOP_DISTANCE /
     * INERTIA_MARGIN).
     */
    private static final double DECEL_CURVE_GAIN = 0.0084;
    /**
     * Minimum weight a new K sample gets in adaptK; larger relative errors raise the weight up to
     * 0.45.
     */
    private static final double K_BLEND = 0.08;
    /**
     * Lower K bound as a fraction of DEFAULT_K, giving the 0.008 floor used wherever K is clamped;
     * the matching upper bound 0.08 is written as a literal.
     */
    private static final double K_MIN_FACTOR = 0.5;
    private static final double K_MAX_FACTOR = 3.0;

    private static final float RATIO_SLEW_UP = 0.12F;
    private static final float RATIO_SLEW_DOWN = 0.6F;
    private static final float RATIO_SLEW_DOWN_HARD = 0.92F;
    private static final float RATIO_SLEW_CRUISE = 0.12F;
    private static final float RATIO_DEADBAND = 0.025F;
    private static final double CRUISE_HOLD_SLACK = 16.0;
    /**
     * Brake step at or above which plan reports Phase.DECEL regardless of speed; decelFromDistance
     * caps its step at 0.14 beyond 24 m and 0.22 beyond 12 m, so this is only reachable within 12
     * m.
     */
    private static final float DECEL_HARD = 0.34F;

    /** Station-approach throttle gate [0..1] by distance, using the default approach and creep ranges. */
    public static float stationRatioEnvelope(double dist) {
        return stationRatioEnvelope(dist, APPROACH_START, CREEP_DISTANCE);
    }

    /**
     * Piecewise throttle ceiling toward a station: 0 at or inside STOP_DISTANCE, a linear band
     * from 0.1 to 0.32 up to the creep distance, a band from 0.28 to 1.0 shaped by t^1.5 up to the
     * approach distance, and 1 beyond it. Creep is kept at least 4 m past the stop and approach at
     * least 8 m past creep. Example with the defaults (creep 36, approach 180): dist 108 gives t =
     * 0.5, t^1.5 ≈ 0.354, result ≈ 0.535; dist 19.25 gives 0.1 + 0.22 × 0.5 = 0.21.
     */
    public static float stationRatioEnvelope(double dist, double approachStart, double creepDistance) {
        double stop = STOP_DISTANCE;
        double creep = Math.max(stop + 4.0, creepDistance);
        double approach = Math.max(creep + 8.0, approachStart);
        // Written as a negation so a NaN distance also returns 0 instead of falling through the
        // later comparisons.
        if (!(dist > stop)) {
            return 0.0F;
        }
        if (dist >= approach) {
            return 1.0F;
        }
        if (dist >= creep) {
            double span = Math.max(0.001, approach - creep);
            double t = (dist - creep) / span;
            t = Mth.clamp(t, 0.0, 1.0);
            t *= Math.sqrt(t);
            return (float) (0.28 + 0.72 * t);
        }
        double span = Math.max(0.001, creep - stop);
        double t = Mth.clamp((dist - stop) / span, 0.0, 1.0);
        return (float) (0.1 + 0.22 * t);
    }

    /** How far before the station braking should begin (scales with live speed). */
    public static double liveApproachStart(double motion, float rpmCap, float ratio) {
        // Takes the larger of live motion and the nominal speed for DEFAULT_K at the cap and ratio
        // (ratio floored at 0.35), then adds creep plus 40 m to 3.2 planning stopping distances.
        // Example: cap 128 and ratio 1 give vNom 2.048 and a planning stop of about 155 m, so need
        // ≈ 497 + 76 ≈ 573, inside the [200, 640] clamp.
        double vNom = DEFAULT_K * Math.max(rpmCap, 1F) * Math.max(ratio, 0.35F);
        double vHint = Math.max(motion, vNom);
        double need = stoppingDistancePlan(vHint) * 3.2 + CREEP_DISTANCE + 40.0;
        return Mth.clamp(Math.max(200.0, need), 200.0, 640.0);
    }

    /** Distance-speed curve only (no distance cap on HUD). */
    public static double safeSpeedForDistance(double dist) {
        return decelCurveSpeed(dist);
    }

    /**
     * Pre-curve throttle gate: caps gas near apex when a curve starts inside the brake window.
     * Higher {@code vPeakHint} (cruise/opening speed) extends how far before the curve we trim.
     */
    public static float curveRatioEnvelope(double dist, double curveDist, float curveFactor, double vPeakHint,
            double motion) {
        // No trim when no finite curve distance is given, when it is negative, or when the curve
        // lies more than 8 m beyond the station distance.
        if (!Double.isFinite(curveDist) || curveDist < 0.0 || curveDist > dist + 8.0) {
            return 1.0F;
        }
        if (curveFactor >= 0.995F) {
            return 1.0F;
        }
        // The factor is clamped to [0.5, 1], so the cap at the curve lands between 0.68 and 0.84
        // and the outer clamp on curveTarget does not bind; a factor of 0.75 gives 0.76.
        float raw = Mth.clamp(curveFactor, 0.5F, 1.0F);
        float curveTarget = Mth.clamp(0.52F + 0.32F * raw, 0.52F, 0.85F);
        double vHint = Math.max(Math.max(motion, vPeakHint), 0.05);
        // The trim window grows with speed: three planning stopping distances plus 40 m, kept
        // within 48–320 m. At vHint 0.3 the stop is about 3.3 m, giving a 50 m window.
        double brakeWindow = Mth.clamp(stoppingDistancePlan(vHint) * 3.0 + 40.0, 48.0, 320.0);
        if (curveDist >= brakeWindow) {
            return 1.0F;
        }
        if (curveDist <= 3.0) {
            return curveTarget;
        }
        // Linear ramp from curveTarget at the curve up to 1 at the window edge; with target 0.76
        // and the curve 25 m into a 50 m window, the cap is 0.88.
        double t = Mth.clamp(curveDist / brakeWindow, 0.0, 1.0);
        return (float) (curveTarget + (1.0 - curveTarget) * t);
    }

    /**
     * Passes the peak hint as live motion too, so the brake window is sized from the hint alone.
     */
    public static float curveRatioEnvelope(double dist, double curveDist, float curveFactor, double vPeakHint) {
        return curveRatioEnvelope(dist, curveDist, curveFactor, vPeakHint, vPeakHint);
    }

    private AutoGearboxLogic() {
    }

    /**
     * Per-drive mutable memory carried between plan calls: leg identity and start distance,
     * learned drive, input and closing signs, current ratio and phase, speeds smoothed by sample,
     * and the adaptive K pair. plan mutates it in place, write and read persist most of it, and
     * reset or beginLeg re-seed it.
     */
    public static final class State {
        @Nullable public BlockPos target;
        /** Drive sign for this leg (+1 / -1, 0 while unknown), seeded from route or station geometry. */
        public float driveSign = 1F;
        public boolean driveSignLatched;
        /**
         * Opening samples counted while an output sign is driven; plan flips closeRpmSign once the
         * count reaches a distance-dependent threshold, resets it on a closing sample or on a
         * bend, and decays it by one on samples that neither open nor close.
         */
        public int signCorrectVotes;
        /** Last non-zero input sign for re-acquire seeding (not closed-loop). */
        public float inputPolarity;
        public boolean polarityFlipped = true;
        /** Sign of shaft RPM (+1/-1) when rail route is proven closing toward target; else 0. */
        public float closeRpmSign;
        /** Last signed shaft command written (for re-acquire when route is still unverified). */
        public float lastOutSign;
        /** Move/reverse-hold command toward {@link #driveSign} ratio [0..1]. */
        public float ratio;
        public Phase phase = Phase.STOP;

        /**
         * optimalV and optimalRpm hold the last plan's vMax and output RPM ceiling; coast reuses
         * optimalRpm to keep the shaft turning.
         */
        public double optimalV;
        public float optimalRpm;

        /**
         * K is horizontal travel per sample divided by output RPM (rpmCap × ratio); adaptK blends
         * new readings in, and plan clamps it to [0.008, 0.08] and decays it toward 0.032 while
         * nearly stopped.
         */
        public double k = DEFAULT_K;
        /** High-water live K this leg — bend/approach caps use this so orbit HUD does not change the plan. */
        public double kPeak = DEFAULT_K;
        /**
         * closingSpeed and openingSpeed are smoothed per-sample decreases and increases of path
         * distance, euclClosing and euclOpening do the same for straight-line distance, and
         * worldSpeed is the smoothed horizontal step length.
         */
        public double closingSpeed;
        public double openingSpeed;
        public double euclClosing;
        public double euclOpening;
        public double worldSpeed;
        public double approachDist;
        /** Throttle ceiling from station-approach taper only (0..1). */
        public float stationCap = 1F;
        /** Path distance when this leg started. */
        public double legStartDist;
        /** Drive vMax from the latest plan tick. */
        public double legVMax;
        /** Horizontal distance covered this leg; K is only trusted after some travel. */
        public double traveled;
        /** Last good path distance to the station. */
        public double lastGoodDist;
        /** Pre-curve throttle trim active (curve before station or bend seen this leg). */
        public boolean curveGuardedLeg;
        public final ReverseStopLogic.Memory reverse = new ReverseStopLogic.Memory();
        /** Last reverse-overrun decision for clutch/dashboard. */
        @Nullable public ReverseStopLogic.Decision lastReverse;

        /**
         * Previous sample baseline; a null position or negative distance makes the next sample
         * record a baseline only, which is how clearMotionSoft keeps a stale delta from being read
         * as speed.
         */
        @Nullable private net.minecraft.world.phys.Vec3 lastPos;
        private double lastDist = -1.0;
        private double lastEucl = -1.0;

        /**
         * Starts a new leg. A nonzero route sign wins; otherwise resolveDriveSign guesses from
         * geometry. Learned polarity, closing sign and last output sign are cleared, K starts at
         * twice the default, and the phase becomes ACCEL. plan calls this whenever the navigation
         * target differs from target.
         */
        public void beginLeg(net.minecraft.core.BlockPos station, TrackSeekerBlockEntity seeker,
                net.minecraft.world.phys.Vec3 train, double dist) {
            target = station.immutable();
            if (seeker.hasTrackRoute() && seeker.getTrackDriveSign() != 0F) {
                driveSign = seeker.getTrackDriveSign() < 0F ? -1F : 1F;
                driveSignLatched = true;
            } else {
                float guess = resolveDriveSign(seeker, train, station);
                driveSign = guess != 0F ? (guess < 0F ? -1F : 1F) : 0F;
                driveSignLatched = driveSign != 0F;
            }
            signCorrectVotes = 0;
            inputPolarity = 0F;
            closeRpmSign = 0F;
            lastOutSign = 0F;
            ratio = 0F;
            // A doubled starting K of 0.032 makes ratioForSpeed choose half the ratio a default-K
            // plan would pick for the same speed until motion proves otherwise.
            k = 2.0 * DEFAULT_K;
            kPeak = k;
            curveGuardedLeg = false;
            phase = Phase.ACCEL;
            legStartDist = dist;
            legVMax = 0.0;
            lastGoodDist = dist;
            traveled = 0.0;
            reverse.reset();
            // Drops the motion baseline so the first sample of the leg records positions instead
            // of a jump from the previous leg.
            clearMotionSoft();
        }

        public void sample(net.minecraft.world.phys.Vec3 pos, double dist) {
            sample(pos, dist, -1.0);
        }

        /** Sample with optional straight-line station distance. */
        public void sample(net.minecraft.world.phys.Vec3 pos, double dist, double eucl) {
            if (lastPos != null && lastDist >= 0.0) {
                double dDist = lastDist - dist;
                // Path-distance changes of 24 or more are skipped, leaving the smoothed speeds as
                // they were, so a re-resolved distance is not read as motion.
                if (Math.abs(dDist) < 24.0) {
                    closingSpeed = closingSpeed * 0.45 + Math.max(0.0, dDist) * 0.55;
                    openingSpeed = openingSpeed * 0.45 + Math.max(0.0, -dDist) * 0.55;
                }
                double step;
                // Horizontal steps of 4 or more are ignored for both worldSpeed and traveled, so a
                // large position jump feeds neither K nor the trust threshold.
                if ((step = Math.sqrt((pos.x - lastPos.x) * (pos.x - lastPos.x)
                        + (pos.z - lastPos.z) * (pos.z - lastPos.z))) < 4.0) {
                    worldSpeed = worldSpeed * 0.45 + step * 0.55;
                    traveled += step;
                }
            }
            // Straight-line speeds update only when this call and an earlier one both supplied a
            // distance; the two-argument overload passes -1 and leaves them untouched.
            if (eucl >= 0.0 && lastEucl >= 0.0) {
                double dEucl = lastEucl - eucl;
                if (Math.abs(dEucl) < 16.0) {
                    euclClosing = euclClosing * 0.4 + Math.max(0.0, dEucl) * 0.6;
                    euclOpening = euclOpening * 0.4 + Math.max(0.0, -dEucl) * 0.6;
                }
            }
            lastPos = pos;
            lastDist = dist;
            // A missing straight-line distance keeps the older baseline, so the next supplied
            // value is compared against it.
            if (eucl >= 0.0) {
                lastEucl = eucl;
            }
        }

        /**
         * Clears the sample baseline, smoothed speeds, approach distance and station cap but keeps
         * signs, ratio, phase and K, unlike reset.
         */
        public void clearMotionSoft() {
            lastPos = null;
            lastDist = -1.0;
            lastEucl = -1.0;
            closingSpeed = 0.0;
            openingSpeed = 0.0;
            euclClosing = 0.0;
            euclOpening = 0.0;
            worldSpeed = 0.0;
            approachDist = 0.0;
            stationCap = 1F;
        }

        /** Full reset — new leg from a clean slate (geometry, motion, K). */
        public void reset() {
            target = null;
            driveSign = 1F;
            driveSignLatched = false;
            signCorrectVotes = 0;
            inputPolarity = 0F;
            polarityFlipped = true;
            closeRpmSign = 0F;
            lastOutSign = 0F;
            ratio = 0F;
            phase = Phase.STOP;
            optimalV = 0.0;
            optimalRpm = 0F;
            k = DEFAULT_K;
            kPeak = DEFAULT_K;
            curveGuardedLeg = false;
            legStartDist = 0.0;
            legVMax = 0.0;
            lastGoodDist = 0.0;
            traveled = 0.0;
            approachDist = 0.0;
            stationCap = 1F;
            reverse.reset();
            lastReverse = null;
            clearMotionSoft();
        }

        /**
         * Persists signs, ratio, K, leg bookkeeping, phase, target and reverse memory; kPeak,
         * signCorrectVotes, lastOutSign, curveGuardedLeg and the sample baseline are not written,
         * so read leaves them at whatever the instance already holds.
         */
        public void write(net.minecraft.nbt.CompoundTag tag) {
            tag.putFloat("driveSign", driveSign);
            tag.putBoolean("driveSignLatched", driveSignLatched);
            tag.putFloat("inputPolarity", inputPolarity);
            tag.putBoolean("polarityFlipped", polarityFlipped);
            tag.putFloat("closeRpmSign", closeRpmSign);
            tag.putFloat("ratio", ratio);
            tag.putDouble("k", k);
            tag.putFloat("optimalRpm", optimalRpm);
            tag.putDouble("optimalV", optimalV);
            tag.putDouble("legStartDist", legStartDist);
            tag.putDouble("legVMax", legVMax);
            tag.putDouble("traveled", traveled);
            tag.putDouble("approachDist", approachDist);
            tag.putFloat("stationCap", stationCap);
            tag.putDouble("lastGoodDist", lastGoodDist);
            if (phase != null) {
                tag.putString("phase", phase.name());
            }
            if (target != null) {
                tag.putLong("target", target.asLong());
            }
            reverse.write(tag);
        }

        public void read(net.minecraft.nbt.CompoundTag tag) {
            // Missing keys fall back to the reset defaults, and a stored zero drive sign becomes
            // +1, so a loaded state never starts with an unknown sign.
            driveSign = tag.contains("driveSign") ? tag.getFloat("driveSign") : 1F;
            if (driveSign == 0F) {
                driveSign = 1F;
            }
            driveSignLatched = tag.getBoolean("driveSignLatched");
            inputPolarity = tag.contains("inputPolarity") ? tag.getFloat("inputPolarity") : 0F;
            // An absent key reads as true, matching the reset default.
            polarityFlipped = !tag.contains("polarityFlipped") || tag.getBoolean("polarityFlipped");
            closeRpmSign = tag.contains("closeRpmSign") ? tag.getFloat("closeRpmSign") : 0F;
            ratio = tag.contains("ratio") ? tag.getFloat("ratio") : 0F;
            k = tag.contains("k") ? tag.getDouble("k") : DEFAULT_K;
            optimalRpm = tag.contains("optimalRpm") ? tag.getFloat("optimalRpm") : 0F;
            optimalV = tag.contains("optimalV") ? tag.getDouble("optimalV") : 0.0;
            legStartDist = tag.contains("legStartDist") ? tag.getDouble("legStartDist") : 0.0;
            legVMax = tag.contains("legVMax") ? tag.getDouble("legVMax") : 0.0;
            traveled = tag.contains("traveled") ? tag.getDouble("traveled") : 0.0;
            approachDist = tag.contains("approachDist") ? tag.getDouble("approachDist") : 0.0;
            stationCap = tag.contains("stationCap") ? tag.getFloat("stationCap") : 1F;
            lastGoodDist = tag.contains("lastGoodDist") ? tag.getDouble("lastGoodDist") : 0.0;
            // An unrecognised phase name falls back to STOP; a missing key leaves the current
            // phase.
            if (tag.contains("phase")) {
                try {
                    phase = Phase.valueOf(tag.getString("phase"));
                } catch (IllegalArgumentException e) {
                    phase = Phase.STOP;
                }
            }
            // A missing target key leaves target unchanged instead of clearing it.
            if (tag.contains("target")) {
                target = BlockPos.of(tag.getLong("target"));
            }
            reverse.read(tag);
        }
    }

    /**
     * Driving phase reported in each Plan; plan picks it in priority order REVERSE_NEUTRAL,
     * REVERSE_BRAKE, CREEP, ACCEL for bend power, DECEL, ACCEL, CRUISE, while plan sets STOP only
     * through Plan.stop.
     */
    public enum Phase {
        STOP,
        ACCEL,
        CRUISE,
        DECEL,
        CREEP,
        REVERSE_NEUTRAL,
        REVERSE_BRAKE
    }

    /**
     * @param signedOutputRpm nominal shaft RPM (ratio × cap × travel sign). For reverse-hold this is already flipped.
     * @param reverseBraking  moving away from station — output uses the reverse decision's ratio.
     * @param forceNeutral    hold neutral until the flip crossing before re-engaging.
     * @param signFlipGap     treat as neutral this tick (polarity unknown / flip settle).
     */
    public record Plan(float signedOutputRpm, float ratio, boolean reverseBraking, boolean forceNeutral,
            boolean signFlipGap, double distance,
            double closingSpeed, double openingSpeed, double vAllow, double severity, Phase phase,
            float optimalCruiseRpm, ReverseStopLogic.Decision reverse) {
        /**
         * Zeroes ratio and output, resets reverse memory and records an idle decision; with the
         * distance 0 passed on arrival, stationCap becomes 0.
         */
        static Plan stop(State state, String reason, double distance) {
            state.phase = Phase.STOP;
            state.ratio = 0F;
            state.approachDist = Math.max(0.0, distance);
            state.stationCap = stationRatioEnvelope(state.approachDist);
            ReverseStopLogic.Decision idle = ReverseStopLogic.Decision.idle(reason);
            state.lastReverse = idle;
            state.reverse.reset();
            return new Plan(0F, 0F, false, false, false, distance, 0.0, 0.0, 0.0, 0.0,
                    Phase.STOP, 0F, idle);
        }

        /**
         * Keeps the current ratio and phase (STOP or null reported as CRUISE). Away from the
         * station it keeps turning the shaft in the last output direction, so losing input or
         * route does not drop the drive straight to neutral.
         */
        static Plan coast(State state, String reason, double distance) {
            ReverseStopLogic.Decision idle = ReverseStopLogic.Decision.idle(reason);
            state.lastReverse = idle;
            // A zero distance, as passed by the no-seeker and no-station exits, falls back to the
            // last good path distance.
            double d = distance > 0.0 ? distance : state.lastGoodDist;
            if (d > 0.0) {
                state.approachDist = d;
                state.stationCap = stationRatioEnvelope(d);
            }
            Phase keep = state.phase == null || state.phase == Phase.STOP ? Phase.CRUISE : state.phase;
            float out = 0F;
            // Output is 0 within 8 m, before any output sign has been recorded, or when the ratio
            // is 0.05 or less.
            if (d <= 8.0 || state.lastOutSign == 0F || state.ratio <= 0.05F) {
                return new Plan(out, state.ratio, false, false, false, d, state.closingSpeed, state.openingSpeed,
                        0.0, 0.0, keep, state.optimalRpm, idle);
            }
            // At least 32 RPM times the ratio floored at 0.35; optimalRpm 64 and ratio 0.5 give 32
            // RPM in the last output direction.
            float rpm = Math.max(32F, Math.max(state.optimalRpm, 1F)) * Math.max(state.ratio, 0.35F);
            out = state.lastOutSign * rpm;
            return new Plan(out, state.ratio, false, false, false, d, state.closingSpeed, state.openingSpeed,
                    0.0, 0.0, keep, state.optimalRpm, idle);
        }
    }

    /**
     * Distance in the x–z plane only; height differences are ignored.
     */
    public static double horizontalDistance(net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Folds one K reading into state.k: motion over output RPM. It is skipped when nearly
     * stationary, at low ratio or cap, or below 1 output RPM, and rejected outside [0.008, 0.08].
     * The blend weight rises with relative error. Example: k 0.032 and a reading of 0.024 give
     * error 0.25, weight 0.1675 and a new k ≈ 0.0307.
     */
    private static void adaptK(State state, float rpmCap) {
        double motion = Math.max(state.closingSpeed, state.worldSpeed);
        if (motion < 0.0001 || state.ratio < 0.08F || rpmCap < 0.5F) {
            return;
        }
        double rpmOut = rpmCap * state.ratio;
        if (rpmOut < 1.0) {
            return;
        }
        double sample = motion / rpmOut;
        double lo = DEFAULT_K * K_MIN_FACTOR;
        double hi = 0.08;
        if (sample < lo || sample > hi || !Double.isFinite(sample)) {
            return;
        }
        double err = Math.abs(sample - state.k) / Math.max(state.k, 0.0001);
        double blend = Mth.clamp(K_BLEND + err * 0.35, K_BLEND, 0.45);
        state.k = state.k * (1.0 - blend) + sample * blend;
    }

    /**
     * Grid / live K — only for drive speed while moving. Never below {@link State#k} so far-point
     * planning does not collapse when HUD drops to zero on the orbit.
     */
    private static double effectiveK(State state, float rpmCap, double motion) {
        // Returns the larger of the clamped stored K and the clamped live reading, so live motion
        // can raise this tick's K but never lower it below state.k.
        double k = Mth.clamp(state.k, DEFAULT_K * K_MIN_FACTOR, 0.08);
        if (motion <= 0.0001 || state.ratio <= 0.05F || rpmCap < 0.5F) {
            return k;
        }
        double sample = motion / Math.max(1.0, rpmCap * state.ratio);
        if (!Double.isFinite(sample)) {
            return k;
        }
        return Math.max(k, Mth.clamp(sample, DEFAULT_K * K_MIN_FACTOR, 0.08));
    }

    /** Ratio that matches target speed at current gear cap. */
    private static float speedMatchedRatio(double kEff, float rpmCap, float targetRatio) {
        // Works out to DEFAULT_K × target / kEff clamped to [0.35, target]; with kEff 0.032 and
        // target 0.8 the matched ratio is 0.4.
        double vWant = DEFAULT_K * Math.max(rpmCap, 1F) * Mth.clamp(targetRatio, 0.05F, 1F);
        float matched = (float) (vWant / Math.max(1e-6, kEff * Math.max(rpmCap, 1F)));
        return Mth.clamp(matched, 0.35F, targetRatio);
    }

    /** Plan friction from the fastest proven K this leg — survives bend low-motion spikes. */
    private static double peakK(State state, float rpmCap, double motion) {
        // kPeak ratchets up immediately, decays 0.3% per call toward the live value while moving,
        // and drifts 2% per call toward DEFAULT_K when nearly stopped; the result is never below
        // the live K.
        double live = effectiveK(state, rpmCap, motion);
        if (live > state.kPeak) {
            state.kPeak = live;
        } else if (motion > 0.01) {
            state.kPeak = state.kPeak * 0.997 + live * 0.003;
        } else {
            /* Bend scrub: no new info — keep most of the peak. */
            state.kPeak = state.kPeak * 0.98 + DEFAULT_K * 0.02;
        }
        return Math.max(live, state.kPeak);
    }

    /**
     * Moves ratio toward target by at most one step. Differences under 0.008 snap to the target, a
     * non-positive up step freezes increases, and the down step is floored at 0.04. Example: 0.5
     * toward 0.2 with downStep 0.02 lands at 0.46.
     */
    private static void slewRatio(State state, float target, float upStep, float downStep) {
        float cur = state.ratio;
        if (Math.abs(target - cur) < 0.008F) {
            state.ratio = target;
            return;
        }
        if (target > cur) {
            if (upStep <= 0F) {
                return;
            }
            state.ratio = Math.min(target, cur + upStep);
        } else {
            state.ratio = Math.max(target, cur - Math.max(0.04F, downStep));
        }
    }

    /** Metres by which the full-speed brake curve crosses {@code vCruise} (+ creep headroom). */
    public static double brakeDistanceForSpeed(double vCruise, double creepDistance) {
        // 3.2 planning stopping distances plus the creep distance (at least 16) plus 16 m, clamped
        // between creep + 8 and 720. Example: v 1.0 and creep 18 give about 118.5 + 18 + 16 ≈
        // 152.5 m.
        double v = Math.max(vCruise, 1e-4);
        double need = stoppingDistancePlan(v) * 3.2 + Math.max(creepDistance, 16.0) + 16.0;
        return Mth.clamp(need, creepDistance + 8.0, 720.0);
    }

    /**
     * Distance-based speed ceiling: low speed on final approach, fast through open straight.
     * Never caps open straights at a constant bulk — only the trapezoid against the endpoint.
     */
    private static double maxSpeedForDistance(double dist, float rpmCap, double creepDistance) {
        // Takes the smallest of the hardware speed at DEFAULT_K, the trapezoid cruise speed for
        // this distance and a stop-room limit, then lifts it to crawl speed beyond 6.5 m. Example:
        // cap 128, dist 200, creep 18 give 2.048, ≈1.85 and ≈0.80 with crawl ≈0.80, so vMax ≈
        // 0.80.
        double vHw = DEFAULT_K * Math.max(rpmCap, 1F);
        double d = Math.max(dist, 1.0);
        double vTri = optimalCruiseSpeed(d, vHw);
        /* Keep room to brake before the stop point — never cruise hard at the endpoint. */
        double room = Math.max(1.0, d - creepDistance * 0.5);
        // The room term is divided by 8 inside the root, giving about 35% of the plain sqrt(2ad)
        // speed over the room left after half the creep distance.
        double vStop = Math.sqrt(room * 2.0 * PLAN_DECEL / 8.0);
        double vMax = Math.min(vHw, Math.min(vTri, vStop));
        /* Short legs: allow low creep (but never zero — must keep moving until station). */
        if (d > 6.5) {
            vMax = Math.max(vMax, crawlSpeed(d, rpmCap));
        }
        return Math.max(0.0, vMax);
    }

    /** Minimum crawl speed for short approaches so we never stall in neutral before station. */
    private static double crawlSpeed(double dist, float rpmCap) {
        // Speed floor per distance band: the brake curve or 6%, 12%, 22%, 30% or 35% of hardware
        // speed for bands up to 8, 16, 32, 64 m and beyond, whichever is higher. Example: cap 128
        // at 12 m gives max(0.175, 0.246) = 0.246.
        double vHw = DEFAULT_K * Math.max(rpmCap, 1F);
        if (dist <= STOP_DISTANCE + 1.0) {
            return 0.0;
        }
        /* Near station: must have real authority to creep in — tank early or we stall at 8m */
        if (dist <= 8.0) {
            return Math.max(decelCurveSpeed(dist), vHw * 0.06);
        }
        if (dist <= 16.0) {
            return Math.max(decelCurveSpeed(dist), vHw * 0.12);
        }
        if (dist <= 32.0) {
            return Math.max(decelCurveSpeed(dist), vHw * 0.22);
        }
        if (dist <= 64.0) {
            return Math.max(decelCurveSpeed(dist), vHw * 0.3);
        }
        return Math.max(decelCurveSpeed(dist), vHw * 0.35);
    }

    /**
     * One live speed from path + K. Straights are not capped by a planned scalar — only by
     * {@code min(brake-to-station, curve gate)} at the current distance.
     */
    private static double speedFromDistance(double stationDist, double curveDist, float curveFactor,
            float rpmCap, double motion, double creepDistance, double vMax, double legStartDist) {
        double vHw = DEFAULT_K * Math.max(rpmCap, 1F);
        vMax = Math.max(0.0, vMax);

        /* Live brake: endpoint gate. */
        double approachStart = Math.min(brakeDistanceForSpeed(Math.max(vMax, motion), creepDistance),
                Math.max(legStartDist * 0.85, creepDistance + 4.0));
        // Braking begins at the speed-based brake distance but never farther out than 85% of the
        // leg's start distance (or creep + 4 if larger). A 100 m leg with a 152 m brake distance
        // brakes from 85 m, keeping the first 15 m at vMax.
        float stationCap = stationRatioEnvelope(stationDist, approachStart, creepDistance);

        double vWant;
        if (stationDist >= approachStart) {
            /* Far from station: full cruise. */
            vWant = vMax;
        } else {
            // Inside the approach zone the target is the envelope fraction of vMax, or the brake
            // curve if higher, never above vMax.
            vWant = Math.min(vMax, Math.max(decelCurveSpeed(stationDist), vMax * stationCap));
        }

        /* Cap speed when the current motion cannot stop within the remaining distance. */
        double stopNeed = stoppingDistancePlan(motion) * 2.8 + creepDistance * 0.35;
        // When 2.8 planning stops at current motion plus 35% of creep exceed the remaining path
        // beyond 8 m, the target is capped at a safe speed. Example: at 40 m, sqrt(36 × 0.027 /
        // 2.4) ≈ 0.64, or crawl speed if higher.
        if (stationDist > 0.0 && stopNeed > stationDist && stationDist > 8.0) {
            double vSafe = Math.sqrt(Math.max(1.0, stationDist - 4.0) * 2.0 * PLAN_DECEL / 2.4);
            vWant = Math.min(vWant, Math.max(vSafe, crawlSpeed(stationDist, rpmCap)));
        }

        if (Double.isFinite(curveDist) && curveDist >= 0.0 && curveFactor < 0.995F) {
            float curveCap = curveRatioEnvelope(stationDist, curveDist, curveFactor, vMax, motion);
            // The curve envelope scales vMax, floored at 35% of vMax and at crawl speed.
            vWant = Math.min(vWant, Math.max(vMax * Mth.clamp(curveCap, 0.35F, 1F), crawlSpeed(stationDist, rpmCap)));
        }

        if (stationDist <= creepDistance) {
            vWant = Math.min(vWant, Math.max(crawlSpeed(stationDist, rpmCap), decelCurveSpeed(stationDist)));
        }

        /* Never request creep speed below the short-range authority floor. */
        if (stationDist > 6.5) {
            vWant = Math.max(vWant, crawlSpeed(stationDist, rpmCap));
        }

        // The final bound is vMax or crawl speed, whichever is higher, so the crawl floor can
        // exceed vMax on short legs.
        return Math.max(0.0, Math.min(vWant, Math.max(vMax, crawlSpeed(stationDist, rpmCap))));
    }

    /** Gearbox input RPM cap for a speed limit — higher caps on straights / long runs. */
    private static float rpmCeilingForSpeed(double vMax, float rpmCap) {
        // Inverts DEFAULT_K: vMax 0.8 maps to 50 RPM, clamped to [1, rpmCap].
        float rpm = (float) (vMax / Math.max(DEFAULT_K, 1e-6));
        return Mth.clamp(rpm, 1F, Math.max(1F, rpmCap));
    }

    private static float ratioForSpeed(double vWant, double kEff, float rpmCap, boolean dig, boolean stalled) {
        // Ratio that would produce vWant at kEff and the cap, floored at 0.82 when digging, 0.45
        // when stalled and 0.18 otherwise. Example: vWant 0.8, kEff 0.032, cap 50 give 0.5.
        float matched = (float) (vWant / Math.max(1e-6, kEff * Math.max(rpmCap, 1F)));
        float floor = dig ? 0.82F : (stalled ? 0.45F : 0.18F);
        return Mth.clamp(matched, floor, 1F);
    }

    /** Throttle ramp scales with clear track — big accel out of slow, small near obstacles. */
    private static float accelFromDistance(double dist, double approachStart, double creepDistance,
            double motion, double vWant, boolean dig) {
        // No up step inside creep (0.015 when digging) and none once motion reaches 92% of target.
        // With under 8 m of room before the brake point it is 0.006 only below half the target
        // speed. Otherwise it rises from 0.005 to 0.014 over 200 m of room, e.g. 100 m gives
        // 0.0095, and digging floors it at 0.028.
        if (dist <= creepDistance) {
            return dig ? 0.015F : 0F;
        }
        if (motion >= vWant * 0.92 && !dig) {
            return 0F;
        }
        /* Room before headline brake — gate on this, not on full station-approach distance. */
        double accelRoom = dist - approachStart;
        /* Little room left before braking: only a small nudge when well under speed. */
        if (accelRoom < 8.0 && !dig) {
            return motion < vWant * 0.5 ? 0.006F : 0F;
        }
        double far = Mth.clamp(Math.max(0.0, accelRoom) / 200.0, 0.0, 1.0);
        float step = (float) (0.005 + 0.009 * far);
        if (dig) {
            step = Math.max(step, 0.028F);
        }
        return step;
    }

    /** Brake ramp climbs hard as distance collapses vs live speed / speed overshoot. */
    private static float decelFromDistance(double dist, double approachStart, double creepDistance,
            double motion, double vWant, double stopNeed) {
        // Down step built from depth into the approach zone, overspeed against vWant and
        // stop-distance pressure, then floored inside creep (0.22) or inside half the approach
        // (0.16). The caps beyond 24 m (0.14) and 12 m (0.22) run after the floors and win.
        // Example: dist 30, approach 60, motion 0.6, vWant 0.5, stopNeed 15 give 0.425 raw, capped
        // to 0.14.
        double close = 1.0 - Mth.clamp(dist / Math.max(approachStart, 1.0), 0.0, 1.5);
        close = Mth.clamp(close, 0.0, 1.0);
        double over = Math.max(0.0, motion / Math.max(vWant, 1e-4) - 1.0);
        double pressure = Mth.clamp(stopNeed / Math.max(dist, 1.0), 0.0, 2.0);
        float step = (float) (0.10 + 0.35 * close + 0.25 * Math.min(over, 1.2) + 0.20 * Math.min(pressure, 1.5));
        if (dist <= creepDistance) {
            step = Math.max(step, 0.22F);
        } else if (dist < approachStart * 0.5) {
            step = Math.max(step, 0.16F);
        }
        if (dist > 24.0) {
            step = Math.min(step, 0.14F);
        } else if (dist > 12.0) {
            step = Math.min(step, 0.22F);
        }
        return Mth.clamp(step, 0.08F, 0.40F);
    }

    /**
     * v²/2a at the hard-brake rate; v 0.5 gives about 2.6 m, against about 9.3 m from
     * stoppingDistancePlan.
     */
    public static double stoppingDistance(double v) {
        double decel = MAX_DECEL;
        return v <= 1e-8 ? 0.0 : (v * v) / (2.0 * Math.max(1e-6, decel));
    }

    public static double stoppingDistancePlan(double v) {
        double decel = PLAN_DECEL;
        return v <= 1e-8 ? 0.0 : (v * v) / (2.0 * Math.max(1e-6, decel));
    }

    /**
     * Live brake curve: decelerates continuously from current closing speed to crawl near contact.
     * Reaches zero at STOP_DISTANCE.
     */
    public static double decelCurveSpeed(double distance) {
        // Square-root curve that reaches zero at STOP_DISTANCE; 28.5 m gives sqrt(0.0084 × 26 /
        // 2.6) ≈ 0.29.
        double margin = INERTIA_MARGIN;
        double d = Math.max(0.0, distance - STOP_DISTANCE) / Math.max(0.5, margin);
        return Math.sqrt(DECEL_CURVE_GAIN * d);
    }

    public static double optimalCruiseSpeed(double legDist, double vHardware) {
        double d = Math.max(0.0, legDist - STOP_DISTANCE);
        if (d <= 1e-4 || vHardware <= 1e-8) {
            return 0.0;
        }
        double accel = MAX_ACCEL;
        double decel = PLAN_DECEL;
        double dAcc = (vHardware * vHardware) / (2.0 * Math.max(1e-6, accel));
        double dDec = (vHardware * vHardware) / (2.0 * Math.max(1e-6, decel));
        // When the usable distance fits full acceleration plus planning deceleration to vHardware,
        // that speed is returned; otherwise the triangle peak sqrt(2·d·a·b/(a+b)). Example:
        // vHardware 2.048 needs about 87 + 155 m, so a 200 m leg (197.5 usable) peaks at ≈ 1.85.
        return d >= dAcc + dDec
                ? vHardware
                : Math.min(vHardware, Math.sqrt(2.0 * d * accel * decel / Math.max(1e-6, accel + decel)));
    }

    /** Travel sign from the proven closing RPM sign, else the leg drive sign times input polarity. */
    private static float resolveTravelSign(State state) {
        // A proven closing sign takes precedence; without learned polarity the drive sign alone
        // decides, and a zero drive sign or product resolves to +1.
        if (state.closeRpmSign != 0F) {
            return state.closeRpmSign < 0F ? -1F : 1F;
        }
        if (state.inputPolarity == 0F) {
            return state.driveSign < 0F ? -1F : 1F;
        }
        float travelSign = state.driveSign * state.inputPolarity;
        return travelSign < 0F ? -1F : 1F;
    }

    /**
     * Static drive polarity for the whole leg.
     * Prefer the track route's sign, then the seeker's toward face, then the station offset.
     */
    public static float resolveDriveSign(TrackSeekerBlockEntity seeker,
            net.minecraft.world.phys.Vec3 train, BlockPos station) {
        // A route sign is returned as-is, unnormalised; otherwise the seeker's toward face settles
        // it when it matches or opposes the facing.
        if (seeker.hasTrackRoute()) {
            float s = seeker.getTrackDriveSign();
            if (s != 0F) {
                return s;
            }
        }
        Direction facing = seeker.getFacing();
        Direction toward = seeker.getTowardFace();
        if (toward == facing) {
            return 1F;
        }
        if (toward == facing.getOpposite()) {
            return -1F;
        }
        Vec3 delta = new Vec3(
                station.getX() + 0.5 - train.x,
                0.0,
                station.getZ() + 0.5 - train.z);
        if (delta.lengthSqr() < 1e-4) {
            return 1F;
        }
        // Falls back to the horizontal offset: only a station more than about 110° off the facing
        // direction gives -1, so positions to the side count as +1.
        return delta.normalize().dot(Vec3.atLowerCornerOf(facing.getNormal())) <= -0.35 ? -1F : 1F;
    }

    /** Track-distance plan when a train route exists; last good distance when it briefly does not. */
    public static Plan plan(@Nullable TrackSeekerBlockEntity seeker, @Nullable BlockEntity trainBe,
            float inputRpm, int maxOutRpm, State state) {

        float absIn = Math.abs(inputRpm);

        // Early exits in order: a missing or halted seeker coasts, arrival stops, a missing target
        // coasts, and under 0.5 input RPM coasts on the last good distance.
        if (seeker == null || seeker.isHalted()) {
            return Plan.coast(state, "no_seeker", 0.0);
        }
        if (seeker.isArrived()) {
            return Plan.stop(state, "arrived", 0.0);
        }

        BlockPos station = seeker.getNavigationTarget();
        if (station == null) {
            return Plan.coast(state, "no_station", 0.0);
        }
        if (absIn < 0.5F) {
            return Plan.coast(state, "no_input", state.lastGoodDist);
        }

        // Without a route or a finite distance the leg carries on with the last good distance only
        // for the same station; otherwise it coasts.
        double dist = distanceToStation(seeker, trainBe, station);
        if (!seeker.hasTrackRoute() || !Double.isFinite(dist)) {
            if (state.lastGoodDist > 0.5 && state.target != null && state.target.equals(station)) {
                dist = state.lastGoodDist;
            } else {
                return Plan.coast(state, "no_track_route", 0.0);
            }
        }

        net.minecraft.world.phys.Vec3 trainPos = SableCompat.worldVec(seeker);
        // A new or changed station starts a leg, seeding signs and K before the first sample.
        if (state.target == null || !state.target.equals(station)) {
            state.beginLeg(station, seeker, trainPos, dist);
        }

        // The route's sign wins; geometricSign is consulted only when the route gives none.
        float pathSign = 0F;
        if (seeker.hasTrackRoute() && seeker.getTrackDriveSign() != 0F) {
            pathSign = seeker.getTrackDriveSign() < 0F ? -1F : 1F;
        }
        double eucl = trainPos.distanceTo(net.minecraft.world.phys.Vec3.atCenterOf(station));
        float nextSign = pathSign != 0F ? pathSign
                : DriveSignUtil.geometricSign(seeker.getFacing(), trainPos, station);
        if (nextSign != 0F) {
            if (state.driveSign != nextSign) {
                // A sign change is ignored while on a bend with a known sign; otherwise learned
                // input polarity and opening votes are discarded and, off a bend, the proven
                // closing sign is negated.
                if (seeker.isOnBend() && state.driveSign != 0F) {
                    /* On a bend with a known sign — keep polarity. */
                } else {
                    state.inputPolarity = 0F;
                    state.signCorrectVotes = 0;
                    if (state.closeRpmSign != 0F && !seeker.isOnBend()) {
                        state.closeRpmSign = -state.closeRpmSign;
                    }
                    state.driveSign = nextSign;
                    state.driveSignLatched = true;
                }
            } else {
                state.driveSign = nextSign;
                state.driveSignLatched = true;
            }
        }
        // With no drive sign the last output direction is reused; with neither, the plan coasts
        // until one appears.
        if (state.driveSign == 0F) {
            if (state.lastOutSign != 0F) {
                state.driveSign = state.lastOutSign;
            } else {
                return Plan.coast(state, "waiting_drive_sign", Double.isFinite(dist) ? dist : state.lastGoodDist);
            }
        }

        // Sampling follows the sign update, and a positive finite distance becomes the fallback
        // for later route gaps.
        state.sample(trainPos, dist, eucl);
        if (Double.isFinite(dist) && dist > 0.0) {
            state.lastGoodDist = dist;
        }

        boolean onBend = seeker.isOnBend();
        boolean onRealBend = seeker.isPhysicallyOnBend();
        boolean bendActive = onBend || onRealBend;
        // Closing and opening need both a margin over the opposite speed and a minimum speed; the
        // hard-opening test uses a larger margin and threshold.
        boolean trackClosing = state.closingSpeed > state.openingSpeed * 1.05
                && state.closingSpeed > 0.008;
        boolean trackOpening = state.openingSpeed > state.closingSpeed * 1.1
                && state.openingSpeed > 0.008;
        boolean trackOpeningHard = state.openingSpeed > state.closingSpeed * 1.35
                && state.openingSpeed > 0.025;
        boolean reversing = state.lastReverse != null && state.lastReverse.isActivelyReversing();
        // Sign learning runs only while an output sign exists, the train moves and no reverse is
        // active. A closing sample confirms the last output sign at once, while opening must win
        // repeated samples off a bend. Example: soft opening at 120 m needs 8 votes, hard opening
        // at 30 m needs 2.
        if (state.lastOutSign != 0F && state.worldSpeed > 0.01 && !reversing) {
            if (trackClosing) {
                state.closeRpmSign = state.lastOutSign;
                state.signCorrectVotes = 0;
            } else if (trackOpening && dist > 3.0) {
                if (onBend) {
                    state.signCorrectVotes = 0;
                } else {
                    state.signCorrectVotes++;
                    /* Longer legs need more opening votes before the closing sign flips. */
                    int needVotes = trackOpeningHard
                            ? (dist > 48.0 ? 4 : 2)
                            : (dist > 100.0 ? 8 : (dist > 48.0 ? 5 : 2));
                    if (state.signCorrectVotes >= needVotes) {
                        state.closeRpmSign = -state.lastOutSign;
                        state.signCorrectVotes = 0;
                    }
                }
            } else if (state.signCorrectVotes > 0) {
                state.signCorrectVotes = Math.max(0, state.signCorrectVotes - 1);
            }
        }

        double motion = Math.max(state.closingSpeed, state.worldSpeed);
        // Input × 3, limited by maxOutRpm and floored at 1; 32 input RPM with a maximum of 256
        // gives 96.
        float rpmCap = Math.max(1F, Math.min(absIn * (float) SPEED_SCALE, maxOutRpm));

        adaptK(state, rpmCap);
        // Near standstill K decays toward 0.032, the fixed point of k × 0.9 + 0.0032.
        if (motion < 0.008) {
            /* Nearly stopped: relax K toward the 2× default prior. */
            state.k = state.k * 0.9 + 0.0032;
        }
        state.k = Mth.clamp(state.k, DEFAULT_K * K_MIN_FACTOR, 0.08);
        double kEff = peakK(state, rpmCap, motion);
        if (bendActive) {
            /* Orbit samples are not line reference — keep the leg's fastest adaptive K. */
            kEff = Math.max(kEff, state.kPeak);
        }
        /* Fresh legs otherwise plan at 2×DEFAULT before rail motion is proven. */
        boolean kTrusted = motion > 0.02 && state.ratio > 0.12F && state.traveled > 4.0;
        // Until motion exceeds 0.02, the ratio exceeds 0.12 and 4 m have been covered, off-bend
        // planning uses a K of at least 0.032.
        if (!kTrusted && !bendActive) {
            kEff = Math.max(kEff, 0.032);
        }
        // Slow bend scrubbing decays state.k toward 0.016, the fixed point of k × 0.85 + 0.0024,
        // and caps this tick's K at 0.02.
        if (bendActive && motion < 0.025) {
            /* Scrubbing in the apex: do not trust line-speed K. */
            state.k = state.k * 0.85 + 0.0024;
            kEff = Math.min(kEff, 0.02);
        }

        // plan uses an 18 m creep zone for all its envelopes, not CREEP_DISTANCE.
        double creepDistance = 18.0;
        double curveDist = seeker.getCurveApproachDistance();
        float curveFactor = seeker.getCurveApproachFactor();
        double stopNeedMotion = stoppingDistancePlan(motion) * 2.8;
        // A curve counts as ahead when it sits more than 2 m before the station; seeing one, or
        // being on a bend, marks the leg curve-guarded until the next beginLeg.
        boolean curveBeforeStation = Double.isFinite(curveDist) && curveFactor < 0.995F
                && curveDist + 2.0 < dist;
        if (curveBeforeStation || bendActive) {
            state.curveGuardedLeg = true;
        }

        double vRef = DEFAULT_K * rpmCap;
        /* Effective K normalised to [0..1]. */
        float light = (float) Mth.clamp((kEff - 0.014) / 0.022, 0.0, 1.0);
        // light maps kEff 0.014–0.036 onto 0..1 (0.025 gives 0.5). Stalled means under 45% of the
        // DEFAULT_K speed at the ratio floored at 0.35; vRef 2.048 and ratio 0.5 give a threshold
        // of about 0.46.
        boolean stalled = motion < vRef * Math.max(state.ratio, 0.35) * 0.45;
        /* During bend automation, "behind target" = bite/stall — not real station approach. */
        boolean bendStruggle = bendActive && dist > 40.0
                && (stalled || motion < vRef * 0.75);
        // Both routes into dig require bendActive: heavyDig needs trusted, low K and slow motion,
        // while bendStruggle needs more than 40 m left and a stall or under 75% of vRef.
        boolean heavyDig = kTrusted && light < 0.35F && (stalled || motion < vRef * 0.55) && bendActive;
        boolean dig = heavyDig || bendStruggle;
        /* Curve-guarded leg, now off the bend and outside the creep zone. */
        boolean guardedStraight = state.curveGuardedLeg && !bendActive
                && dist > creepDistance * 1.2;

        // While curve-guarded, vMax is also limited as if the leg ended 28 m past the curve, then
        // scaled by 0.72–0.90 depending on light.
        double vMax = maxSpeedForDistance(dist, rpmCap, creepDistance);
        if (curveBeforeStation || guardedStraight) {
            /* Plan to the curve, not through our own bend (or past it anyway). */
            double guardRoom = Double.isFinite(curveDist)
                    ? Math.min(dist, curveDist + 28.0)
                    : dist;
            vMax = Math.min(vMax, maxSpeedForDistance(guardRoom, rpmCap, creepDistance));
            vMax = Math.min(vMax, vMax * (0.72 + 0.18 * light));
        }
        state.legVMax = vMax;
        // vWant comes from speedFromDistance; the same approachStart formula is repeated next so
        // the envelopes and steps below use the brake point it used.
        double vWant = speedFromDistance(dist, curveDist, curveFactor, rpmCap, motion, creepDistance, vMax,
                state.legStartDist);
        double approachStart = Math.min(brakeDistanceForSpeed(Math.max(vMax, motion), creepDistance),
                Math.max(state.legStartDist * 0.85, creepDistance + 4.0));
        float stationCap = stationRatioEnvelope(dist, approachStart, creepDistance);
        float curveCap = curveRatioEnvelope(dist, curveDist, curveFactor, vMax, motion);

        // Digging raises the target toward 80% of vRef, but no higher than vMax or crawl speed.
        if (dig && bendActive) {
            vWant = Math.max(vWant, Math.min(vRef * 0.80,
                    Math.max(vMax, crawlSpeed(dist, rpmCap))));
        }
        // Above 105% of target, the target bleeds to vWant²/motion: vWant 0.4 at motion 0.5 gives
        // 0.32, kept at crawl speed or above beyond 8 m.
        if (motion > vWant * 1.05 && !dig) {
            double bled = Math.min(vWant, vWant * vWant / Math.max(motion, 1e-6));
            vWant = dist > 8.0 ? Math.max(bled, crawlSpeed(dist, rpmCap)) : bled;
        }

        // Output ceiling from vMax, floored at 64, 48 or 32 RPM (or the cap) in the bands beyond
        // 32, 16 and 8 m.
        float outRpmCap = rpmCeilingForSpeed(vMax, rpmCap);
        if (dist > 32.0) {
            outRpmCap = Math.max(outRpmCap, Math.min(64F, rpmCap));
        } else if (dist > 16.0) {
            outRpmCap = Math.max(outRpmCap, Math.min(48F, rpmCap));
        } else if (dist > 8.0) {
            outRpmCap = Math.max(outRpmCap, Math.min(32F, rpmCap));
        }
        /* Off bends, cap output RPM by leg length. */
        if (!bendActive) {
            // Applied after the band floors, so off bends it can pull the ceiling below them: 40%
            // of the cap rising to 100% by 3200 m, e.g. 55% at 800 m.
            float openCeil = rpmCap * (float) Mth.clamp(0.4 + 0.6 * (dist / 3200.0), 0.4, 1.0);
            outRpmCap = Math.min(outRpmCap, openCeil);
        }
        /* Bite-away power only during real curve automation (guard phase reverts to normal). */
        if (dig && bendActive) {
            // Digging lifts the ceiling to at least the RPM for vMax or 55% of vRef, then by 12%
            // more, never above rpmCap.
            float digCeil = rpmCeilingForSpeed(Math.max(vMax, vRef * 0.55), rpmCap);
            outRpmCap = Math.min(rpmCap, Math.max(outRpmCap, digCeil));
            outRpmCap = Math.min(rpmCap, Math.max(outRpmCap, outRpmCap * 1.12F));
        }
        // Target ratio for the bled speed at this ceiling, with the dig or stall floor from
        // ratioForSpeed.
        float ratioWant = ratioForSpeed(vWant, kEff, outRpmCap, dig && bendActive, stalled && dig);

        // Crawl ratio is the ratio for crawl speed, bounded per band, e.g. 0.18–0.40 and at least
        // 0.22 beyond 32 m, 0.08–0.25 within 8 m; beyond 8 m it is the ratio floor used below.
        float crawlRatio = ratioForSpeed(crawlSpeed(dist, rpmCap), kEff, outRpmCap, false, false);
        /* Must keep (and apply) enough throttle to close last metres — no 8m stall */
        if (dist > 32.0) {
            crawlRatio = Mth.clamp(Math.max(crawlRatio, 0.22F), 0.18F, 0.40F);
        } else if (dist > 16.0) {
            crawlRatio = Mth.clamp(Math.max(crawlRatio, 0.18F), 0.14F, 0.35F);
        } else if (dist > 8.0) {
            crawlRatio = Mth.clamp(Math.max(crawlRatio, 0.14F), 0.10F, 0.30F);
        } else {
            crawlRatio = Mth.clamp(crawlRatio, 0.08F, 0.25F);
        }
        /* Real bend orbit: bite away from the wall. */
        if (dig && bendActive) {
            // Bend digging asks for at least 0.90.
            ratioWant = Math.max(ratioWant, 0.90F);
            ratioWant = Math.min(1F, ratioWant);
        } else if (guardedStraight || curveBeforeStation) {
            ratioWant = Math.min(ratioWant, Math.max(stationCap, crawlRatio));
            ratioWant = Math.min(ratioWant, Math.max(curveCap, crawlRatio));
            ratioWant = Math.max(ratioWant, crawlRatio);
        } else if (dist > 8.0) {
            ratioWant = Math.max(Math.min(ratioWant, Math.max(stationCap, crawlRatio)), crawlRatio);
            ratioWant = Math.min(ratioWant, Math.max(curveCap, crawlRatio));
        } else {
            ratioWant = Math.min(ratioWant, stationCap);
            ratioWant = Math.min(ratioWant, curveCap);
        }
        /* Far / untrusted leg: do not max throttle before we have K on this route. */
        if (!dig && !kTrusted && dist > 64.0) {
            // Beyond 64 m with untrusted K and no digging, the target is held to 0.42 or less.
            ratioWant = Math.min(ratioWant, 0.42F);
        }
        /* Off bends, never ask for more than the current ratio when already above target. */
        if (!bendActive && state.ratio > ratioWant + 0.02F) {
            ratioWant = Math.min(ratioWant, state.ratio);
        }

        /* Adaptive ramp up/down by distance, speed, and how early before the next curve. */
        float upStep = accelFromDistance(dist, approachStart, creepDistance, motion, vWant, dig && bendActive);
        // Digging forces an up step of at least 0.07, guarded legs limit it to 0.008, and a ratio
        // below crawl beyond 8 m gets at least 0.04.
        if (dig && bendActive) {
            upStep = Math.max(upStep, 0.07F);
        } else if (guardedStraight || curveBeforeStation) {
            upStep = Math.min(upStep, 0.008F);
        } else if (dist > 8.0 && state.ratio < crawlRatio) {
            upStep = Math.max(upStep, 0.04F);
        }

        // Digging limits the down step to 0.04, off-bend ratios more than 0.05 above target
        // release at 0.12 or faster, and near-crawl ratios beyond 8 m drop by 0.06 at most.
        float downStep = decelFromDistance(dist, approachStart, creepDistance, motion, vWant, stopNeedMotion);
        if (dig && bendActive) {
            downStep = Math.min(downStep, 0.04F);
        } else if (!bendActive && state.ratio > ratioWant + 0.05F) {
            /* Only when releasing from bend power / gearing down — never steady cruise. */
            downStep = Math.max(downStep, 0.12F);
        } else if (dist > 8.0 && state.ratio <= crawlRatio + 0.04F) {
            downStep = Math.min(downStep, 0.06F);
        }

        // After slewing, digging floors the ratio at 0.88 and beyond 8 m the crawl ratio floors
        // it, so slew steps cannot leave the drive below crawl mid-route.
        slewRatio(state, ratioWant, upStep, downStep);
        /* Do not zero throttle mid-route — crawl must keep pulling to the stop point */
        state.ratio = Mth.clamp(state.ratio, 0F, 1F);
        if (dig && bendActive) {
            state.ratio = Math.max(state.ratio, 0.88F);
        } else if (dist > 8.0) {
            state.ratio = Math.max(Math.min(state.ratio, 1F), crawlRatio);
        }

        // Publishes this tick's vMax, output ceiling, distance and station cap for coast and
        // reporting, and re-clamps K after adaptation.
        state.optimalV = vMax;
        state.optimalRpm = outRpmCap;
        state.approachDist = dist;
        state.stationCap = stationCap;
        state.k = Mth.clamp(state.k, DEFAULT_K * K_MIN_FACTOR, 0.08);

        // The first input sign of a leg sets polarity, with a zero input counted as +1; beginLeg
        // clears it so each leg relearns it.
        if (state.inputPolarity == 0F) {
            float s = Math.signum(inputRpm);
            state.inputPolarity = s == 0F ? 1F : s;
        }
        float travelSign = resolveTravelSign(state);
        // On bends the last output direction overrides the resolved travel sign.
        if (bendActive && state.lastOutSign != 0F) {
            travelSign = state.lastOutSign;
        }
        // The brake-curve speed is handed to reverse logic, lowered to vWant by vAllowForReverse,
        // and reported as vAllow.
        double vStation = decelCurveSpeed(dist);
        ReverseStopLogic.Memory rmem = state.reverse;
        // Planned RPM uses the larger of station cap and ratio; actual RPM divides motion by K
        // floored at DEFAULT_K, letting reverse logic compare commanded and observed shaft speed.
        float plannedRpm = outRpmCap * Math.max(stationCap, state.ratio);
        float actualRpm = (float) (motion / Math.max(kEff, DEFAULT_K));
        /* Overrun uses the hard-brake stopping distance, not the planning deceleration. */
        double stopNeed = stoppingDistance(motion) * INERTIA_MARGIN;
        /* Near contact the forward plan legitimately brakes to crawl, not reverse. */
        double reverseArm = Math.min(22.0, Math.max(12.0, stopNeed * 0.9));
        // The reverse arm is 90% of a hard-brake stop scaled by INERTIA_MARGIN, kept within 12–22
        // m; motion 0.5 gives about 6.1 m, so the arm is 12 m.
        boolean navReverse = state.driveSign < 0F;
        boolean tooFarForReverse = dist > reverseArm || dist > 24.0 || stationCap > 0.55F;
        String idleReason = (dig && bendActive) ? "bend_power"
                : ((curveBeforeStation || guardedStraight) ? "curve_guard"
                : curveCap < 0.98F ? "pre_curve" : "dist_speed");
        ReverseStopLogic.Decision rev;
        // Reverse logic ticks only off the seeker bend, with a non-negative drive sign, inside the
        // arm and within 24 m, and with stationCap at most 0.55; otherwise its memory is reset and
        // an idle decision names the cause.
        if (onBend || navReverse || tooFarForReverse || dist > 24.0) {
            rmem.reset();
            rev = ReverseStopLogic.Decision.idle(onBend ? "curve_hold" : navReverse ? "nav_reverse" : idleReason);
        } else {
            rev = ReverseStopLogic.tick(rmem, dist, motion, state.openingSpeed,
                    vAllowForReverse(vStation, vWant), STOP_DISTANCE, creepDistance, plannedRpm, actualRpm);
        }
        state.lastReverse = rev;

        boolean reverseBraking = rev.isActivelyReversing();
        boolean forceNeutral = rev.needsNeutralGap() || rev.forceNeutral;
        /* Reverse/neutral overrun is for crossing the station, not for holding at dist>12 or on bends. */
        if (dist > 12.0 || bendActive) {
            // Even with a decision, neutral and reverse are acted on only within 12 m and off both
            // kinds of bend.
            forceNeutral = false;
            reverseBraking = false;
        }
        float signedOut;

        // Neutral zeroes both output and ratio, so the next forward tick slews up from 0.
        if (forceNeutral) {
            signedOut = 0F;
            state.ratio = 0F;
        } else if (reverseBraking) {
            // Reverse output opposes travel at 10–32% of the ceiling, at most 18% inside creep; a
            // 64 RPM ceiling and a reverse ratio of 0.5 give about 20.5 RPM against travel.
            float revCap = Mth.clamp(rev.reverseRatio, 0.10F, 0.32F);
            if (dist < creepDistance) {
                revCap = Math.min(revCap, 0.18F);
            }
            signedOut = -travelSign * outRpmCap * revCap;
            state.ratio = revCap;
        } else {
            signedOut = travelSign * outRpmCap * state.ratio;
            /* Never advertise creep while commanding a stall — re-apply crawl floor after slew */
            if (dist > 8.0) {
                // Beyond 8 m forward output is raised to at least the crawl ratio of the ceiling.
                float minOut = outRpmCap * Math.max(state.ratio, crawlRatio);
                if (Math.abs(signedOut) < minOut) {
                    signedOut = travelSign * minOut;
                }
            }
        }
        // Output magnitude never exceeds the ceiling, whichever branch produced it.
        if (Math.abs(signedOut) > outRpmCap) {
            signedOut = Math.copySign(outRpmCap, signedOut);
        }

        /* Cruise / far: polarity is trusted — never flip after a bad motion sample */
        if (bendActive || dist > 64.0) {
            // On bends or beyond 64 m the output keeps the last output direction.
            if (state.lastOutSign != 0F && Math.abs(signedOut) >= 0.5F
                    && Math.signum(signedOut) != state.lastOutSign) {
                signedOut = state.lastOutSign * Math.abs(signedOut);
            }
        }
        // lastOutSign records only forward drive of at least 0.5 RPM; it is the reference for
        // closing-sign learning, coasting and bend direction.
        if (!forceNeutral && !reverseBraking && Math.abs(signedOut) >= 0.5F) {
            state.lastOutSign = Math.signum(signedOut);
        }

        Phase phase;
        if (forceNeutral) {
            phase = Phase.REVERSE_NEUTRAL;
        } else if (reverseBraking) {
            phase = Phase.REVERSE_BRAKE;
        } else if (dist <= 6.0 || stationCap <= 0.08F) {
            // CREEP within 6 m or when the station cap has fallen to 0.08 or less.
            phase = Phase.CREEP;
        } else if (dig && bendActive) {
            phase = Phase.ACCEL;
        } else if (motion > vWant * 1.02 || ratioWant + 0.02F < state.ratio
                || downStep >= DECEL_HARD || (stationCap < 0.98F && dist < approachStart)
                || (guardedStraight && state.ratio > ratioWant + 0.02F)) {
            // DECEL on overspeed, a ratio above target, a hard brake step, a reduced station cap
            // inside the brake point, or a guarded straight above target.
            phase = Phase.DECEL;
        } else if (upStep > 0F && state.ratio + 0.015F < ratioWant
                && motion < vWant * 0.92) {
            phase = Phase.ACCEL;
        } else {
            phase = Phase.CRUISE;
        }
        state.phase = phase;

        // Plans built here report signFlipGap as false, the brake-curve speed as vAllow and the
        // reverse severity from the decision.
        return new Plan(signedOut, state.ratio, reverseBraking, forceNeutral, false, dist, motion,
                state.openingSpeed, vStation, rev.severity, phase, state.optimalRpm, rev);
    }

    /** Effective allowed speed for reverse overrun — respect distance plan and commanded cruise. */
    private static double vAllowForReverse(double vStation, double vCmd) {
        // The lower of the brake-curve speed and the commanded speed.
        return Math.min(vStation, vCmd);
    }

    public static double distanceToStation(TrackSeekerBlockEntity seeker, @Nullable BlockEntity trainBe,
            BlockPos station) {
        // Arrival gives 0, a route gives its track distance floored at 0, and no route gives
        // positive infinity, which plan treats like a missing route.
        if (seeker.isArrived()) {
            return 0.0;
        }
        return seeker.hasTrackRoute()
                ? Math.max(0.0, seeker.getTrackDistance())
                : Double.POSITIVE_INFINITY;
    }

    public static Plan plan(@Nullable TrackSeekerBlockEntity seeker, float inputRpm, int maxOutRpm,
            State state) {
        return plan(seeker, null, inputRpm, maxOutRpm, state);
    }

    public static float computeTargetFraction(ServerLevel level, BlockEntity trainBe,
            @Nullable ResourceKey<Level> seekerDim, @Nullable BlockPos seekerPos) {
        TrackSeekerBlockEntity seeker = resolveSeeker(level, seekerDim, seekerPos);
        // Uses a fresh State with 128 input RPM and a 128 cap (rpmCap = min(384, 128)), so when a
        // station and distance are found the fresh state triggers beginLeg and the result is a
        // first-tick ratio of a new leg.
        return plan(seeker, trainBe, 128F, 128, new State()).ratio();
    }

    public static float smoothToward(float current, float target) {
        // Moves 18% of the gap per call, snapping within 0.002 and sending results below 0.002 to
        // 0; from 0 toward 1 it gives 0.18, then about 0.328.
        float next = current + (target - current) * 0.18F;
        return Math.abs(next - target) < 0.002F ? target : (next < 0.002F ? 0F : next);
    }

    @Nullable
    public static TrackSeekerBlockEntity resolveSeeker(ServerLevel level,
            @Nullable ResourceKey<Level> seekerDim, @Nullable BlockPos seekerPos) {
        // Without a nearby block entity only the stored position is tried.
        return resolveSeeker(level, seekerDim, seekerPos, null);
    }

    @Nullable
    public static TrackSeekerBlockEntity resolveSeeker(ServerLevel level,
            @Nullable ResourceKey<Level> seekerDim, @Nullable BlockPos seekerPos,
            @Nullable BlockEntity nearBe) {
        // Tries the stored position in the given level first, then in the level of the stored
        // dimension, each only if the position is loaded.
        if (seekerPos != null) {
            if (level.isLoaded(seekerPos)
                    && level.getBlockEntity(seekerPos) instanceof TrackSeekerBlockEntity s) {
                return s;
            }
            if (seekerDim != null && level.getServer() != null) {
                ServerLevel other = level.getServer().getLevel(seekerDim);
                if (other != null && other != level && other.isLoaded(seekerPos)
                        && other.getBlockEntity(seekerPos) instanceof TrackSeekerBlockEntity s) {
                    return s;
                }
            }
        }
        // Otherwise scans loaded chunks in a 7×7 square around nearBe in the same level; an exact
        // seekerPos match returns at once, else the nearest seeker within 64 blocks (distSqr ≤
        // 4096).
        if (nearBe != null && nearBe.getLevel() == level) {
            BlockPos origin = nearBe.getBlockPos();
            TrackSeekerBlockEntity best = null;
            double bestDist = Double.POSITIVE_INFINITY;
            int chunkR = 3;
            int minCx = (origin.getX() >> 4) - chunkR;
            int maxCx = (origin.getX() >> 4) + chunkR;
            int minCz = (origin.getZ() >> 4) - chunkR;
            int maxCz = (origin.getZ() >> 4) + chunkR;
            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    if (!level.hasChunk(cx, cz)) continue;
                    for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                        if (!(be instanceof TrackSeekerBlockEntity seeker)) continue;
                        BlockPos p = seeker.getBlockPos();
                        if (seekerPos != null && p.equals(seekerPos)) {
                            return seeker;
                        }
                        double d = p.distSqr(origin);
                        if (d < bestDist) {
                            bestDist = d;
                            best = seeker;
                        }
                    }
                }
            }
            if (best != null && bestDist <= 64.0 * 64.0) {
                return best;
            }
        }
        return null;
    }

    public static void saveBind(net.minecraft.nbt.CompoundTag tag,
            @Nullable ResourceKey<Level> dim, @Nullable BlockPos pos) {
        // Writes nothing unless both dimension and position are known.
        if (pos != null && dim != null) {
            tag.putLong("seekerPos", pos.asLong());
            tag.putString("seekerDim", dim.location().toString());
        }
    }

    public static BindData loadBind(net.minecraft.nbt.CompoundTag tag) {
        // Both keys must be present; an unparseable dimension id leaves dim null, so isBound
        // reports false.
        if (!tag.contains("seekerPos") || !tag.contains("seekerDim")) {
            return BindData.empty();
        }
        BlockPos pos = BlockPos.of(tag.getLong("seekerPos"));
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("seekerDim"));
        ResourceKey<Level> dim = id == null ? null
                : ResourceKey.create(Registries.DIMENSION, id);
        return new BindData(dim, pos);
    }

    /**
     * Seeker binding loaded from NBT; either part may be null, and isBound needs both.
     */
    public record BindData(@Nullable ResourceKey<Level> dim, @Nullable BlockPos pos) {
        public static BindData empty() {
            return new BindData(null, null);
        }

        public boolean isBound() {
            return dim != null && pos != null;
        }
    }
}
