// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the mod bus event where ticket controllers are registered.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    public void register(TicketController controller) {
        ForcedChunkManager.register(controller);
    }
}
