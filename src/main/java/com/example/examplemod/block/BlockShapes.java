/*
 * Precomputes the voxel shapes used by turnstile halves, the ticket machine and the computer-style
 * blocks, each stored as a four-entry array indexed by Direction.get2DDataValue(). Every shape is
 * built once facing north and turned in quarter steps by rotateAll and rotateY. For turnstiles,
 * the static initialiser builds thirteen animation frames per half, each the union of a fixed
 * cabinet and a door flap swung to that frame's angle, in outline and taller collision variants.
 * Callers then only look shapes up, through facing() or the gate() overloads, which turn an open
 * progress into a frame index.
 */
package com.example.examplemod.block;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockShapes {
    private BlockShapes() {
    }

    /**
     * Heights are in block pixels (0–16): flaps run from DOOR_Y0 to DOOR_Y1 in outline shapes,
     * while the collision variants raise cabinets and flaps to COLLISION_Y1, 24 pixels, half a
     * block above the cell.
     */
    private static final double DOOR_Y0 = 1.5;
    private static final double DOOR_Y1 = 12.0;
    private static final double CABINET_Y1 = 14.5;
    private static final double COLLISION_Y1 = 24.0;
    /**
     * A flap is 1.1 pixels thick, with half the thickness placed on each side of its centre line.
     */
    private static final double HALF_THICK = 0.55;
    /**
     * Twelve steps give thirteen frames (0..12), so each step is 7.5° of flap rotation.
     */
    public static final int ANIM_STEPS = 12;

    /**
     * These must stay above the static block that reads them, because static initialisers run in
     * textual order and later fields would still be null there.
     */
    private static final VoxelShape LEFT_CABINET = cabinet(true, CABINET_Y1);
    private static final VoxelShape RIGHT_CABINET = cabinet(false, CABINET_Y1);
    private static final VoxelShape LEFT_CABINET_COLLISION = cabinet(true, COLLISION_Y1);
    private static final VoxelShape RIGHT_CABINET_COLLISION = cabinet(false, COLLISION_Y1);

    /**
     * Indexed [frame][get2DDataValue()], with frame 0 closed and frame ANIM_STEPS fully open.
     */
    private static final VoxelShape[][] GATE_LEFT = new VoxelShape[ANIM_STEPS + 1][];
    private static final VoxelShape[][] GATE_RIGHT = new VoxelShape[ANIM_STEPS + 1][];
    private static final VoxelShape[][] GATE_LEFT_COLLISION = new VoxelShape[ANIM_STEPS + 1][];
    private static final VoxelShape[][] GATE_RIGHT_COLLISION = new VoxelShape[ANIM_STEPS + 1][];

    static {
        for (int t = 0; t <= ANIM_STEPS; t++) {
            // For example, t = 6 gives u = 0.5, a 45° flap.
            float u = t / (float) ANIM_STEPS;
            GATE_LEFT[t] = rotateAll(Shapes.or(LEFT_CABINET, leftFlapAt(u, DOOR_Y1)));
            GATE_RIGHT[t] = rotateAll(Shapes.or(RIGHT_CABINET, rightFlapAt(u, DOOR_Y1)));
            GATE_LEFT_COLLISION[t] = rotateAll(Shapes.or(LEFT_CABINET_COLLISION, leftFlapAt(u, COLLISION_Y1)));
            GATE_RIGHT_COLLISION[t] = rotateAll(Shapes.or(RIGHT_CABINET_COLLISION, rightFlapAt(u, COLLISION_Y1)));
        }
    }

    /** 自动售票机箱体，底面接地。 */
    public static final VoxelShape[] TICKET_MACHINE = rotateAll(Block.box(2, 0, 4, 14, 15.8, 13.5));

    /**
     * 计算机形状，站点终端、云站台和用户管理方块共用，按四个水平朝向提供。
     */
    public static final VoxelShape[] COMPUTER = rotateAll(buildComputer());
    public static final VoxelShape[] REGISTER_TERMINAL = COMPUTER;
    public static final VoxelShape[] CLOUD_STATION = COMPUTER;
    public static final VoxelShape[] USER_MANAGE = COMPUTER;

    /**
     * Left and right cabinets are mirror images on the cell's outer edges, x 0–3.5 and x 12.5–16,
     * so facing north the two cabinets of a pair sit outermost with the flaps between them.
     */
    private static VoxelShape cabinet(boolean left, double y1) {
        return left ? Block.box(0, 0, 1, 3.5, y1, 15) : Block.box(12.5, 0, 1, 16, y1, 15);
    }

    /** 左门扇：门轴在 (3.35, 6.4)；u∈[0,1] 即开角 0→90°。 */
    private static VoxelShape leftFlapAt(float u, double y1) {
        double angle = u * (Math.PI / 2);
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        // Closed (u = 0), the flap runs along +X from x 3.35 to the cell edge at z 5.85–6.95; at u
        // = 1 it runs along +Z and is cut off at z = 16.
        return flapSegments(3.35, 6.4, ca, sa, 12.65, -sa, ca, y1);
    }

    /** 右门扇：门轴在 (12.65, 6.4)；u∈[0,1] 即开角 0→90°。 */
    private static VoxelShape rightFlapAt(float u, double y1) {
        double angle = u * (Math.PI / 2);
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        // Mirrors the left flap: the open direction is (−cos, sin), so closed it runs along −X
        // from x 12.65 to x 0.
        return flapSegments(12.65, 6.4, -ca, sa, 12.65, -sa, -ca, y1);
    }

    /**
     * Approximates a rotated slab with ten axis-aligned boxes laid along openDir, each segment
     * length/10 long and 2 × HALF_THICK wide across thickDir, unioned into one shape.
     */
    private static VoxelShape flapSegments(
            double pivotX,
            double pivotZ,
            double openDirX,
            double openDirZ,
            double length,
            double thickDirX,
            double thickDirZ,
            double y1) {
        VoxelShape shape = Shapes.empty();
        int segments = 10;
        double seg = 1.0 / segments;

        for (int i = 0; i < segments; i++) {
            double alongStart = i * seg * length;
            double alongEnd = (i + 1) * seg * length;
            double ax0 = pivotX + openDirX * alongStart;
            double az0 = pivotZ + openDirZ * alongStart;
            double ax1 = pivotX + openDirX * alongEnd;
            double az1 = pivotZ + openDirZ * alongEnd;

            // Each box is the bounding box of the segment's four corners (both ends, each shifted
            // ± HALF_THICK), so a slanted segment is slightly over-covered.
            double minX = Math.min(Math.min(ax0 + thickDirX * HALF_THICK, ax0 - thickDirX * HALF_THICK),
                    Math.min(ax1 + thickDirX * HALF_THICK, ax1 - thickDirX * HALF_THICK));
            double maxX = Math.max(Math.max(ax0 + thickDirX * HALF_THICK, ax0 - thickDirX * HALF_THICK),
                    Math.max(ax1 + thickDirX * HALF_THICK, ax1 - thickDirX * HALF_THICK));
            double minZ = Math.min(Math.min(az0 + thickDirZ * HALF_THICK, az0 - thickDirZ * HALF_THICK),
                    Math.min(az1 + thickDirZ * HALF_THICK, az1 - thickDirZ * HALF_THICK));
            double maxZ = Math.max(Math.max(az0 + thickDirZ * HALF_THICK, az0 - thickDirZ * HALF_THICK),
                    Math.max(az1 + thickDirZ * HALF_THICK, az1 - thickDirZ * HALF_THICK));

            double cx0 = clamp16(minX);
            double cx1 = clamp16(maxX);
            double cz0 = clamp16(minZ);
            double cz1 = clamp16(maxZ);
            // Clamping can flatten a box: at u = 1, segment 8 spans z 16.52–17.785, which clamps
            // to 16–16 and is skipped, while segment 7 (z 15.255–16.52) keeps 15.255–16.
            if (cx0 >= cx1 || cz0 >= cz1) {
                continue;
            }
            shape = Shapes.or(shape, Block.box(cx0, DOOR_Y0, cz0, cx1, y1, cz1));
        }
        return shape;
    }

    private static double clamp16(double value) {
        return Mth.clamp(value, 0, 16);
    }

    /**
     * get2DDataValue() orders SOUTH, WEST, NORTH, EAST as 0–3, so each array entry ends up at the
     * index that facing() and gate() read.
     */
    private static VoxelShape[] rotateAll(VoxelShape northShape) {
        VoxelShape[] shapes = new VoxelShape[4];
        shapes[Direction.NORTH.get2DDataValue()] = northShape;
        shapes[Direction.EAST.get2DDataValue()] = rotateY(northShape, 1);
        shapes[Direction.SOUTH.get2DDataValue()] = rotateY(northShape, 2);
        shapes[Direction.WEST.get2DDataValue()] = rotateY(northShape, 3);
        return shapes;
    }

    public static VoxelShape facing(VoxelShape[] shapes, Direction facing) {
        return shapes[facing.get2DDataValue()];
    }

    public static VoxelShape gate(Direction facing, float openProgress, GatePart part) {
        return gate(facing, openProgress, part, false);
    }

    /** 动画开合用 {@code 0..1} 进度；{@code facing} 为<strong>整台闸机</strong>的朝向（主方块 FACING）。 */
    public static VoxelShape gate(Direction facing, float openProgress, GatePart part, boolean collision) {
        // Rounds to the nearest frame and clamps out-of-range input: a progress of 0.3 gives 3.6,
        // which rounds to frame 4 (30°), while −1 or 2 become frame 0 or 12.
        int t = Mth.clamp(Math.round(openProgress * ANIM_STEPS), 0, ANIM_STEPS);
        VoxelShape[] frame;
        if (collision) {
            frame = part == GatePart.LEFT ? GATE_LEFT_COLLISION[t] : GATE_RIGHT_COLLISION[t];
        } else {
            frame = part == GatePart.LEFT ? GATE_LEFT[t] : GATE_RIGHT[t];
        }
        // Both halves take the whole gate's FACING; the part only selects which cabinet and flap
        // are used.
        return frame[facing.get2DDataValue()];
    }

    public static VoxelShape gate(Direction facing, boolean open, GatePart part) {
        return gate(facing, open ? 1f : 0f, part);
    }

    /**
     * 构建计算机碰撞箱（朝北）。
     */
    private static VoxelShape buildComputer() {
        // 桌面：x 1~15、z 3~14、高 0~7。
        VoxelShape desk = Block.box(1, 0, 3, 15, 7, 14);
        // 底座：x 7~9、z 9~11、高 7~9。
        VoxelShape stand = Block.box(7, 7, 9, 9, 9, 11);
        // 显示器：x 3~13、z 8~11、高 9~15.5。
        VoxelShape monitor = Block.box(3, 9, 8, 13, 15.5, 11);
        // 主机：x 12~15、z 4~10、高 0~8。
        VoxelShape tower = Block.box(12, 0, 4, 15, 8, 10);
        return Shapes.or(desk, stand, monitor, tower);
    }

    /** 绕 Y 轴按 90° 一步旋转 {@code times} 次。 */
    private static VoxelShape rotateY(VoxelShape shape, int times) {
        VoxelShape result = shape;
        for (int i = 0; i < times; i++) {
            VoxelShape rotated = Shapes.empty();
            // Works in the 0–1 coordinates of toAabbs(): x' = 1 − z and z' = x, so a box on the
            // north edge moves to the east edge, one clockwise quarter turn seen from above.
            for (AABB bb : result.toAabbs()) {
                rotated = Shapes.joinUnoptimized(
                        rotated,
                        Shapes.box(
                                1 - bb.maxZ,
                                bb.minY,
                                bb.minX,
                                1 - bb.minZ,
                                bb.maxY,
                                bb.maxX),
                        BooleanOp.OR);
            }
            // Pieces are joined unoptimised and the result is optimised once per quarter turn,
            // before the next turn reads its boxes.
            result = rotated.optimize();
        }
        return result;
    }
}
