// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): an item's custom NBT data component.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/**
 * Lacks the game's EMPTY constant and helpers such as isEmpty, update and set.
 */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
