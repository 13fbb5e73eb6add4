// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): whether tooltips show advanced details.
package net.minecraft.world.item;

public interface TooltipFlag {
}
