/*
 * Checks what a start with the "create" argument registers: every holder in the mod's block, item,
 * menu, creative tab and block entity classes resolves under the metrocard namespace, each menu
 * type has a screen, and the payload count and creative tab order match. The second test breaks
 * each of the mod's blocks with a pickaxe and expects its own item back.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;
import standin.Host;

class MetrocardStartTest {
    @Test
    void startRegistersEveryDeclaredEntry() throws ReflectiveOperationException {
        Host.start(Metrocard.class, "create");
        // getFields returns public fields only; field.get(null) reads them as statics, and values
        // that are not holders are skipped.
        for (Class<?> owner : List.of(ModBlocks.class, ModItems.class, ModMenus.class, ModCreativeTabs.class, ModBlockEntities.class)) {
            for (Field field : owner.getFields()) {
                if (field.get(null) instanceof DeferredHolder<?, ?> holder) {
                    // get() throws for a holder whose registry event never bound it
                    assertEquals("metrocard", holder.getId().getNamespace(), field.getName());
                    holder.get();
                }
            }
        }
        for (Field field : ModMenus.class.getFields()) {
            if (field.get(null) instanceof DeferredHolder<?, ?> menu) {
                assertTrue(MenuScreens.registered().contains(menu.get()), field.getName());
            }
        }
        // Among all registered payload types, exactly 27 must sit in the mod's namespace.
        assertEquals(27, PayloadRegistrar.registered().stream().filter(t -> t.id().getNamespace().equals("metrocard")).count());
        List<String> tab = ModCreativeTabs.METRO_UTILITIES.get().getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        // The list is compared element by element, so the tab's display order matters.
        assertEquals(List.of("metro_card", "single_line_ticket", "recharge_block", "ticket_vending", "gate_entrance",
                "gate_exit", "register_terminal", "user_manage_tool", "cloud_station_tool", "train_schedule_board",
                "metro_rail_station", "registered_track_detector", "track_seeker", "auto_gearbox", "auto_door_manager",
                "platform_screen_door", "train_schedule", "door_bind_wand", "automation_connector"), tab);
    }

    @Test
    void everyBlockBrokenWithAPickaxeGivesItsItemBack() {
        Host host = Host.start(Metrocard.class, "create");
        ServerPlayer p = host.player("Ann");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        List<Block> blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("metrocard"))
                .map(BuiltInRegistries.BLOCK::get).toList();
        // The count pins the number of blocks in the namespace, so adding a block needs this
        // updated.
        assertEquals(14, blocks.size());
        for (Block block : blocks) {
            // Clearing first keeps each block's drops apart from the previous break.
            host.level().drops.clear();
            // Flag 3 updates neighbours and notifies clients, as a normal placement does.
            host.level().setBlock(BlockPos.ZERO, block.defaultBlockState(), 3);
            host.breakBlock(p, BlockPos.ZERO);
            assertEquals(List.of(block.asItem()), host.level().drops.stream().map(ItemStack::getItem).toList(), block.toString());
        }
    }
}
