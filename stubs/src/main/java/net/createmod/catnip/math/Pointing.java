// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Catnip's Pointing, the direction a Ponder hint points.
package net.createmod.catnip.math;

public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
