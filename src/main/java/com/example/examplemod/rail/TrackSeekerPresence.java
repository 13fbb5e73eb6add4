package com.example.examplemod.rail;

import com.example.examplemod.block.entity.TrackSeekerBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The station tracks at which a Track Seeker currently stands, arrived and not halted. */
public final class TrackSeekerPresence {
    private static final Map<TrackSeekerBlockEntity, BlockPos> STOPPED = new WeakHashMap<>();

    private TrackSeekerPresence() {
    }

    public static void publish(TrackSeekerBlockEntity be) {
        BlockPos target = be.getActiveTargetTrackRaw();
        if (be.isArrived() && !be.isHalted() && target != null) {
            STOPPED.put(be, target);
        } else {
            STOPPED.remove(be);
        }
    }

    public static void clear(TrackSeekerBlockEntity be) {
        STOPPED.remove(be);
    }

    /** Whether a seeker in this level stands at the given station track. */
    public static boolean isTrainAt(Level level, BlockPos track) {
        for (Map.Entry<TrackSeekerBlockEntity, BlockPos> e : STOPPED.entrySet()) {
            if (e.getValue().equals(track) && SableCompat.parentWorldLevel(e.getKey()) == level) {
                return true;
            }
        }
        return false;
    }
}
