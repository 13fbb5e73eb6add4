/*
 * Finds the shortest rail route from a starting track cell to a nearby bound station track. It
 * reports the distance, drive sign, station, first curve ahead and approach rank. The search is
 * Dijkstra-style and split into two drive-sign halves, forward and backward relative to the
 * facing. Each half has its own distance, parent, curve-flag, curve-factor and settled maps, and
 * both halves share one priority queue. Every step of the search, of the forward probe and of the
 * exit check gets its neighbours from edgesFrom. Arrivals are sorted into five score buckets, and
 * TrackRouteScanner.pickApproachBuckets chooses one. The winning sign's parent maps then feed
 * curve lookup, sign recovery and the mid-curve distance correction.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.rail.CompatibleTracks;
import com.example.examplemod.rail.RegisteredStationTracks;
import com.example.examplemod.rail.StationApproachUtil;
import com.example.examplemod.rail.TrackRouteScanner;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.ITrackBlock;
import com.simibubi.create.content.trains.track.TrackBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Walks Create track rails (the real TrackGraph) plus <b>same-row ground-rail fallback</b>
 * (straight-ahead / bend cells).
 */
public final class CreateTrackGraphWalker {
    /**
     * The main loop allows twice this many settled cells, because each cell can be settled once in
     * each sign half.
     */
    private static final int MAX_VISITS = 3072;
    /**
     * The main search drops any path longer than twice this value, which is 8192 blocks of summed
     * edge length.
     */
    private static final double MAX_DISTANCE = 4096;
    /**
     * Search radius passed to RegisteredStationTracks when it collects the station tracks that can
     * serve as targets.
     */
    private static final int STATION_COLLECT_RADIUS = 256;

    private CreateTrackGraphWalker() {}

    /**
     * Uses the block centre as the exact position, so subtractMidEdgeProgress measures the mount's
     * progress from the centre of startTrack.
     */
    public static TrackRouteScanner.Result scan(
            Level level,
            BlockPos startTrack,
            Direction facing,
            @Nullable BlockPos preferredStationTrack) {
        return scan(level, startTrack, Vec3.atCenterOf(startTrack), facing, preferredStationTrack);
    }

    /**
     * Returns Result.none() in five cases: the start is not a compatible track, no targets exist,
     * the start has no edges, no bucket is picked, or a rank-0 pick breaks the station's approach
     * constraint.
     */
    public static TrackRouteScanner.Result scan(
            Level level,
            BlockPos startTrack,
            Vec3 exactWorldPos,
            Direction facing,
            @Nullable BlockPos preferredStationTrack) {
        if (level == null
                || startTrack == null
                || !CompatibleTracks.isCompatibleTrack(level.getBlockState(startTrack))) {
            return TrackRouteScanner.Result.none();
        }
        // Every later arrival test compares cells against this target set, so an empty set ends
        // the scan at once.
        Set<BlockPos> targets = RegisteredStationTracks.collectBoundTracksForPathfinding(
                level, startTrack, preferredStationTrack, STATION_COLLECT_RADIUS);
        if (targets.isEmpty()) {
            return TrackRouteScanner.Result.none();
        }

        // Already at a station, so the result has distance 0 and sign +1. The first target within
        // 1.75 blocks, in set iteration order, is preferred. Otherwise the start itself is used if
        // it is a target, else an arbitrary first element of the set.
        if (TrackRouteScanner.isNearAny(startTrack, targets)) {
            BlockPos hit = targets.contains(startTrack)
                    ? startTrack
                    : targets.iterator().next();
            for (BlockPos t : targets) {
                if (startTrack.closerThan(t, 1.75)) {
                    return TrackRouteScanner.Result.of(0, 1f, t, startTrack);
                }
            }
            return TrackRouteScanner.Result.of(0, 1f, hit, startTrack);
        }

        // Facing as a unit axis vector, for example NORTH gives (0,0,-1). A step with a positive
        // dot product against it is drive sign +1.
        Vec3 face = Vec3.atLowerCornerOf(facing.getNormal());
        // Shared by both sign halves. Each SeedVisit carries its sign, and the loop uses that sign
        // to pick which half's maps it reads and writes.
        PriorityQueue<SeedVisit> pq = new PriorityQueue<>(Comparator.comparingDouble(SeedVisit::dist));
        // All maps are keyed by BlockPos.asLong. Keeping the halves separate lets the same cell be
        // reached once driving forward and once backward without one result overwriting the other.
        HashMap<Long, Double> bestPos = new HashMap<>();
        HashMap<Long, Double> bestNeg = new HashMap<>();
        HashMap<Long, Long> parentPos = new HashMap<>();
        HashMap<Long, Long> parentNeg = new HashMap<>();
        HashMap<Long, Boolean> viaCurvePos = new HashMap<>();
        HashMap<Long, Boolean> viaCurveNeg = new HashMap<>();
        HashMap<Long, Float> curveFactorPos = new HashMap<>();
        HashMap<Long, Float> curveFactorNeg = new HashMap<>();
        HashSet<Long> settledPos = new HashSet<>();
        HashSet<Long> settledNeg = new HashSet<>();

        // Sign of the straight-line direction from start to the preferred station. It stays 0 when
        // there is no preferred station or that direction is nearly perpendicular to the facing.
        // It breaks ties for sideways steps.
        float geoHint = 0f;
        if (preferredStationTrack != null) {
            geoHint = driveSignForStep(face, Vec3.atCenterOf(preferredStationTrack)
                    .subtract(Vec3.atCenterOf(startTrack)));
        }

        // Each start edge seeds the half matching its step sign. A sideways step falls back to
        // geoHint, and if that is also 0 it seeds both halves.
        for (Edge edge : edgesFrom(level, startTrack)) {
            float sign = driveSignForStep(face, edge.step());
            if (sign == 0f) sign = geoHint;
            if (sign == 0f) {
                offerSeed(pq, bestPos, parentPos, viaCurvePos, curveFactorPos, startTrack, edge, 1f);
                offerSeed(pq, bestNeg, parentNeg, viaCurveNeg, curveFactorNeg, startTrack, edge, -1f);
            } else if (sign > 0f) {
                offerSeed(pq, bestPos, parentPos, viaCurvePos, curveFactorPos, startTrack, edge, 1f);
            } else {
                offerSeed(pq, bestNeg, parentNeg, viaCurveNeg, curveFactorNeg, startTrack, edge, -1f);
            }
        }

        if (pq.isEmpty()) {
            return TrackRouteScanner.Result.none();
        }

        // Five arrival buckets, each holding a station, the reached cell, a distance and a sign.
        // They are filled first by the direct-neighbour pass and then by the search, and
        // pickApproachBuckets ranks them.
        BlockPos withStation = null;
        BlockPos withReach = null;
        double withDist = Double.POSITIVE_INFINITY;
        float withSign = 0f;
        BlockPos withGeoStation = null;
        BlockPos withGeoReach = null;
        double withGeoDist = Double.POSITIVE_INFINITY;
        float withGeoSign = 0f;
        BlockPos againstStation = null;
        BlockPos againstReach = null;
        double againstDist = Double.POSITIVE_INFINITY;
        float againstSign = 0f;
        BlockPos againstGeoStation = null;
        BlockPos againstGeoReach = null;
        double againstGeoDist = Double.POSITIVE_INFINITY;
        float againstGeoSign = 0f;
        BlockPos anyStation = null;
        BlockPos anyReach = null;
        double anyDist = Double.POSITIVE_INFINITY;
        float anySign = 0f;

        // The search loop only tests arrival on edges leaving polled cells, so arrival at the seed
        // cells themselves must be scored here from the start's own edges.
        for (Edge edge : edgesFrom(level, startTrack)) {
            if (!TrackRouteScanner.isNearAny(edge.to(), targets)) continue;
            BlockPos hit = TrackRouteScanner.nearestTarget(edge.to(), targets);
            float seedSign = driveSignForStep(face, edge.step());
            // Unlike seeding, a sideways edge here gets one sign: geoHint if set, else +1.
            if (seedSign == 0f) seedSign = geoHint != 0f ? geoHint : 1f;
            TrackRouteScanner.ArrivalScore score = TrackRouteScanner.scoreArrival(
                    level, startTrack, hit, seedSign, geoHint);
            // Re-linking the reached cell to the start keeps path reconstruction for the with and
            // withGeo buckets anchored at the start.
            Map<Long, Long> parent = seedSign < 0f ? parentNeg : parentPos;
            if (score.with() && edge.length() < withDist) {
                withStation = hit; withReach = edge.to(); withDist = edge.length(); withSign = seedSign;
                parent.put(edge.to().asLong(), startTrack.asLong());
            }
            if (score.withGeo() && edge.length() < withGeoDist) {
                withGeoStation = hit; withGeoReach = edge.to(); withGeoDist = edge.length(); withGeoSign = seedSign;
                parent.put(edge.to().asLong(), startTrack.asLong());
            }
            if (score.against() && edge.length() < againstDist) {
                againstStation = hit; againstReach = edge.to(); againstDist = edge.length(); againstSign = seedSign;
            }
            if (score.againstGeo() && edge.length() < againstGeoDist) {
                againstGeoStation = hit; againstGeoReach = edge.to(); againstGeoDist = edge.length(); againstGeoSign = seedSign;
            }
            if (edge.length() < anyDist) {
                anyStation = hit; anyReach = edge.to(); anyDist = edge.length(); anySign = seedSign;
            }
        }

        // Dijkstra loop over both halves. Each polled entry selects the maps of its own sign.
        int visits = 0;
        while (!pq.isEmpty() && visits < MAX_VISITS * 2) {
            SeedVisit cur = pq.poll();
            long curKey = cur.pos().asLong();
            boolean neg = cur.driveSign() < 0f;
            HashMap<Long, Double> best = neg ? bestNeg : bestPos;
            HashMap<Long, Long> parent = neg ? parentNeg : parentPos;
            HashMap<Long, Boolean> viaCurve = neg ? viaCurveNeg : viaCurvePos;
            HashMap<Long, Float> curveFactor = neg ? curveFactorNeg : curveFactorPos;
            HashSet<Long> settled = neg ? settledNeg : settledPos;
            Double known = best.get(curKey);
            // Lazy deletion. Entries whose distance is more than 1e-6 above the recorded best are
            // stale duplicates left by later improvements.
            if (known == null || cur.dist() > known + 1e-6) continue;
            // A cell is expanded at most once per sign half.
            if (!settled.add(curKey)) continue;
            visits++;

            if (cur.dist() > MAX_DISTANCE * 2) continue;
            // Once a with arrival exists for this sign, cells at or beyond its distance are not
            // expanded. Paths through them in this half can no longer update any bucket, while the
            // other half keeps searching.
            boolean canPruneOnWith = withStation != null
                    && Math.signum(withSign) == Math.signum(cur.driveSign())
                    && cur.dist() >= withDist - 1e-6;
            if (canPruneOnWith) continue;

            for (Edge edge : edgesFrom(level, cur.pos())) {
                double nd = cur.dist() + edge.length();
                long nextKey = edge.to().asLong();
                if (nd > MAX_DISTANCE * 2) continue;

                // Arrival is tested before the settled check, so an already settled target cell
                // can still update buckets through a different predecessor.
                if (TrackRouteScanner.isNearAny(edge.to(), targets)) {
                    BlockPos hit = TrackRouteScanner.nearestTarget(edge.to(), targets);
                    TrackRouteScanner.ArrivalScore score = TrackRouteScanner.scoreArrival(
                            level, cur.pos(), hit, cur.driveSign(), geoHint);
                    // The with bucket also writes best, so subtractMidEdgeProgress and
                    // resolveFirstCurve see the arrival distance. The against and any buckets use
                    // putIfAbsent and keep any existing path into that cell.
                    if (score.with() && nd < withDist) {
                        withStation = hit; withReach = edge.to(); withDist = nd; withSign = cur.driveSign();
                        parent.put(nextKey, curKey); best.put(nextKey, nd);
                    }
                    if (score.withGeo() && nd < withGeoDist) {
                        withGeoStation = hit; withGeoReach = edge.to(); withGeoDist = nd; withGeoSign = cur.driveSign();
                        parent.put(nextKey, curKey);
                    }
                    if (score.against() && nd < againstDist) {
                        againstStation = hit; againstReach = edge.to(); againstDist = nd; againstSign = cur.driveSign();
                        parent.putIfAbsent(nextKey, curKey);
                    }
                    if (score.againstGeo() && nd < againstGeoDist) {
                        againstGeoStation = hit; againstGeoReach = edge.to(); againstGeoDist = nd; againstGeoSign = cur.driveSign();
                    }
                    if (nd < anyDist) {
                        anyStation = hit; anyReach = edge.to(); anyDist = nd; anySign = cur.driveSign();
                        parent.putIfAbsent(nextKey, curKey);
                    }
                }

                // Standard relaxation. The edge's curve flag and speed factor are stored on the
                // cell it enters. The new entry inherits the current sign, so a path never changes
                // half during the search.
                if (settled.contains(nextKey)) continue;
                Double prev = best.get(nextKey);
                if (prev != null && nd >= prev - 1e-6) continue;
                best.put(nextKey, nd);
                parent.put(nextKey, curKey);
                viaCurve.put(nextKey, edge.curve());
                curveFactor.put(nextKey, edge.speedFactor());
                pq.offer(new SeedVisit(edge.to(), nd, cur.driveSign()));
            }
        }

        // Returns null when no bucket holds a candidate. The rank records which bucket won.
        TrackRouteScanner.Pick pick = TrackRouteScanner.pickApproachBuckets(
                geoHint,
                withGeoStation, withGeoReach, withGeoDist, withGeoSign,
                withStation, withReach, withDist, withSign,
                againstGeoStation, againstGeoReach, againstGeoDist, againstGeoSign,
                againstStation, againstReach, againstDist, againstSign,
                anyStation, anyReach, anyDist, anySign);
        if (pick == null) {
            return TrackRouteScanner.Result.none();
        }

        BlockPos bestStation = pick.station();
        BlockPos bestReach = pick.reach();
        double bestDist = pick.dist();
        float bestSign = pick.sign();
        int approachRank = pick.rank();
        // The winning sign decides which half's maps are used to rebuild the path.
        HashMap<Long, Long> winParent = bestSign < 0f ? parentNeg : parentPos;
        HashMap<Long, Boolean> winVia = bestSign < 0f ? viaCurveNeg : viaCurvePos;
        HashMap<Long, Float> winFactor = bestSign < 0f ? curveFactorNeg : curveFactorPos;
        HashMap<Long, Double> winBest = bestSign < 0f ? bestNeg : bestPos;

        // A rank-0 pick whose path approaches the station against its allowed direction ends the
        // scan with none. It does not fall back to another bucket.
        if (approachRank == 0
                && StationApproachUtil.hasApproachConstraint(level, bestStation)
                && StationApproachUtil.pathApproachesAgainst(level, startTrack, bestReach, winParent, bestStation)) {
            return TrackRouteScanner.Result.none();
        }

        // With sign 0, winParent is still the positive half's map, because 0 is not negative. The
        // sign then comes from the first step of that path, else geoHint, else +1, and the maps
        // are reselected for it.
        if (bestSign == 0f) {
            float pathSign = driveSignFromParent(startTrack, bestReach, winParent, face);
            bestSign = pathSign != 0f ? pathSign : (geoHint != 0f ? geoHint : 1f);
            winParent = bestSign < 0f ? parentNeg : parentPos;
            winVia = bestSign < 0f ? viaCurveNeg : viaCurvePos;
            winFactor = bestSign < 0f ? curveFactorNeg : curveFactorPos;
            winBest = bestSign < 0f ? bestNeg : bestPos;
        }

        // If the path has no curve, or only a near-straight one (factor 0.995 or more), a
        // 280-block forward probe replaces it. The probe result is kept only when it finds a real
        // slowdown.
        TrackRouteScanner.CurveAhead curve = resolveFirstCurve(
                startTrack, bestReach, winParent, winVia, winFactor, winBest);
        if (!Double.isFinite(curve.distance()) || curve.speedFactor() >= 0.995f) {
            TrackRouteScanner.CurveAhead probe = probeBezierAhead(
                    level, startTrack, face, bestSign, 280.0);
            if (Double.isFinite(probe.distance()) && probe.speedFactor() < 0.995f) {
                curve = probe;
            }
        }

        // Shortens the distance when the exact position already lies partway along a curved first
        // edge.
        double adjusted = subtractMidEdgeProgress(
                level, startTrack, exactWorldPos, bestReach, winParent, winVia, winBest, bestDist);
        return TrackRouteScanner.Result.of(adjusted, bestSign, bestStation, startTrack,
                curve.distance(), curve.speedFactor(), approachRank);
    }

    /**
     * If the mount is mid-way through the first Bézier edge, subtract the traveled arc from {@code bestDist}.
     */
    private static double subtractMidEdgeProgress(
            Level level,
            BlockPos start,
            @Nullable Vec3 exactWorldPos,
            BlockPos bestReach,
            Map<Long, Long> parent,
            Map<Long, Boolean> viaCurve,
            Map<Long, Double> best,
            double bestDist) {
        // No correction is made without an exact position or when the distance is already 0.05 or
        // less.
        if (exactWorldPos == null || start == null || bestDist <= 0.05) {
            return bestDist;
        }
        // First directed edge on the shortest path (leaf -> ... -> start).
        Long first = null;
        Long cur = bestReach.asLong();
        Long startKey = start.asLong();
        // Walks parents back from the reached cell until it finds the cell whose parent is the
        // start. The walk is capped at 4096 steps. first stays null if the chain breaks or the
        // reached cell is the start.
        for (int i = 0; i < 4096 && cur != null && !cur.equals(startKey); i++) {
            Long p = parent.get(cur);
            if (p != null && p.equals(startKey)) {
                first = cur;
                break;
            }
            cur = p;
        }
        // Only a curved first edge is corrected, since arc length and block distance differ there.
        if (first == null || !Boolean.TRUE.equals(viaCurve.get(first))) {
            return bestDist;
        }
        BlockPos next = BlockPos.of(first);
        // For the first cell, best holds its distance from the start along that edge, so it serves
        // as the arc length.
        double edgeLen = best.getOrDefault(first, 0.0);
        if (edgeLen <= 0.05) {
            return bestDist;
        }
        Vec3 a = Vec3.atCenterOf(start);
        Vec3 b = Vec3.atCenterOf(next);
        double da = exactWorldPos.distanceTo(a);
        double db = exactWorldPos.distanceTo(b);
        // Mount not on this arc (e.g. straight from center to the other end).
        if (da + db > edgeLen * 1.45 + 12.0) {
            return bestDist;
        }
        Vec3 ab = b.subtract(a);
        double chordSq = ab.lengthSqr();
        double t;
        if (chordSq > 1e-6) {
            // Projects the mount onto the start-to-next chord, giving t between 0 and 1 as the
            // fraction travelled.
            t = Mth.clamp(exactWorldPos.subtract(a).dot(ab) / chordSq, 0.0, 1.0);
            Vec3 closest = a.add(ab.scale(t));
            double off = exactWorldPos.distanceTo(closest);
            // Chord is only a rough proxy for arc progress; if mount sits off the chord, use the distance ratio to both ends.
            if (off > Math.max(3.5, Math.sqrt(chordSq) * 0.12)) {
                // Example: da = 3 and db = 9 give t = 3 / 12 = 0.25.
                t = Mth.clamp(da / Math.max(0.05, da + db), 0.0, 1.0);
            }
        } else {
            // Degenerate chord: the projection is undefined, so only the distance ratio is used.
            t = Mth.clamp(da / Math.max(0.05, da + db), 0.0, 1.0);
        }
        double progress = t * edgeLen;
        // At least keep part of the arc (avoid near-zero when the car is mid-curve).
        progress = Math.min(progress, edgeLen * 0.92);
        // Example: edgeLen 10 with t = 1 caps progress at 9.2. A bestDist of 15 then becomes 5.8,
        // and the result never goes below 0.
        return Math.max(0.0, bestDist - progress);
    }

    /** Whether track cells near {@code start} have any rail edge in the requested drive-sign bucket. */
    public static boolean hasDirectionalExit(Level level, BlockPos start, Direction facing, float wantSign) {
        // Only the start cell's own edges are checked. A sideways step has sign 0 and never
        // matches either wanted sign.
        if (level == null || start == null || facing == null || wantSign == 0f) return false;
        Vec3 face = Vec3.atLowerCornerOf(facing.getNormal());
        for (Edge edge : edgesFrom(level, start)) {
            float sign = driveSignForStep(face, edge.step());
            if (wantSign > 0f && sign > 0f) return true;
            if (wantSign < 0f && sign < 0f) return true;
        }
        return false;
    }

    /**
     * Writes the seed into a half's maps only when its length beats the known best, but it always
     * enqueues. An entry that loses becomes stale, and the main loop skips it through its
     * known-distance check.
     */
    private static void offerSeed(
            PriorityQueue<SeedVisit> pq,
            HashMap<Long, Double> best,
            HashMap<Long, Long> parent,
            HashMap<Long, Boolean> viaCurve,
            HashMap<Long, Float> curveFactor,
            BlockPos startTrack,
            Edge edge,
            float sign) {
        long key = edge.to().asLong();
        Double prev = best.get(key);
        if (prev == null || edge.length() < prev - 1e-6) {
            best.put(key, edge.length());
            parent.put(key, startTrack.asLong());
            viaCurve.put(key, edge.curve());
            curveFactor.put(key, edge.speedFactor());
        }
        pq.offer(new SeedVisit(edge.to(), edge.length(), sign));
    }

    /**
     * Uses the same back-walk as subtractMidEdgeProgress and classifies the first step by its
     * centre-to-centre vector. It returns 0 when the chain never reaches the start or that step is
     * sideways.
     */
    private static float driveSignFromParent(
            BlockPos start,
            BlockPos end,
            Map<Long, Long> parent,
            Vec3 face) {
        Long cur = end.asLong();
        Long startKey = start.asLong();
        Long firstStep = null;
        for (int i = 0; i < 4096 && cur != null && !cur.equals(startKey); i++) {
            Long p = parent.get(cur);
            if (p != null && p.equals(startKey)) {
                firstStep = cur;
                break;
            }
            cur = p;
        }
        if (firstStep == null) return 0f;
        BlockPos next = BlockPos.of(firstStep);
        return driveSignForStep(face, Vec3.atCenterOf(next).subtract(Vec3.atCenterOf(start)));
    }

    /**
     * Builds the path from the given cell back to the start, at most 4096 entries, then reverses
     * it. The curve distance is the best distance of the cell before the first curved entry, or 0
     * if that cell is the start. Example: start → A (straight, best 1) → B (curved) gives
     * CurveAhead(1.0, B's factor). A missing factor defaults to 0.55.
     */
    private static TrackRouteScanner.CurveAhead resolveFirstCurve(
            BlockPos start,
            BlockPos station,
            Map<Long, Long> parent,
            Map<Long, Boolean> viaCurve,
            Map<Long, Float> curveFactor,
            Map<Long, Double> best) {
        ArrayList<Long> rev = new ArrayList<>();
        Long cur = station.asLong();
        Long startKey = start.asLong();
        for (int i = 0; i < 4096 && cur != null; i++) {
            rev.add(cur);
            if (cur.equals(startKey)) break;
            cur = parent.get(cur);
        }
        Collections.reverse(rev);
        for (int idx = 1; idx < rev.size(); idx++) {
            long node = rev.get(idx);
            if (Boolean.TRUE.equals(viaCurve.get(node))) {
                long prev = rev.get(idx - 1);
                double at = Objects.equals(prev, startKey) ? 0.0 : best.getOrDefault(prev, 0.0);
                float factor = curveFactor.getOrDefault(node, 0.55f);
                return new TrackRouteScanner.CurveAhead(Math.max(0, at), factor);
            }
        }
        return TrackRouteScanner.CurveAhead.none();
    }

    /**
     * A separate single-map Dijkstra limited to 512 settled cells and maxDist. It returns at the
     * nearest polled cell that has a slowing curved edge going forward, going sideways, or lying
     * within 1 block of the start. The reported distance is to that cell, not along the curve.
     */
    private static TrackRouteScanner.CurveAhead probeBezierAhead(
            Level level,
            BlockPos start,
            Vec3 face,
            float driveSign,
            double maxDist) {
        if (level == null || start == null || face == null || maxDist <= 1.0) {
            return TrackRouteScanner.CurveAhead.none();
        }
        PriorityQueue<SeedVisit> pq = new PriorityQueue<>(Comparator.comparingDouble(SeedVisit::dist));
        HashMap<Long, Double> best = new HashMap<>();
        HashSet<Long> settled = new HashSet<>();
        // A zero sign is treated as +1, so the sign comparisons below always have a direction.
        pq.offer(new SeedVisit(start.immutable(), 0.0, driveSign == 0f ? 1f : driveSign));
        best.put(start.asLong(), 0.0);
        int visits = 0;
        while (!pq.isEmpty() && visits < 512) {
            SeedVisit cur = pq.poll();
            long key = cur.pos().asLong();
            Double known = best.get(key);
            if (known == null || cur.dist() > known + 1e-6) continue;
            if (!settled.add(key)) continue;
            visits++;
            if (cur.dist() > maxDist) continue;

            for (Edge edge : edgesFrom(level, cur.pos())) {
                if (edge.curve() && edge.speedFactor() < 0.995f) {
                    float stepSign = driveSignForStep(face, edge.step());
                    if (cur.dist() < 1.0
                            || stepSign == 0f
                            || Math.signum(stepSign) == Math.signum(cur.driveSign())) {
                        return new TrackRouteScanner.CurveAhead(Math.max(0, cur.dist()), edge.speedFactor());
                    }
                }
                double nd = cur.dist() + edge.length();
                if (nd > maxDist) continue;
                float stepSign = driveSignForStep(face, edge.step());
                // stepSign is kept only when it has the same signum as the current sign, so every
                // entry the probe enqueues carries its starting sign.
                float nextSign = stepSign != 0f && Math.signum(stepSign) == Math.signum(cur.driveSign()) ? stepSign : cur.driveSign();
                // Steps that reverse the drive direction keep its sign, and beyond 2 blocks they are
                // dropped, so the probe cannot find curves behind the mount.
                if (cur.dist() > 2.0 && stepSign != 0f && Math.signum(stepSign) != Math.signum(cur.driveSign())) {
                    continue;
                }
                long nk = edge.to().asLong();
                Double prev = best.get(nk);
                if (prev != null && nd >= prev - 1e-6) continue;
                best.put(nk, nd);
                pq.offer(new SeedVisit(edge.to(), nd, nextSign));
            }
        }
        return TrackRouteScanner.CurveAhead.none();
    }

    /**
     * Only the horizontal part of the step counts, so slopes do not change the sign. Example:
     * facing east (1,0,0) with step (1,1,1) flattens to (0.707,0,0.707), giving dot 0.707 and sign
     * +1. Step (0,0,1) gives dot 0, so the sign is 0.
     */
    private static float driveSignForStep(Vec3 facing, Vec3 step) {
        Vec3 flat = new Vec3(step.x, 0, step.z);
        if (flat.lengthSqr() < 1.0e-8) return 0f;
        double dot = flat.normalize().dot(facing);
        if (Math.abs(dot) < 0.05) return 0f;
        return dot >= 0 ? 1f : -1f;
    }

    /**
     * Merges four edge sources in order: block-entity Bézier connections, Create's connected-track
     * walk, track-axis probes and a neighbour-cell fallback. The linked set holds the start cell
     * and each accepted target, so a cell gets at most one edge and earlier sources win.
     */
    private static List<Edge> edgesFrom(Level level, BlockPos pos) {
        ArrayList<Edge> edges = new ArrayList<>(8);
        HashSet<Long> linked = new HashSet<>();
        linked.add(pos.asLong());
        Vec3 fromCenter = Vec3.atCenterOf(pos);

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof TrackBlockEntity trackBe) {
            // For each stored curve, the far end is whichever bePositions end is not this cell. If
            // this cell matches neither end, the connection key is used.
            for (BezierConnection bc : trackBe.getConnections().values()) {
                Couple<BlockPos> ends = bc.bePositions;
                if (ends == null) continue;
                BlockPos a = ends.getFirst();
                BlockPos b = ends.getSecond();
                if (a == null || b == null) continue;
                BlockPos other = pos.equals(a) ? b : pos.equals(b) ? a : bc.getKey();
                if (other == null || !linked.add(other.asLong())) continue;
                if (!level.isLoaded(other) || !CompatibleTracks.isCompatibleTrack(level.getBlockState(other))) continue;
                double len = bc.getLength();
                // A missing or non-finite arc length falls back to the straight chord between the
                // cell positions.
                if (len <= 0.05 || !Double.isFinite(len)) {
                    len = Math.sqrt(pos.distSqr(other));
                }
                Vec3 step = Vec3.atCenterOf(other).subtract(fromCenter);
                double chord = Math.sqrt(pos.distSqr(other));
                edges.add(Edge.bezier(other.immutable(), len, step, curveSpeedFactor(len, chord)));
            }
        }

        // Anything thrown inside this block is discarded. Edges added before the throw stay, and
        // the later sources still run.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ITrackBlock) {
            try {
                TrackNodeLocation loc = new TrackNodeLocation(fromCenter).in(level);
                for (TrackNodeLocation.DiscoveredLocation disc : ITrackBlock.walkConnectedTracks(level, loc, false)) {
                    // A turn gives a Bézier edge to its far end. When the turn's key points back
                    // at this cell, the other bePositions end is used instead.
                    if (disc.connectedViaTurn() && disc.getTurn() != null) {
                        BezierConnection turn = disc.getTurn();
                        double len = turn.getLength();
                        if (len <= 0.05 || !Double.isFinite(len)) {
                            len = disc.getLocation().distanceTo(fromCenter);
                        }
                        BlockPos otherEnd = turn.getKey();
                        if (otherEnd != null && pos.equals(otherEnd) && turn.bePositions != null) {
                            BlockPos a = turn.bePositions.getFirst();
                            BlockPos b = turn.bePositions.getSecond();
                            otherEnd = pos.equals(a) ? b : a;
                        }
                        if (otherEnd != null && linked.add(otherEnd.asLong())
                                && level.isLoaded(otherEnd)
                                && CompatibleTracks.isCompatibleTrack(level.getBlockState(otherEnd))) {
                            Vec3 stepDir = Vec3.atCenterOf(otherEnd).subtract(fromCenter);
                            double chord = Math.sqrt(pos.distSqr(otherEnd));
                            edges.add(Edge.bezier(otherEnd.immutable(), len, stepDir, curveSpeedFactor(len, chord)));
                        }
                        continue;
                    }
                    // Discoveries within 0.2 blocks of this cell's centre are skipped, since they
                    // give no usable step.
                    double discLen = disc.getLocation().distanceTo(fromCenter);
                    if (discLen <= 0.2 || !Double.isFinite(discLen)) continue;
                    Vec3 stepDir = disc.getDirection();
                    if (stepDir == null || stepDir.lengthSqr() < 1.0e-8) {
                        stepDir = disc.getLocation().subtract(fromCenter);
                    }
                    // Cells listed as adjacent to the discovered location become straight edges if
                    // they lie 0.4 to 3.5 blocks away.
                    for (BlockPos adj : disc.allAdjacent()) {
                        if (!linked.add(adj.asLong())) continue;
                        if (!level.isLoaded(adj) || !CompatibleTracks.isCompatibleTrack(level.getBlockState(adj))) continue;
                        double blockLen = Math.sqrt(pos.distSqr(adj));
                        if (blockLen < 0.4 || blockLen > 3.5) continue;
                        edges.add(Edge.straight(adj.immutable(), blockLen, stepDir));
                    }
                    // The cell containing the discovered point and the cells just above and below
                    // it cover slopes, accepted up to 4.5 blocks away.
                    BlockPos at = BlockPos.containing(disc.getLocation());
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos cand = at.above(dy);
                        if (!linked.add(cand.asLong())) continue;
                        if (!level.isLoaded(cand) || !CompatibleTracks.isCompatibleTrack(level.getBlockState(cand))) continue;
                        double blockLen = Math.sqrt(pos.distSqr(cand));
                        if (blockLen < 0.4 || blockLen > 4.5) continue;
                        edges.add(Edge.straight(cand.immutable(), blockLen, stepDir));
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // Probes both directions along each track axis at three distances: twice the axis length,
        // 1 and √2. Each probe also tries one cell up and down. Example: an axis of length 1
        // probes at 2, 1 and 1.414, and candidates between 0.45 and 2.85 blocks away are kept.
        if (state.getBlock() instanceof ITrackBlock track) {
            List<Vec3> axes = track.getTrackAxes(level, pos, state);
            Vec3 center = Vec3.atBottomCenterOf(pos).add(0, track.getElevationAtCenter(level, pos, state), 0);
            for (Vec3 axis : axes) {
                if (axis.lengthSqr() < 1.0e-8) continue;
                Vec3 n = axis.normalize();
                double axisLen = Math.max(0.5, axis.length());
                double[] steps = {axisLen * 2.0, 1.0, Math.sqrt(2.0)};
                for (int sign : new int[] {-1, 1}) {
                    for (double step : steps) {
                        Vec3 tip = center.add(n.scale(sign * step));
                        BlockPos base = BlockPos.containing(tip);
                        for (int dy = -1; dy <= 1; dy++) {
                            BlockPos cand = base.above(dy);
                            if (linked.contains(cand.asLong())) continue;
                            if (!level.isLoaded(cand) || !CompatibleTracks.isCompatibleTrack(level.getBlockState(cand))) continue;
                            double candLen = Math.sqrt(pos.distSqr(cand));
                            if (candLen < 0.45 || candLen > 2.85) continue;
                            linked.add(cand.asLong());
                            edges.add(Edge.straight(cand.immutable(), candLen, Vec3.atCenterOf(cand).subtract(fromCenter)));
                        }
                    }
                }
            }
        }

        // Neighbour fallback over the 26 surrounding cells minus the pure-vertical pair, which
        // leaves 24 cells. Offsets such as (1,0,1), (1,1,0) or (1,1,1) are longer than 1.35 (√2 or
        // √3) and become bends with factor 0.9. Axis offsets of length 1 stay straight.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    if (dx == 0 && dz == 0) continue;
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (linked.contains(cursor.asLong())) continue;
                    if (!CompatibleTracks.isCompatibleTrack(level.getBlockState(cursor))) continue;
                    linked.add(cursor.asLong());
                    double diagLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    Vec3 step = new Vec3(dx, dy, dz);
                    if (diagLen > 1.35) {
                        edges.add(Edge.bend(cursor.immutable(), diagLen, step, 0.9f));
                    } else {
                        edges.add(Edge.straight(cursor.immutable(), diagLen, step));
                    }
                }
            }
        }
        return edges;
    }

    /**
     * Straightness is chord / arc, clamped to the range 0.15 to 1, so the factor runs from 0.753
     * up to 0.94. Example: arc 10 and chord 8 give 0.8, so 0.72 + 0.176 = 0.896. Degenerate input
     * gives 0.88.
     */
    private static float curveSpeedFactor(double arcLen, double chord) {
        if (arcLen <= 0.2 || chord <= 0.05) return 0.88f;
        double straightness = Mth.clamp(chord / arcLen, 0.15, 1.0);
        return (float) Mth.clamp(0.72 + 0.22 * straightness, 0.72, 0.94);
    }

    /**
     * Queue entry: a cell, its path distance and the drive sign of the half it belongs to.
     */
    private record SeedVisit(BlockPos pos, double dist, float driveSign) {}
    /**
     * One directed step to a neighbour cell. step is used only for sign classification, and
     * speedFactor is 1 for straight edges.
     */
    private record Edge(BlockPos to, double length, Vec3 step, boolean curve, float speedFactor) {
        static Edge straight(BlockPos to, double length, Vec3 step) {
            return new Edge(to, length, step, false, 1f);
        }

        static Edge bezier(BlockPos to, double length, Vec3 step, float speedFactor) {
            // Bézier factors are kept within 0.7 to 0.94, so they always stay below the 0.995
            // slowdown threshold used by scan and the probe.
            float factor = Mth.clamp(speedFactor, 0.7f, 0.94f);
            return new Edge(to, length, step, true, factor);
        }

        static Edge bend(BlockPos to, double length, Vec3 step, float speedFactor) {
            float factor = Mth.clamp(speedFactor, 0.8f, 1f);
            // A bend whose clamped factor reaches 0.99 is treated as a plain straight edge.
            return factor >= 0.99f ? straight(to, length, step) : new Edge(to, length, step, true, factor);
        }
    }
}
