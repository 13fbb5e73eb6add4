// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the client's menu actions, sent to the server player at once.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The server menu handles the click and syncs the client copy (no client-side prediction). */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        minecraft.serverPlayer.handleContainerClick(containerId, slotId, mouseButton, clickType);
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        minecraft.serverPlayer.handleContainerButtonClick(containerId, buttonId);
    }
}
