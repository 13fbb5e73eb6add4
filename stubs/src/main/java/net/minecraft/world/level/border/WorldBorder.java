// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the world border (fixed size).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double SIZE = 5.999997E7F;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(double x1, double z1, double x2, double z2) {
        double half = SIZE / 2;
        return x1 >= -half && z1 >= -half && x2 <= half && z2 <= half;
    }
}
