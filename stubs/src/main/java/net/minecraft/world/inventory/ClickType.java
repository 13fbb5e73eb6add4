// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the kinds of container clicks.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
