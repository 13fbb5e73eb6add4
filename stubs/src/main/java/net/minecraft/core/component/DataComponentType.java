// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a data component type (identified by name).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
