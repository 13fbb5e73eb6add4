/*
 * Registers one creative tab, metro_utilities, that lists the mod's cards, tickets, block items
 * and tools; its title comes from a translation key and its icon is a metro card.
 */
package com.example.examplemod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "metrocard");

  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> METRO_UTILITIES =
    CREATIVE_TABS.register(
      "metro_utilities",
      () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup.metrocard.metro_utilities"))
        .icon(() -> new ItemStack(ModItems.METRO_CARD.get()))
        .displayItems((parameters, output) -> {
          // Entries appear in the order they are accepted here, and an item registered in ModItems
          // or ModBlocks shows up in this tab only if it is added to this list. accept takes the
          // holders themselves, which resolve when the tab contents are built after registration.
          output.accept(ModItems.METRO_CARD);
          output.accept(ModItems.SINGLE_LINE_TICKET);
          output.accept(ModBlocks.RECHARGE_BLOCK_ITEM);
          output.accept(ModBlocks.TICKET_VENDING_ITEM);
          
          output.accept(ModBlocks.GATE_ENTRANCE_ITEM);
          output.accept(ModBlocks.GATE_EXIT_ITEM);
          output.accept(ModBlocks.REGISTER_TERMINAL_ITEM);
          output.accept(ModBlocks.USER_MANAGE_TOOL_ITEM);
          output.accept(ModBlocks.CLOUD_STATION_TOOL_ITEM);
          output.accept(ModBlocks.TRAIN_SCHEDULE_BOARD_ITEM);
          output.accept(ModBlocks.METRO_RAIL_STATION_ITEM);
          output.accept(ModBlocks.REGISTERED_TRACK_DETECTOR_ITEM);
          output.accept(ModBlocks.TRACK_SEEKER_ITEM);
          output.accept(ModBlocks.AUTO_GEARBOX_ITEM);
          output.accept(ModBlocks.AUTO_DOOR_MANAGER_ITEM);
          output.accept(ModBlocks.PLATFORM_SCREEN_DOOR_ITEM);

          // The loose tools are accepted after the block items, so they sit at the end of the tab.
          output.accept(ModItems.TRAIN_SCHEDULE);
          output.accept(ModItems.DOOR_BIND_WAND);
          output.accept(ModItems.AUTOMATION_CONNECTOR);
        })
        .build()
    );
}
