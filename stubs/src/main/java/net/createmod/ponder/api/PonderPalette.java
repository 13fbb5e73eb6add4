// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's PonderPalette, the colours of scene overlays.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE, RED, GREEN, BLUE, MEDIUM
}
