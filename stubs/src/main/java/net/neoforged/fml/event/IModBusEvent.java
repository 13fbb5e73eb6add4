// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): marker of events fired on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
