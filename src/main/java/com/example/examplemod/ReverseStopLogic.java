package com.example.examplemod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Reverse scrub on arrival: when the measured shaft speed runs at least 30 RPM over the plan inside
 * the creep zone, the gearbox turns mildly against the travel direction, after a short neutral gap.
 */
public final class ReverseStopLogic {
    public static final float OVERSPEED_RPM = 30F;
    private static final int NEUTRAL_GAP_TICKS = 2;

    private ReverseStopLogic() {
    }

    /** Per-gearbox memory: neutral ticks served before the reverse engages. */
    public static final class Memory {
        public int neutralTicks;

        public void reset() {
            neutralTicks = 0;
        }

        public void write(CompoundTag tag) {
            tag.putInt("revNeutral", neutralTicks);
        }

        public void read(CompoundTag tag) {
            neutralTicks = tag.getInt("revNeutral");
        }
    }

    public static final class Decision {
        public final String reason;
        public final boolean forceNeutral;
        public final float reverseRatio;
        public final double severity;
        private final boolean reversing;
        private final boolean neutralGap;

        private Decision(String reason, boolean forceNeutral, float reverseRatio, double severity,
                boolean reversing, boolean neutralGap) {
            this.reason = reason;
            this.forceNeutral = forceNeutral;
            this.reverseRatio = reverseRatio;
            this.severity = severity;
            this.reversing = reversing;
            this.neutralGap = neutralGap;
        }

        public static Decision idle(String reason) {
            return new Decision(reason, false, 0F, 0.0, false, false);
        }

        public boolean isActivelyReversing() {
            return reversing;
        }

        public boolean needsNeutralGap() {
            return neutralGap;
        }
    }

    public static Decision tick(Memory mem, double dist, double motion, double openingSpeed, double vAllow,
            double stopDistance, double creepDistance, float plannedRpm, float actualRpm) {
        boolean overspeed = actualRpm >= plannedRpm + OVERSPEED_RPM && motion > vAllow;
        if (!overspeed || dist > creepDistance) {
            mem.reset();
            return Decision.idle(overspeed ? "overspeed_far" : "on_plan");
        }
        double severity = Mth.clamp((actualRpm - plannedRpm - OVERSPEED_RPM) / 60.0, 0.0, 1.0);
        // At the stop point, or already running past it, reversing would only push the train
        // around: coast in neutral.
        if (dist <= stopDistance || openingSpeed > 0.01) {
            mem.reset();
            return new Decision("overrun", true, 0F, severity, false, false);
        }
        if (mem.neutralTicks < NEUTRAL_GAP_TICKS) {
            mem.neutralTicks++;
            return new Decision("neutral_gap", false, 0F, severity, false, true);
        }
        // Mild only: 10 % to 32 % of the output cap.
        return new Decision("overspeed", false, (float) (0.10 + 0.22 * severity), severity, true, false);
    }
}
