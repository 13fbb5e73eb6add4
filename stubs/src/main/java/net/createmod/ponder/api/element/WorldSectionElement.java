// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's WorldSectionElement, a shown part of the scene's world.
package net.createmod.ponder.api.element;

/** Marks links to world sections; the stand-in records sections by their link. */
public interface WorldSectionElement {
}
