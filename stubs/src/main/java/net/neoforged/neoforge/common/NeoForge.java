// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): NeoForge's game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** Not final in the stand-in: the host makes a fresh bus at each start. */
    public static IEventBus EVENT_BUS = newBus();

    public static IEventBus newBus() {
        return BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(type.getSimpleName() + " is a mod bus event, not for the game bus");
            }
        }).build();
    }
}
