// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's ElementLink, a handle to an element shown earlier in a scene.
package net.createmod.ponder.api.element;

public class ElementLink<T> {
    private final int id;

    public ElementLink(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "section#" + id;
    }
}
