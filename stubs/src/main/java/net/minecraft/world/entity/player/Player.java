// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a player: inventory, hands, open menu, messages.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // Builds the id from the name the way offline-mode ids are built; in Minecraft the id
        // comes from the player's game profile instead.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu();
        this.containerMenu = inventoryMenu;
    }

    /** Stand-in: the client copy of a server player, sharing its name, id, position and Inventory object. */
    protected Player(Player server) {
        super(server.level());
        this.name = server.name;
        this.uuid = server.getUUID();
        this.inventory = server.inventory;
        this.inventoryMenu = new InventoryMenu();
        this.containerMenu = inventoryMenu;
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Drops the stack at the player's feet (kept in the level's drops; the stand-in has no item entities). */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Minecraft spawns an item entity here and returns it or null. This stub only adds the
        // stack to the level's drop list and returns nothing.
        if (!stack.isEmpty()) level().drops.add(stack);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        // A fixed 4.5 replaces the player's block interaction range attribute, which Minecraft
        // reads and which only defaults to 4.5.
        double range = 4.5 + distance;
        double dx = Math.max(Math.max(pos.getX() - getX(), getX() - pos.getX() - 1), 0);
        double dy = Math.max(Math.max(pos.getY() - getEyeY(), getEyeY() - pos.getY() - 1), 0);
        double dz = Math.max(Math.max(pos.getZ() - getZ(), getZ() - pos.getZ() - 1), 0);
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public OptionalInt openMenu(MenuProvider menu, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
