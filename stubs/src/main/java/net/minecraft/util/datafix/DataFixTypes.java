// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): data fixer types (no data fixing in the stand-in).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
