package com.example.examplemod;

import com.example.examplemod.cloud.MetroCloudData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import standin.Host;

/** Sets up what the cloud and card tests need, through the blocks and screens a player uses. */
final class CloudTestSupport {
    private CloudTestSupport() {
    }

    static String t(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static MetroCloudData cloud(Host host) {
        return MetroCloudData.get(host.level());
    }

    /** Stands the player two blocks south of pos, facing south, with the given main hand item. */
    static void stand(ServerPlayer p, BlockPos pos, ItemStack hand) {
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, hand);
    }

    static BlockPos place(Host host, ServerPlayer p, ItemLike block, BlockPos pos) {
        stand(p, pos, ItemStack.EMPTY);
        host.place(p, new ItemStack(block), pos, Direction.UP);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return pos;
    }

    /** Places a gate at x along z = 0 and names it in its station screen (portal "" = single portal). */
    static BlockPos gate(Host host, ServerPlayer p, ItemLike gate, int x, String station, String line, String portal) {
        BlockPos pos = place(host, p, gate, new BlockPos(x, 0, 0));
        host.use(p, pos, Direction.UP);
        host.type(p, station);
        host.click(p, 150, 116);
        host.type(p, line);
        if (!portal.isEmpty()) {
            host.clickButton(p, t("gui.metrocard.station_name.multi_portal_off"));
            host.click(p, 150, 146);
            host.type(p, portal);
        }
        host.clickButton(p, t("gui.metrocard.station_name.save"));
        return pos;
    }

    /** Swipes the item at the gate; returns the action bar text. */
    static String swipe(Host host, ServerPlayer p, BlockPos gate, ItemStack item) {
        stand(p, gate, item);
        host.use(p, gate, Direction.UP);
        return host.actionBar(p);
    }

    /** Registers a new card at the terminal through its screen; returns the card, back in the hand. */
    static ItemStack registerCard(Host host, ServerPlayer p, BlockPos terminal, String name, String number) {
        stand(p, terminal, new ItemStack(ModItems.METRO_CARD.get()));
        host.use(p, terminal, Direction.UP);
        host.click(p, 141, 187);
        host.click(p, 141, 65);
        host.click(p, 200, 60);
        host.type(p, name);
        host.click(p, 200, 78);
        host.type(p, number);
        host.clickButton(p, t("gui.metrocard.register_terminal.register"));
        host.key(p, 256);
        return p.getMainHandItem();
    }
}
