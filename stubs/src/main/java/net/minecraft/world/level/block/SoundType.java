// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): block sounds (no sound in the stand-in).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType(), GLASS = new SoundType();
}
