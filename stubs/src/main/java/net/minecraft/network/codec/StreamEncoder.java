// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): writes a value into a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
