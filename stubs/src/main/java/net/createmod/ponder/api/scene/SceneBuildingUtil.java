// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's SceneBuildingUtil, positions, selections and vectors in a scene.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final PonderScene scene;
    private final PositionUtil grid = new PositionUtil();
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SceneBuildingUtil(PonderScene scene) {
        this.scene = scene;
    }

    public PositionUtil grid() {
        return grid;
    }

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public class SelectionUtil {
        public Selection position(BlockPos pos) {
            return new Selection(text(pos), new LinkedHashSet<>(Set.of(pos)));
        }

        public Selection fromTo(BlockPos from, BlockPos to) {
            return new Selection(text(from) + ".." + text(to), cuboid(from, to));
        }

        /** With no schematic in the stand-in, the base plate's square stands for the scene bounds. */
        public Selection layer(int y) {
            // A base plate size of 0, as before configureBasePlate runs, still gives a
            // one-position layer at (0, y, 0).
            int size = Math.max(1, scene.getBasePlateSize());
            return new Selection("layer " + y, cuboid(new BlockPos(0, y, 0), new BlockPos(size - 1, y, size - 1)));
        }
    }

    public class VectorUtil {
        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return Vec3.atBottomCenterOf(pos).add(0, 1, 0);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return centerOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        }
    }

    private static Set<BlockPos> cuboid(BlockPos from, BlockPos to) {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                    set.add(new BlockPos(x, y, z));
        return set;
    }

    private static String text(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
