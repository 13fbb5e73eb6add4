// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a network packet for a listener type.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
