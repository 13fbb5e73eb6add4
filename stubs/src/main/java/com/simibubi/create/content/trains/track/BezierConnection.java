// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's BezierConnection, a curved track between two track blocks.
package com.simibubi.create.content.trains.track;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class BezierConnection {
    private static final int LENGTH_SAMPLES = 64;

    /** This block first, the far end second. */
    public Couple<BlockPos> bePositions;
    /** Where the curve leaves each block. */
    public Couple<Vec3> starts;
    /** Direction from each start into the curve. */
    public Couple<Vec3> axes;
    public Couple<Vec3> normals;
    public boolean primary;

    private Vec3 handle1;
    private Vec3 handle2;
    private double length = -1;

    public BezierConnection(Couple<BlockPos> positions, Couple<Vec3> starts, Couple<Vec3> axes, Couple<Vec3> normals,
            boolean primary) {
        this.bePositions = positions;
        this.starts = starts;
        this.axes = axes;
        this.normals = normals;
        this.primary = primary;
    }

    public BezierConnection(CompoundTag tag) {
        this(Couple.create(BlockPos.of(tag.getLongArray("Positions")[0]), BlockPos.of(tag.getLongArray("Positions")[1])),
                readVecs(tag.getCompound("Starts")), readVecs(tag.getCompound("Axes")),
                readVecs(tag.getCompound("Normals")), tag.getBoolean("Primary"));
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putLongArray("Positions", new long[] {bePositions.getFirst().asLong(), bePositions.getSecond().asLong()});
        tag.put("Starts", writeVecs(starts));
        tag.put("Axes", writeVecs(axes));
        tag.put("Normals", writeVecs(normals));
        tag.putBoolean("Primary", primary);
        return tag;
    }

    private static CompoundTag writeVecs(Couple<Vec3> vecs) {
        CompoundTag tag = new CompoundTag();
        double[] d = {vecs.getFirst().x, vecs.getFirst().y, vecs.getFirst().z, vecs.getSecond().x, vecs.getSecond().y, vecs.getSecond().z};
        for (int i = 0; i < d.length; i++) tag.putDouble(String.valueOf(i), d[i]);
        return tag;
    }

    private static Couple<Vec3> readVecs(CompoundTag tag) {
        return Couple.create(new Vec3(tag.getDouble("0"), tag.getDouble("1"), tag.getDouble("2")),
                new Vec3(tag.getDouble("3"), tag.getDouble("4"), tag.getDouble("5")));
    }

    /** The same curve seen from the far end. */
    public BezierConnection secondary() {
        return new BezierConnection(bePositions.swap(), starts.swap(), axes.swap(), normals.swap(), !primary);
    }

    public BlockPos getKey() {
        return bePositions.getSecond();
    }

    public double getLength() {
        resolve();
        return length;
    }

    /** The point at t (0 at the first start, 1 at the second) along the cubic bezier. */
    public Vec3 getPosition(double t) {
        resolve();
        double u = 1 - t;
        return starts.getFirst().scale(u * u * u)
                .add(handle1.scale(3 * u * u * t))
                .add(handle2.scale(3 * u * t * t))
                .add(starts.getSecond().scale(t * t * t));
    }

    /**
     * Handles follow each axis. A turn by angle a on a circle of radius r needs handles of
     * 4/3·tan(a/4)·r; a straight or S-shaped run uses a third of the chord.
     */
    private void resolve() {
        if (length >= 0) return;
        Vec3 a1 = axes.getFirst().normalize();
        Vec3 a2 = axes.getSecond().normalize();
        double chord = starts.getFirst().distanceTo(starts.getSecond());
        double angle = Math.acos(Math.max(-1, Math.min(1, a1.dot(a2.scale(-1)))));
        double handle = chord / 3;
        if (angle > 1e-3 && Math.PI - angle > 1e-3) {
            double radius = chord / (2 * Math.sin(angle / 2));
            handle = 4.0 / 3.0 * Math.tan(angle / 4) * radius;
        }
        handle1 = starts.getFirst().add(a1.scale(handle));
        handle2 = starts.getSecond().add(a2.scale(handle));
        length = 0;
        Vec3 previous = starts.getFirst();
        for (int i = 1; i <= LENGTH_SAMPLES; i++) {
            Vec3 point = getPosition(i / (double) LENGTH_SAMPLES);
            length += point.distanceTo(previous);
            previous = point;
        }
    }
}
