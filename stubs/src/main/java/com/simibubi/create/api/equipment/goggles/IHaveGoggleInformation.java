// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's goggle overlay hook for block entities.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    /** Adds the lines shown while looking at the block with Engineer's Goggles; true when any were added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
