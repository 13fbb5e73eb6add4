// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): context of a shape query.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
