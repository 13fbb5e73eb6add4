// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the server's player: opens and closes menus, keeps the last action bar message.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private int containerCounter;
    @Nullable
    private Component actionBar;
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            // Slots over the shared Inventory object need no copy.
            if (client != null && slot < client.slots.size() && client.getSlot(slot).container != menu.getSlot(slot).container) {
                // The server's stack goes straight onto the matching client menu instead of the
                // game's slot packet; with no client this does nothing.
                client.setItem(slot, 0, stack);
            }
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setCarried(stack);
        }
    };

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return serverLevel().getServer();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Only action bar messages are kept, and only the latest; chat messages are dropped,
        // whereas the game sends each message to the client.
        if (actionBar) this.actionBar = message;
    }

    /** Stand-in: the last action bar message, or null. */
    @Nullable
    public Component getActionBar() {
        return actionBar;
    }

    /** As each server tick does: sync the open menu, close it when no longer valid. */
    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraDataWriter.accept(buf);
        if (buf.readableBytes() > 32600) {
            throw new IllegalArgumentException("Invalid PacketBuffer for openMenu, found " + buf.readableBytes() + " bytes");
        }
        containerMenu = menu;
        Minecraft client = Minecraft.of(this);
        if (client != null) {
            AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, client.player.getInventory(), buf);
            Screen screen = MenuScreens.create(clientMenu, client.player.getInventory(), provider.getDisplayName());
            if (screen != null) {
                client.player.containerMenu = clientMenu;
                client.setScreen(screen);
            }
        }
        // Only the synchronizer is set; the game's initMenu also adds the player's slot listener
        // to the menu.
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(containerCounter);
    }

    /** Closed by the server: the client closes its screen, then the server menu is removed. */
    @Override
    public void closeContainer() {
        Minecraft client = Minecraft.of(this);
        if (client != null && client.player.containerMenu != client.player.inventoryMenu) client.player.clientSideCloseContainer();
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Stand-in for the container click packet: a click on a slot of the open menu. */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        if (containerMenu.containerId != containerId || !containerMenu.stillValid(this)) return;
        // The game's handler also checks the slot index and state id and suppresses remote updates
        // around the click; this stub checks only the id and validity.
        containerMenu.clicked(slotId, button, clickType, this);
        containerMenu.broadcastChanges();
    }

    /** Stand-in for the container button packet. */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        if (containerMenu.containerId != containerId || !containerMenu.stillValid(this)) return;
        if (containerMenu.clickMenuButton(this, buttonId)) containerMenu.broadcastChanges();
    }

    @Nullable
    private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
        Minecraft client = Minecraft.of(this);
        if (client == null) return null;
        AbstractContainerMenu clientMenu = client.player.containerMenu;
        return clientMenu != menu && clientMenu.containerId == menu.containerId ? clientMenu : null;
    }
}
