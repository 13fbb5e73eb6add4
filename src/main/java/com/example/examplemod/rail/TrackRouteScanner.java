/*
 * Locates the rail track under a seeker position and measures a route along it to a registered
 * station track, producing a distance, a drive sign, the station, the first bend ahead and an
 * approach rank. scan picks the level that holds track, finds the start block below the seeker,
 * may move the start to the far end of a long Bezier connection, then runs the Create graph walker
 * (when that mod is loaded) and a block-by-block shortest-path walk; pickShorterRoute settles
 * between them. The block walk sorts station hits into with/against/any buckets for
 * pickApproachBuckets, and its parent, bend and distance maps are then reread to check the
 * approach, recover a drive sign and locate the first bend. All methods are static, and nothing is
 * shared between calls.
 */
package com.example.examplemod.rail;

import com.example.examplemod.createcompat.CreateTrackGraphWalker;
import com.simibubi.create.content.trains.track.BezierConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class TrackRouteScanner {
    /**
     * Depth for the straight-down probe (1 to 5 below); the side-column probe in findTrackBelow
     * reaches one block deeper, to 6.
     */
    public static final int TRACK_BELOW_DEPTH = 5;
    /**
     * Half-width of the 5x5 column square that findTrackBelow searches and of the box
     * preferBezierEntrance searches around the start.
     */
    public static final int TRACK_HORIZONTAL_RADIUS = 2;

    private TrackRouteScanner() {}

    @Nullable
    public static BlockPos findTrackBelow(Level level, BlockPos samplePos) {
        if (level == null || samplePos == null) {
            return null;
        }
        for (int dy = 1; dy <= TRACK_BELOW_DEPTH; dy++) {
            BlockPos trackPos = samplePos.below(dy);
            if (!level.isLoaded(trackPos)) {
                continue;
            }
            if (CompatibleTracks.isCompatibleTrack(level.getBlockState(trackPos))) {
                return trackPos;
            }
        }
        BlockPos best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (int dx = -TRACK_HORIZONTAL_RADIUS; dx <= TRACK_HORIZONTAL_RADIUS; dx++) {
            for (int dz = -TRACK_HORIZONTAL_RADIUS; dz <= TRACK_HORIZONTAL_RADIUS; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                for (int depth = 1; depth <= TRACK_BELOW_DEPTH + 1; depth++) {
                    BlockPos trackPos = samplePos.offset(dx, -depth, dz);
                    if (!level.isLoaded(trackPos)) {
                        continue;
                    }
                    if (!CompatibleTracks.isCompatibleTrack(level.getBlockState(trackPos))) {
                        continue;
                    }
                    // Horizontal offset is weighted ten times over depth, so nearness in X/Z
                    // dominates: (1,-3,0) scores 13 and beats (1,-1,1) at 21 and (2,-1,0) at 41.
                    double score = (dx * dx + dz * dz) * 10.0 + depth;
                    // Strict comparison keeps the first hit on equal scores, in loop order of
                    // ascending dx, then dz, then depth.
                    if (score < bestScore) {
                        bestScore = score;
                        best = trackPos;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Pick the dimension that actually contains a nearby track.
     */
    public static Level resolveTrackLevel(Level seekerLevel, BlockPos sampleWorldPos) {
        // Client or server-less levels are returned unchanged, so only server levels look across
        // dimensions.
        if (!(seekerLevel instanceof net.minecraft.server.level.ServerLevel server) || server.getServer() == null) {
            return seekerLevel;
        }
        // Probes the same block coordinates in each level: the seeker's own level first, then the
        // overworld, then every other loaded level.
        if (findTrackBelow(seekerLevel, sampleWorldPos) != null) {
            return seekerLevel;
        }
        net.minecraft.server.level.ServerLevel overworld = server.getServer().overworld();
        if (overworld != null && findTrackBelow(overworld, sampleWorldPos) != null) {
            return overworld;
        }
        for (net.minecraft.server.level.ServerLevel dim : server.getServer().getAllLevels()) {
            if (dim == seekerLevel || dim == overworld) {
                continue;
            }
            if (findTrackBelow(dim, sampleWorldPos) != null) {
                return dim;
            }
        }
        // With no track in any level the overworld is still returned, and scan's findTrackBelow on
        // it then yields null and Result.none().
        return overworld != null ? overworld : seekerLevel;
    }

    public static Result scanFromSeeker(BlockEntity seekerBe, Direction facing, @Nullable BlockPos preferredStationTrack) {
        // The sample supplies the level, the block position and the exact position of the seeker;
        // a null level ends the scan with no route.
        SableCompat.TrackSample sample = SableCompat.trackSample(seekerBe);
        if (sample.level() == null) {
            return Result.none();
        }
        return scan(sample.level(), sample.blockPos(), sample.exactPos(), facing, preferredStationTrack);
    }

    public static Result scan(Level level, BlockPos seekerWorldPos, Direction facing, @Nullable BlockPos preferredStationTrack) {
        // Without an exact position the seeker is taken to sit at the block centre.
        return scan(level, seekerWorldPos, Vec3.atCenterOf(seekerWorldPos), facing, preferredStationTrack);
    }

    public static Result scan(Level level, BlockPos seekerWorldPos, Vec3 exactWorldPos, Direction facing, @Nullable BlockPos preferredStationTrack) {
        // The track may lie in a different dimension than the seeker, and every later lookup uses
        // trackLevel.
        Level trackLevel = resolveTrackLevel(level, seekerWorldPos);
        BlockPos start = findTrackBelow(trackLevel, seekerWorldPos);
        if (start == null) {
            return Result.none();
        }
        // Must happen before both walkers so they start from the same block.
        start = preferBezierEntrance(trackLevel, start, exactWorldPos);

        Result createResult = null;
        // The Create walker is only called when the mod is loaded; any Throwable, linkage errors
        // included, counts as no graph result so the block walk still answers.
        if (ModList.get().isLoaded("create")) {
            try {
                createResult = CreateTrackGraphWalker.scan(trackLevel, start, exactWorldPos, facing, preferredStationTrack);
            } catch (Throwable ignored) {
                createResult = null;
            }
        }

        // The block walk always runs, even when the graph walk found a route, because
        // pickShorterRoute compares both.
        Result simpleResult = simpleScan(trackLevel, start, facing, preferredStationTrack);
        return pickShorterRoute(createResult, simpleResult, start, facing, preferredStationTrack);
    }

    /**
     * When the start sits on the near end of a Bezier connection and the seeker lies well along its chord,
     * use the far endpoint of the longest such connection as the entrance.
     */
    private static BlockPos preferBezierEntrance(Level level, BlockPos start, Vec3 exact) {
        // Returns start unchanged unless Create is loaded and every argument is non-null.
        if (level == null || start == null || exact == null || !ModList.get().isLoaded("create")) {
            return start;
        }
        try {
            BlockPos bestEntrance = null;
            double bestSpan = 0;
            for (int dx = -TRACK_HORIZONTAL_RADIUS; dx <= TRACK_HORIZONTAL_RADIUS; dx++) {
                for (int dz = -TRACK_HORIZONTAL_RADIUS; dz <= TRACK_HORIZONTAL_RADIUS; dz++) {
                    // Searches a 5x5x5 box around start for Create track block entities whose
                    // connections touch start or that block entity.
                    for (int dy = -2; dy <= 2; dy++) {
                        BlockPos at = start.offset(dx, dy, dz);
                        if (!level.isLoaded(at)) {
                            continue;
                        }
                        var be = level.getBlockEntity(at);
                        if (!(be instanceof com.simibubi.create.content.trains.track.TrackBlockEntity trackBe)) {
                            continue;
                        }
                        for (BezierConnection bc : trackBe.getConnections().values()) {
                            var ends = bc.bePositions;
                            if (ends == null) {
                                continue;
                            }
                            BlockPos a = ends.getFirst();
                            BlockPos b = ends.getSecond();
                            if (a == null || b == null) {
                                continue;
                            }
                            // Only connections with an endpoint at start or at the block entity
                            // holding them are considered.
                            if (!start.equals(a) && !start.equals(b) && !at.equals(a) && !at.equals(b)) {
                                continue;
                            }
                            double len = bc.getLength();
                            // Connections of length 2 or less, or with a non-finite length, cannot
                            // shift the entrance.
                            if (len <= 2.0 || !Double.isFinite(len)) {
                                continue;
                            }
                            Vec3 va = Vec3.atCenterOf(a);
                            Vec3 vb = Vec3.atCenterOf(b);
                            double da = exact.distanceTo(va);
                            double db = exact.distanceTo(vb);
                            // Cheap ellipse test: the seeker must be near both ends together; for
                            // a length-20 connection da + db must stay under 37.
                            if (da + db >= len * 1.35 + 10) {
                                continue;
                            }
                            Vec3 ab = vb.subtract(va);
                            double chordSq = ab.lengthSqr();
                            if (chordSq < 1.0e-6) {
                                continue;
                            }
                            // t is the seeker's projection as a fraction of the chord from a to b,
                            // clamped to 0..1.
                            double t = Mth.clamp(exact.subtract(va).dot(ab) / chordSq, 0, 1);
                            Vec3 closest = va.add(ab.scale(t));
                            // Lateral tolerance grows with the chord: a 30-block chord allows 6
                            // blocks off the line, short chords allow 4.5.
                            if (exact.distanceTo(closest) > Math.max(4.5, Math.sqrt(chordSq) * 0.2)) {
                                continue;
                            }
                            // Projections close to either endpoint are rejected.
                            if (t <= 0.08 || t >= 0.95) {
                                continue;
                            }
                            BlockPos nearer = da <= db ? a : b;
                            BlockPos farther = da <= db ? b : a;
                            // The start must be the endpoint closer to the seeker, so the seeker
                            // is moving away from it along the connection.
                            if (!start.equals(nearer)) {
                                continue;
                            }
                            // Only seekers at least 45% along the chord switch; the longest
                            // qualifying connection wins. Example: a 40-long connection from start
                            // with the seeker at t = 0.6 makes its far end the entrance, while at
                            // t = 0.3 start is kept.
                            if (t >= 0.45 && len > bestSpan) {
                                bestSpan = len;
                                bestEntrance = farther;
                            }
                        }
                    }
                }
            }
            return bestEntrance != null ? bestEntrance : start;
        } catch (Throwable ignored) {
            return start;
        }
    }

    /**
     * Chooses between the Create graph route and the simple block walk, preferring the shorter one
     * unless only the Create route reports a curve.
     */
    private static Result pickShorterRoute(@Nullable Result create, @Nullable Result simple, BlockPos start,
                                           Direction facing, @Nullable BlockPos preferred) {
        // A route that is null or not found is treated as absent; when only one exists it is
        // returned as is.
        boolean cOk = create != null && create.found();
        boolean sOk = simple != null && simple.found();
        if (!cOk && !sOk) {
            return Result.none();
        }
        if (!cOk) {
            return simple;
        }
        if (!sOk) {
            return create;
        }

        // The block walk reports a curve factor of 0.90 whenever its path has a bend, so the 0.995
        // threshold flags any reported bend from either source.
        boolean createHasCurve = Double.isFinite(create.nextCurveDistance()) && create.curveSpeedFactor() < 0.995F;
        boolean simpleHasCurve = Double.isFinite(simple.nextCurveDistance()) && simple.curveSpeedFactor() < 0.995F;

        // Keep the curve-aware graph route when only it reports a curve, even if the simple walk is shorter.
        if (createHasCurve && !simpleHasCurve) {
            return create;
        }

        double cDist = create.trackDistance();
        double sDist = simple.trackDistance();

        // Needs a 12% margin: simple 80 against graph 100 gives 89.6 < 100, so simple wins, but
        // only when the graph route reports no curve.
        if (sDist * 1.12 < cDist && !createHasCurve) {
            return simple;
        }
        // The graph route wins on a 12% margin regardless of curves.
        if (cDist * 1.12 < sDist) {
            return create;
        }

        // geoHint is +1 when the preferred station lies ahead of the facing, -1 when behind, 0
        // when sideways or unknown.
        float geoHint = 0f;
        if (preferred != null && facing != null) {
            Vec3Face face = new Vec3Face(facing);
            geoHint = face.sign(preferred.getX() - start.getX(), preferred.getZ() - start.getZ());
        }
        // Direction-of-travel decides ties when the preferred station lies behind.
        if (geoHint < 0f) {
            // A route counts as reversing when it drives backward or ranks as arriving against the
            // station's approach.
            boolean cRev = create.driveSign() < 0f || create.approachRank() == 1;
            boolean sRev = simple.driveSign() < 0f || simple.approachRank() == 1;
            if (cRev && !sRev) {
                return create;
            }
            if (sRev && !cRev) {
                return createHasCurve && !simpleHasCurve ? create : simple;
            }
            // Both or neither reversing: the graph route wins when it reports a curve or is not
            // longer.
            return createHasCurve || cDist <= sDist ? create : simple;
        }

        // Near tie (within ~25%): prefer with-approach, then shorter, then curve-aware graph routes.
        double slack = Math.max(24, Math.min(cDist, sDist) * 0.25);
        if (Math.abs(cDist - sDist) <= slack) {
            if (create.approachRank() < simple.approachRank()) {
                return create;
            }
            if (simple.approachRank() < create.approachRank()) {
                return createHasCurve ? create : simple;
            }
        }
        // Outside those cases a gap above 0.75 blocks decides, and the simple walk again needs the
        // graph route to report no curve.
        if (sDist + 0.75 < cDist && !createHasCurve) {
            return simple;
        }
        if (cDist + 0.75 < sDist) {
            return create;
        }
        return createHasCurve || cDist <= sDist ? create : simple;
    }

    private static Result simpleScan(Level level, BlockPos start, Direction facing, @Nullable BlockPos preferred) {
        // Station track blocks that can serve as destinations; the walk ends without a route when
        // there are none.
        Set<BlockPos> targets = RegisteredStationTracks.collectBoundTracksForPathfinding(
                level, start, preferred, 256);
        if (targets.isEmpty()) {
            return Result.none();
        }
        // Starting beside a station gives a zero-distance route with drive sign +1 and rank
        // RANK_WITH.
        if (isNearAny(start, targets)) {
            BlockPos hit = nearestTarget(start, targets);
            return Result.of(0.0, 1f, hit, start);
        }

        // Dijkstra over track blocks keyed by packed positions: best holds the shortest known
        // distance, parent the predecessor, viaBend whether the step into a node was a bend,
        // settled the nodes already expanded.
        PriorityQueue<SeedVisit> pq = new PriorityQueue<>(Comparator.comparingDouble(SeedVisit::dist));
        HashMap<Long, Double> best = new HashMap<>();
        HashMap<Long, Long> parent = new HashMap<>();
        HashMap<Long, Boolean> viaBend = new HashMap<>();
        HashSet<Long> settled = new HashSet<>();
        Vec3Face face = new Vec3Face(facing);
        float geoHint = 0f;
        if (preferred != null) {
            geoHint = face.sign(preferred.getX() - start.getX(), preferred.getZ() - start.getZ());
        }
        // Prefer the outbound neighbor on the correct end of the train; if sign is unknown, seed both.
        for (Neighbor n : neighbors(level, start)) {
            // Each seed carries the drive sign of its first step relative to the facing, and every
            // node reached from it inherits that sign.
            float sign = face.sign(n.stepX(), n.stepZ());
            if (sign == 0f) {
                sign = geoHint != 0f ? geoHint : face.sign(n.to().getX() - start.getX(), n.to().getZ() - start.getZ());
            }
            // A step perpendicular to the facing is seeded with both signs; both queue entries
            // have equal distance, and whichever is polled first settles the node and skips the
            // other.
            if (sign == 0f) {
                offerSeed(pq, best, parent, viaBend, start, n, 1f);
                offerSeed(pq, best, parent, viaBend, start, n, -1f);
            } else {
                offerSeed(pq, best, parent, viaBend, start, n, sign);
            }
        }
        if (pq.isEmpty()) {
            return Result.none();
        }

        BlockPos withStation = null, withReach = null;
        double withDist = Double.POSITIVE_INFINITY;
        float withSign = 0f;
        BlockPos withGeoStation = null, withGeoReach = null;
        double withGeoDist = Double.POSITIVE_INFINITY;
        float withGeoSign = 0f;
        BlockPos againstStation = null, againstReach = null;
        double againstDist = Double.POSITIVE_INFINITY;
        float againstSign = 0f;
        BlockPos againstGeoStation = null, againstGeoReach = null;
        double againstGeoDist = Double.POSITIVE_INFINITY;
        float againstGeoSign = 0f;
        BlockPos anyStation = null, anyReach = null;
        double anyDist = Double.POSITIVE_INFINITY;
        float anySign = 0f;
        // Seeds that are themselves next to a station are scored here, because the main loop only
        // tests neighbours of polled nodes.
        for (Neighbor n : neighbors(level, start)) {
            if (isNearAny(n.to(), targets)) {
                BlockPos hit = nearestTarget(n.to(), targets);
                float seedSign = face.sign(n.stepX(), n.stepZ());
                if (seedSign == 0f) {
                    // A perpendicular seed step takes the geometric hint, or +1 when that is also
                    // zero.
                    seedSign = geoHint != 0f ? geoHint : 1f;
                }
                ArrivalScore score = scoreArrival(level, start, hit, seedSign, geoHint);
                if (score.with && n.length() < withDist) {
                    withStation = hit;
                    withReach = n.to();
                    withDist = n.length();
                    withSign = seedSign;
                    // Only hits in the with buckets record a parent link here.
                    parent.put(n.to().asLong(), start.asLong());
                }
                if (score.withGeo && n.length() < withGeoDist) {
                    withGeoStation = hit;
                    withGeoReach = n.to();
                    withGeoDist = n.length();
                    withGeoSign = seedSign;
                    parent.put(n.to().asLong(), start.asLong());
                }
                if (score.against && n.length() < againstDist) {
                    againstStation = hit;
                    againstReach = n.to();
                    againstDist = n.length();
                    againstSign = seedSign;
                }
                if (score.againstGeo && n.length() < againstGeoDist) {
                    againstGeoStation = hit;
                    againstGeoReach = n.to();
                    againstGeoDist = n.length();
                    againstGeoSign = seedSign;
                }
                if (n.length() < anyDist) {
                    anyStation = hit;
                    anyReach = n.to();
                    anyDist = n.length();
                    anySign = seedSign;
                }
            }
        }

        // The walk stops after 8192 expanded nodes; hits found so far are still used.
        final int MAX_VISITS = 8192;
        int visits = 0;
        while (!pq.isEmpty() && visits < MAX_VISITS) {
            SeedVisit cur = pq.poll();
            long key = cur.pos.asLong();
            Double known = best.get(key);
            // Stale queue entries whose distance exceeds the best known one are skipped.
            if (known == null || cur.dist > known + 1.0e-6) {
                continue;
            }
            if (!settled.add(key)) {
                continue;
            }
            visits++;
            // Only prune past a with-approach hit when the preferred station is not behind,
            // or an against hit has already been recorded.
            boolean canPruneOnWith = geoHint >= 0 || againstStation != null || againstGeoStation != null;
            if (canPruneOnWith && withStation != null && cur.dist >= withDist - 1.0e-6) {
                continue;
            }
            for (Neighbor nx : neighbors(level, cur.pos)) {
                long nk = nx.to().asLong();
                double nd = cur.dist + nx.length();
                // Read before the hit test, whose with branch records nd, so the reached node is still
                // queued when pruning is off.
                Double prev = best.get(nk);
                if (isNearAny(nx.to(), targets)) {
                    BlockPos hitNext = nearestTarget(nx.to(), targets);
                    // Arrival is judged from the node before the station track, with the drive
                    // sign inherited from the seed.
                    ArrivalScore scoreNext = scoreArrival(level, cur.pos, hitNext, cur.driveSign, geoHint);
                    if (scoreNext.with && nd < withDist) {
                        withStation = hitNext;
                        withReach = nx.to();
                        withDist = nd;
                        withSign = cur.driveSign;
                        parent.put(nk, key);
                        // Only the with branch writes best, and the prev read above keeps the
                        // reached node queueable.
                        best.put(nk, nd);
                    }
                    if (scoreNext.withGeo && nd < withGeoDist) {
                        withGeoStation = hitNext;
                        withGeoReach = nx.to();
                        withGeoDist = nd;
                        withGeoSign = cur.driveSign;
                        parent.put(nk, key);
                    }
                    if (scoreNext.against && nd < againstDist) {
                        againstStation = hitNext;
                        againstReach = nx.to();
                        againstDist = nd;
                        againstSign = cur.driveSign;
                        // Against and any hits set a parent link only when none exists, so a with
                        // path already recorded to this node is kept.
                        if (againstReach != null && parent.get(nk) == null) {
                            parent.put(nk, key);
                        }
                    }
                    if (scoreNext.againstGeo && nd < againstGeoDist) {
                        againstGeoStation = hitNext;
                        againstGeoReach = nx.to();
                        againstGeoDist = nd;
                        againstGeoSign = cur.driveSign;
                    }
                    if (nd < anyDist) {
                        anyStation = hitNext;
                        anyReach = nx.to();
                        anyDist = nd;
                        anySign = cur.driveSign;
                        if (parent.get(nk) == null) {
                            parent.put(nk, key);
                        }
                    }
                }
                // Settled nodes were still tested as hits above but are never queued again.
                if (settled.contains(nk)) {
                    continue;
                }
                boolean pruneWith = canPruneOnWith && withStation != null && nd >= withDist - 1.0e-6;
                if (pruneWith) {
                    continue;
                }
                if (prev == null || nd < prev - 1.0e-6) {
                    best.put(nk, nd);
                    parent.put(nk, key);
                    // Diagonal step = curve/bend on the rail graph.
                    viaBend.put(nk, nx.length() > 1.35);
                    pq.offer(new SeedVisit(nx.to(), nd, cur.driveSign));
                }
            }
        }

        // Geometry-matched hits outrank plain ones within each bucket; with and against picks are
        // then compared by distance and any is the fallback.
        Pick pick = pickApproachBuckets(
                geoHint,
                withGeoStation, withGeoReach, withGeoDist, withGeoSign,
                withStation, withReach, withDist, withSign,
                againstGeoStation, againstGeoReach, againstGeoDist, againstGeoSign,
                againstStation, againstReach, againstDist, againstSign,
                anyStation, anyReach, anyDist, anySign);
        if (pick == null) {
            return Result.none();
        }

        BlockPos bestStation = pick.station;
        BlockPos bestReach = pick.reach;
        double bestDist = pick.dist;
        float bestSign = pick.sign;
        int approachRank = pick.rank;

        // Reject a with-approach pick whose walked path actually arrives against a constrained station.
        if (approachRank == Result.RANK_WITH
                && StationApproachUtil.hasApproachConstraint(level, bestStation)
                && StationApproachUtil.pathApproachesAgainst(level, start, bestReach, parent, bestStation)) {
            return Result.none();
        }

        // A zero sign falls back in turn to the path's first step, the geometric hint, the shorter
        // end by separate searches, and finally +1.
        if (bestSign == 0f) {
            float pathSign = driveSignFromParent(start, bestReach, parent, face);
            if (pathSign != 0f) {
                bestSign = pathSign;
            } else {
                bestSign = geoHint != 0f ? geoHint : preferShorterEndSign(level, start, facing, preferred);
                if (bestSign == 0f) {
                    bestSign = 1f;
                }
            }
        }

        // Scans the parent chain for the first bend, using best to give the distance to it.
        CurveAhead curve = firstCurveAlongPath(start, bestReach, parent, viaBend, best);
        return Result.of(bestDist, bestSign, bestStation, start, curve.distance(), curve.speedFactor(), approachRank);
    }

    private static void offerSeed(PriorityQueue<SeedVisit> pq, HashMap<Long, Double> best,
                                  HashMap<Long, Long> parent, HashMap<Long, Boolean> viaBend,
                                  BlockPos start, Neighbor n, float sign) {
        long key = n.to().asLong();
        Double prev = best.get(key);
        // best, parent and viaBend change only when strictly shorter, but the seed is queued in
        // both branches so a second sign for the same node still reaches the queue.
        if (prev == null || n.length() < prev - 1.0e-6) {
            best.put(key, n.length());
            parent.put(key, start.asLong());
            // Steps longer than 1.35 are every step except a flat single-axis one, so slopes
            // (length about 1.414) and flat diagonals both count as bends.
            viaBend.put(key, n.length() > 1.35);
            pq.offer(new SeedVisit(n.to(), n.length(), sign));
        } else {
            pq.offer(new SeedVisit(n.to(), n.length(), sign));
        }
    }

    private static double horizontal(BlockPos a, @Nullable BlockPos b) {
        // Distance in the X/Z plane only, ignoring height; a null position gives infinity.
        if (a == null || b == null) {
            return Double.POSITIVE_INFINITY;
        }
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Nullable
    public static Pick pickApproachBuckets(float geoHint,
                                           @Nullable BlockPos withGeoStation, BlockPos withGeoReach,
                                           double withGeoDist, float withGeoSign,
                                           @Nullable BlockPos withStation, BlockPos withReach,
                                           double withDist, float withSign,
                                           @Nullable BlockPos againstGeoStation, BlockPos againstGeoReach,
                                           double againstGeoDist, float againstGeoSign,
                                           @Nullable BlockPos againstStation, BlockPos againstReach,
                                           double againstDist, float againstSign,
                                           @Nullable BlockPos anyStation, BlockPos anyReach,
                                           double anyDist, float anySign) {
        // Geometry-matched hits take precedence within each bucket.
        Pick with = null;
        // Each bucket takes its geometry-matched hit when present, else its plain hit.
        if (withGeoStation != null) {
            with = new Pick(withGeoStation, withGeoReach, withGeoDist, withGeoSign, Result.RANK_WITH);
        } else if (withStation != null) {
            with = new Pick(withStation, withReach, withDist, withSign, Result.RANK_WITH);
        }
        Pick against = null;
        if (againstGeoStation != null) {
            against = new Pick(againstGeoStation, againstGeoReach, againstGeoDist, againstGeoSign, Result.RANK_AGAINST);
        } else if (againstStation != null) {
            against = new Pick(againstStation, againstReach, againstDist, againstSign, Result.RANK_AGAINST);
        }
        Pick any = anyStation != null
                ? new Pick(anyStation, anyReach, anyDist, anySign, Result.RANK_ANY)
                : null;

        if (with != null && against != null) {
            // The with-approach pick wins unless the against pick is more than 5% shorter.
            if (with.dist <= against.dist * 1.05) {
                return with;
            }
            if (against.dist <= with.dist * 1.05) {
                return against;
            }
            return with.dist <= against.dist ? with : against;
        }
        // A fallback any pick driving the opposite way replaces the with pick when it is over 5%
        // shorter: any 90 at -1 beats with 100 at +1 because 94.5 < 100.
        if (with != null && any != null && any.sign != 0f
                && Math.signum(any.sign) != Math.signum(with.sign)
                && any.dist * 1.05 < with.dist) {
            return any;
        }
        // Order of fallback: with, then against, then any; null when no bucket holds a station.
        return with != null ? with : against != null ? against : any;
    }

    private static float driveSignFromParent(BlockPos start, BlockPos end, java.util.Map<Long, Long> parent, Vec3Face face) {
        // Follows parent links back from end to the node whose parent is start, which is the first
        // step of the path; gives up after 4096 links, on a broken chain, or when end is start.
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
        if (firstStep == null) {
            return 0f;
        }
        BlockPos next = BlockPos.of(firstStep);
        // The sign of that first step against the facing, via Vec3Face.sign.
        return face.sign(next.getX() - start.getX(), next.getZ() - start.getZ());
    }

    public static CurveAhead firstCurveAlongPath(BlockPos start, BlockPos station,
                                                 java.util.Map<Long, Long> parent,
                                                 java.util.Map<Long, Boolean> viaBend,
                                                 java.util.Map<Long, Double> best) {
        // Walks parent links from the reached node toward start (at most 4096) and reverses them
        // into start-to-station order.
        ArrayList<Long> rev = new ArrayList<>();
        Long cur = station.asLong();
        Long startKey = start.asLong();
        for (int i = 0; i < 4096 && cur != null; i++) {
            rev.add(cur);
            if (cur.equals(startKey)) {
                break;
            }
            cur = parent.get(cur);
        }
        Collections.reverse(rev);
        // The first node entered by a bend marks the curve; its distance is that of the node
        // before it, or 0 when that node is start.
        for (int idx = 1; idx < rev.size(); idx++) {
            long node = rev.get(idx);
            if (Boolean.TRUE.equals(viaBend.get(node))) {
                long prev = rev.get(idx - 1);
                double at = Objects.equals(prev, startKey) ? 0.0 : best.getOrDefault(prev, 0.0);
                // Any bend reports a fixed speed factor of 0.90.
                return new CurveAhead(Math.max(0, at), 0.90F);
            }
        }
        return CurveAhead.none();
    }

    public static float preferShorterEndSign(Level level, @Nullable BlockPos start, Direction facing,
                                             @Nullable BlockPos preferred) {
        if (level == null || start == null || preferred == null || facing == null) {
            return 0f;
        }
        // Returns 0 when any argument is null or start is not a compatible track.
        if (!CompatibleTracks.isCompatibleTrack(level.getBlockState(start))) {
            return 0f;
        }
        // Runs two separate searches, one seeded only with forward steps and one only with
        // backward steps.
        double fwd = shortestDistSeeded(level, start, facing, preferred, 1f);
        double back = shortestDistSeeded(level, start, facing, preferred, -1f);
        if (!Double.isFinite(fwd) && !Double.isFinite(back)) {
            return 0f;
        }
        if (!Double.isFinite(fwd)) {
            return -1f;
        }
        if (!Double.isFinite(back)) {
            return 1f;
        }
        // A one-block margin is needed: forward 30 against backward 28.5 gives -1, but backward
        // 29.5 is a tie and gives 0.
        if (back + 1.0 < fwd) {
            return -1f;
        }
        if (fwd + 1.0 < back) {
            return 1f;
        }
        return 0f;
    }

    private static double shortestDistSeeded(Level level, BlockPos start, Direction facing,
                                             BlockPos preferred, float signFilter) {
        // Single-target Dijkstra; the target counts as reached when within 1.75 of a settled node,
        // the same test isNearAny uses.
        java.util.Set<BlockPos> targets = java.util.Set.of(preferred.immutable());
        if (isNearAny(start, targets)) {
            return 0;
        }
        record Visit(BlockPos pos, double dist) {}
        PriorityQueue<Visit> pq = new PriorityQueue<>(Comparator.comparingDouble(Visit::dist));
        java.util.HashMap<Long, Double> best = new java.util.HashMap<>();
        java.util.HashSet<Long> settled = new java.util.HashSet<>();
        Vec3Face face = new Vec3Face(facing);
        for (Neighbor n : neighbors(level, start)) {
            float sign = face.sign(n.stepX(), n.stepZ());
            // Seed steps perpendicular to the facing or of the other sign are left out, so a track
            // with only a sideways exit yields infinity.
            if (sign == 0f || Math.signum(sign) != Math.signum(signFilter)) {
                continue;
            }
            long key = n.to().asLong();
            best.put(key, n.length());
            pq.offer(new Visit(n.to(), n.length()));
        }
        if (pq.isEmpty()) {
            return Double.POSITIVE_INFINITY;
        }
        // At most 2048 nodes are expanded; not reaching the target within that gives infinity.
        final int MAX_VISITS = 2048;
        int visits = 0;
        while (!pq.isEmpty() && visits < MAX_VISITS) {
            Visit cur = pq.poll();
            long key = cur.pos.asLong();
            Double known = best.get(key);
            if (known == null || cur.dist > known + 1.0e-6 || !settled.add(key)) {
                continue;
            }
            visits++;
            // Because the hit test runs when a node is settled, the returned distance is the
            // shortest to any node next to the target.
            if (isNearAny(cur.pos, targets)) {
                return cur.dist;
            }
            for (Neighbor n : neighbors(level, cur.pos)) {
                long nk = n.to().asLong();
                if (settled.contains(nk)) {
                    continue;
                }
                double nd = cur.dist + n.length();
                Double prev = best.get(nk);
                if (prev != null && nd >= prev - 1.0e-6) {
                    continue;
                }
                best.put(nk, nd);
                pq.offer(new Visit(n.to(), nd));
            }
        }
        return Double.POSITIVE_INFINITY;
    }

    public static ArrivalScore scoreArrival(Level level, BlockPos from, BlockPos hit, float driveSign, float geoHint) {
        // geoMatch is true only when the preferred station has a known side and the drive sign
        // points the same way.
        boolean geoMatch = geoHint != 0f && Math.signum(driveSign) == Math.signum(geoHint);
        boolean against = StationApproachUtil.isClearlyAgainst(level, hit, from);
        // with and against never hold together; a constrained station can give neither, leaving
        // the hit only for the any bucket.
        boolean with = !against && StationApproachUtil.isValidApproach(level, hit, from);
        // Stations without an approach constraint accept arrivals from either side.
        if (!StationApproachUtil.hasApproachConstraint(level, hit)) {
            with = true;
            against = false;
        }
        // The geometry-matched flags are the plain flags narrowed by geoMatch.
        return new ArrivalScore(with, with && geoMatch, against, against && geoMatch);
    }

    public static boolean hasDirectionalExit(Level level, BlockPos start, Direction facing, float wantSign) {
        if (level == null || start == null || facing == null || wantSign == 0f) {
            return false;
        }
        // The Create graph is asked first; otherwise any neighbouring step whose dot with the
        // facing goes past 0.05 in the wanted direction counts.
        if (ModList.get().isLoaded("create")
                && CreateTrackGraphWalker.hasDirectionalExit(level, start, facing, wantSign)) {
            return true;
        }
        double fx = facing.getStepX();
        double fz = facing.getStepZ();
        for (Neighbor n : neighbors(level, start)) {
            // The step is not normalised, so a diagonal step along the facing gives a dot of 1.
            double dot = n.stepX() * fx + n.stepZ() * fz;
            if (wantSign > 0f && dot > 0.05) {
                return true;
            }
            if (wantSign < 0f && dot < -0.05) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNearAny(BlockPos pos, java.util.Set<BlockPos> targets) {
        // Exact membership is tried before the linear scan.
        if (targets.contains(pos)) {
            return true;
        }
        for (BlockPos t : targets) {
            // closerThan compares squared distance with 1.75 squared, so any block in the
            // surrounding 3x3x3 cube (at most about 1.732 away) counts as near.
            if (pos.closerThan(t, 1.75)) {
                return true;
            }
        }
        return false;
    }

    public static BlockPos nearestTarget(BlockPos pos, java.util.Set<BlockPos> targets) {
        BlockPos best = null;
        double bestD = Double.POSITIVE_INFINITY;
        for (BlockPos t : targets) {
            // Squared distance avoids a square root; equal distances keep the first target the set
            // iterates.
            double d = pos.distSqr(t);
            if (d < bestD) {
                bestD = d;
                best = t;
            }
        }
        // An empty target set returns pos itself, not null.
        return best != null ? best : pos;
    }

    private static List<Neighbor> neighbors(Level level, BlockPos pos) {
        // Candidates are the 3x3x3 cube around pos minus the column straight above and below, up
        // to 24 positions.
        ArrayList<Neighbor> out = new ArrayList<>(12);
        java.util.HashSet<Long> seen = new java.util.HashSet<>();
        seen.add(pos.asLong());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    // Pure vertical steps are excluded, so every neighbour has a horizontal
                    // component and a usable sign.
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (!seen.add(cursor.asLong())) {
                        continue;
                    }
                    if (!CompatibleTracks.isCompatibleTrack(level.getBlockState(cursor))) {
                        continue;
                    }
                    // Step lengths are 1 for flat axis steps, about 1.414 for flat diagonals or
                    // sloped axis steps and about 1.732 for sloped diagonals.
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    out.add(new Neighbor(cursor.immutable(), len, dx, dz));
                }
            }
        }
        return out;
    }

    /**
     * stepX and stepZ hold the horizontal offset of the step (each -1, 0 or 1) for sign tests
     * against the facing.
     */
    private record Neighbor(BlockPos to, double length, double stepX, double stepZ) {}

    /**
     * Queue entry carrying the drive sign inherited from its seed.
     */
    private record SeedVisit(BlockPos pos, double dist, float driveSign) {}

    public record Pick(BlockPos station, BlockPos reach, double dist, float sign, int rank) {}

    /**
     * Distance to the first bend and the speed factor to apply there.
     */
    public record CurveAhead(double distance, float speedFactor) {
        public static CurveAhead none() {
            // Infinite distance and factor 1 mean no curve; pickShorterRoute treats factors at or
            // above 0.995 as no curve.
            return new CurveAhead(Double.POSITIVE_INFINITY, 1.0F);
        }
    }

    /**
     * with/against come from the station's approach constraint; the Geo variants also require the
     * drive sign to match the preferred station's side.
     */
    public record ArrivalScore(boolean with, boolean withGeo, boolean against, boolean againstGeo) {}

    public record Result(boolean found, double trackDistance, float driveSign,
                         @Nullable BlockPos stationTrack, @Nullable BlockPos startTrack,
                         double nextCurveDistance, float curveSpeedFactor, int approachRank) {
        /** Lower rank wins when several stations are walkable — matches obvious track direction first. */
        public static final int RANK_WITH = 0;
        /**
         * Used for hits whose arrival is clearly against a constrained station.
         */
        public static final int RANK_AGAINST = 1;
        /**
         * Used for the any bucket and as the default of the six-argument of.
         */
        public static final int RANK_ANY = 2;

        public static Result none() {
            // Not found, zero distance and sign, no positions, no curve, and the weakest rank.
            return new Result(false, 0, 0, null, null, Double.POSITIVE_INFINITY, 1.0F, RANK_ANY);
        }

        public static Result of(double trackDistance, float driveSign, @Nullable BlockPos stationTrack,
                                @Nullable BlockPos startTrack) {
            // Used for zero-distance arrivals: no curve ahead and rank RANK_WITH.
            return new Result(true, trackDistance, driveSign, stationTrack, startTrack,
                    Double.POSITIVE_INFINITY, 1.0F, RANK_WITH);
        }

        public static Result of(double trackDistance, float driveSign, @Nullable BlockPos stationTrack,
                                @Nullable BlockPos startTrack, double nextCurveDistance, float curveSpeedFactor) {
            // Without an explicit rank the result is ranked RANK_ANY.
            return of(trackDistance, driveSign, stationTrack, startTrack, nextCurveDistance, curveSpeedFactor, RANK_ANY);
        }

        public static Result of(double trackDistance, float driveSign, @Nullable BlockPos stationTrack,
                                @Nullable BlockPos startTrack, double nextCurveDistance, float curveSpeedFactor, int approachRank) {
            return new Result(true, trackDistance, driveSign, stationTrack, startTrack,
                    nextCurveDistance, curveSpeedFactor, approachRank);
        }
    }

    private record Vec3Face(double x, double z) {
        /**
         * Keeps only the horizontal components of the facing, which are 0 or ±1 for each
         * direction.
         */
        Vec3Face(Direction facing) {
            this(facing.getStepX(), facing.getStepZ());
        }

        float sign(double stepX, double stepZ) {
            // The step is normalised before the dot product, so a diagonal and an axis step along
            // the facing both give +1.
            double flat = stepX * stepX + stepZ * stepZ;
            if (flat < 1.0e-8) {
                return 0f;
            }
            double inv = 1.0 / Math.sqrt(flat);
            double dot = stepX * inv * x + stepZ * inv * z;
            // Near-perpendicular steps give 0: facing north, step (1,0) gives 0, while step (1,-1)
            // gives a dot of about 0.707 and thus +1.
            if (Math.abs(dot) < 0.05) {
                return 0f;
            }
            return dot >= 0.0 ? 1f : -1f;
        }
    }
}
