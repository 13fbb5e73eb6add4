// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a point in space.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
