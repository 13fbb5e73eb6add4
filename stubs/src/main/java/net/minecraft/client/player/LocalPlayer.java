// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the client's player, sharing its server player's Inventory.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ServerPlayer serverPlayer) {
        super(serverPlayer);
        this.minecraft = minecraft;
    }

    /** Closes the client side, then (as the close packet would) the server side. */
    @Override
    public void closeContainer() {
        clientSideCloseContainer();
        minecraft.serverPlayer.doCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    /** Client messages end up in the same overlay as the server's. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        minecraft.serverPlayer.displayClientMessage(message, actionBar);
    }
}
