// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): loot parameters (block drops).
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
