// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): boolean operations on shapes.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean a, boolean b);
}
