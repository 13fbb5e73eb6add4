/*
 * Registers the mod's standalone items (the card, the ticket, the schedule and two tools) in the
 * "metrocard" namespace; each supplier runs only when the item registry event fires.
 */
package com.example.examplemod;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("metrocard");

    /**
     * stacksTo(1) limits a slot to one item. Every item in this class uses the same limit, so none
     * of them can be piled.
     */
    public static final DeferredItem<MetroCardItem> METRO_CARD = ITEMS.register(
            "metro_card",
            () -> new MetroCardItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<SingleLineTicketItem> SINGLE_LINE_TICKET = ITEMS.register(
            "single_line_ticket",
            () -> new SingleLineTicketItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<TrainScheduleItem> TRAIN_SCHEDULE = ITEMS.register(
            "train_schedule",
            () -> new TrainScheduleItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<DoorBindWandItem> DOOR_BIND_WAND = ITEMS.register(
            "door_bind_wand",
            () -> new DoorBindWandItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<AutomationConnectorItem> AUTOMATION_CONNECTOR = ITEMS.register(
            "automation_connector",
            () -> new AutomationConnectorItem(new Item.Properties().stacksTo(1))
    );

}
