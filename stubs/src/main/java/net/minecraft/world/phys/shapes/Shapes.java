// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): shape building; joins support OR of boxes only.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return joinUnoptimized(a, b, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape... others) {
        for (VoxelShape o : others) a = or(a, o);
        return a;
    }

    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        // Throws for any operator but OR, unlike Minecraft, which joins shapes under every
        // BooleanOp; boxes are concatenated, so overlapping boxes are kept as they are.
        if (op != BooleanOp.OR) throw new UnsupportedOperationException("stand-in joins boxes with OR only");
        List<AABB> out = new ArrayList<>(a.boxes);
        out.addAll(b.boxes);
        return new VoxelShape(out);
    }
}
