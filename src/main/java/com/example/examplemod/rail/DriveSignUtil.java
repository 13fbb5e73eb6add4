/*
 * Reduces a station facing and a track position to a drive sign of +1 (ahead), −1 (behind) or 0
 * (undetermined). geometricSign projects the horizontal unit vector from the station to the
 * track's centre onto the facing normal. resolve prefers a nonzero sign from track pathing and
 * falls back to that geometry. hasRailExit hands a non-zero wanted sign to TrackRouteScanner.
 */
package com.example.examplemod.rail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Jednoznaczny znak kierunku jazdy (drive sign).
 */
public final class DriveSignUtil {

    private DriveSignUtil() {
    }

    /**
     * +1 = tor przed stroną {@code facing}, −1 = za nią, 0 = zbyt blisko lub z boku.
     * Oparte na rzucie kierunku (start→tor) w płaszczyźnie XZ na wektor {@code facing}.
     */
    public static float geometricSign(Direction facing, Vec3 stationCenter, BlockPos trackPos) {
        if (facing == null || stationCenter == null || trackPos == null) {
            return 0f;
        }
        // For UP or DOWN the normal has zero x and z, so the dot product is always 0 and the
        // result is 0.
        Vec3 u = Vec3.atLowerCornerOf(facing.getNormal());
        double dx = trackPos.getX() + 0.5 - stationCenter.x;
        double dz = trackPos.getZ() + 0.5 - stationCenter.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A track centre closer than 0.75 horizontally, including one directly above or below the
        // station, gives no usable direction.
        if (len < 0.75) {
            return 0f;
        }
        dx /= len;
        dz /= len;
        double dot = dx * u.x + dz * u.z;
        // With facing EAST and station centre (0.5, y, 0.5), a track at (3, y, 1) gives dx=3,
        // dz=1, len≈3.162 and dot≈0.949, so +1. A track at (0, y, 3) gives dot 0, so 0, because it
        // lies within the ±0.08 side band.
        if (dot > 0.08) {
            return 1f;
        }
        if (dot < -0.08) {
            return -1f;
        }
        return 0f;
    }

    public static float geometricSign(Direction facing, BlockPos station, BlockPos trackPos) {
        return geometricSign(facing, Vec3.atCenterOf(station), trackPos);
    }

    /**
     * Preferuj znak ze ścieżki torów; brak znaku → geometria.
     */
    public static float resolve(float pathSign, Direction facing, Vec3 stationCenter, BlockPos trackPos, double trackDist, double euclidean) {
        // Any nonzero path sign is clamped to ±1, so 0.3 becomes 1 and −5 becomes −1.
        float p = pathSign == 0 ? 0f : (pathSign < 0 ? -1f : 1f);
        if (p != 0f) {
            return p;
        }
        return geometricSign(facing, stationCenter, trackPos);
    }

    public static boolean stationIsBehind(Direction facing, Vec3 stationCenter, BlockPos trackPos) {
        // Returns false both for "ahead" and for the undetermined 0 case.
        return geometricSign(facing, stationCenter, trackPos) < 0f;
    }

    public static boolean hasRailExit(Level level, BlockPos startTrack, Direction facing, float wantSign) {
        if (level == null || startTrack == null || facing == null || wantSign == 0f) {
            return false;
        }
        return TrackRouteScanner.hasDirectionalExit(level, startTrack, facing, wantSign);
    }
}
