// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the client's play packet listener (type marker only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
