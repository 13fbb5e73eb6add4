// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): narration output (the stand-in narrates nothing).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
