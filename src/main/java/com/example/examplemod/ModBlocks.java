/*
 * Declares the mod's placeable blocks and their inventory items under the "metrocard" namespace,
 * using two deferred registers: BLOCKS for the blocks and BLOCK_ITEMS for the matching items. Each
 * entry holds only a supplier, so no block or item is built until its register's registry event
 * runs, after which the holders are resolved with get(). Every block here is paired with an item
 * of the same id, and ModCreativeTabs lists those items in its tab. Most items are plain
 * BlockItems made by registerSimpleBlockItem, while the rail station uses its own item class and
 * the auto gearbox picks its block class when its supplier runs.
 */
package com.example.examplemod;

import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.createcompat.KineticAutoGearboxBootstrap;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * BLOCK_ITEMS writes to the same item registry and namespace as ModItems.ITEMS, so an id used
     * here must not also be used there. Reusing one id in BLOCKS and BLOCK_ITEMS is fine because
     * those are separate registries.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("metrocard");
    public static final DeferredRegister.Items BLOCK_ITEMS = DeferredRegister.createItems("metrocard");

    /**
     * strength(2.5f) sets both hardness and blast resistance to 2.5. noOcclusion stops the block
     * from hiding neighbouring faces, which suits a model that does not fill the whole cube.
     */
    public static final DeferredBlock<RechargeBlock> RECHARGE_BLOCK = BLOCKS.register(
            "recharge_block",
            () -> new RechargeBlock(BlockBehaviour.Properties.of().strength(2.5f).noOcclusion())
    );
    /**
     * registerSimpleBlockItem takes the block holder rather than the block itself, so the
     * BlockItem is built only after the block exists. The shared id makes this item place that
     * block.
     */
    public static final DeferredItem<BlockItem> RECHARGE_BLOCK_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "recharge_block",
            RECHARGE_BLOCK,
            new Item.Properties()
    );

    public static final DeferredBlock<TicketVendingBlock> TICKET_VENDING = BLOCKS.register(
            "ticket_vending",
            () -> new TicketVendingBlock(BlockBehaviour.Properties.of().strength(2.5f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> TICKET_VENDING_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "ticket_vending",
            TICKET_VENDING,
            new Item.Properties()
    );



    /**
     * The gate's properties come from its class's own defaultProperties rather than the inline
     * settings most other blocks here use.
     */
    public static final DeferredBlock<GateEntranceBlock> GATE_ENTRANCE = BLOCKS.register(
            "gate_entrance",
            () -> new GateEntranceBlock(GateEntranceBlock.defaultProperties())
    );
    public static final DeferredItem<BlockItem> GATE_ENTRANCE_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "gate_entrance",
            GATE_ENTRANCE,
            new Item.Properties()
    );

    public static final DeferredBlock<GateExitBlock> GATE_EXIT = BLOCKS.register(
            "gate_exit",
            () -> new GateExitBlock(GateExitBlock.defaultProperties())
    );
    public static final DeferredItem<BlockItem> GATE_EXIT_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "gate_exit",
            GATE_EXIT,
            new Item.Properties()
    );

    /**
     * The utility blocks from here on use strength 2.0, a little softer than the 2.5 of the
     * recharge and vending blocks.
     */
    public static final DeferredBlock<RegisterTerminalBlock> REGISTER_TERMINAL = BLOCKS.register(
            "register_terminal",
            () -> new RegisterTerminalBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> REGISTER_TERMINAL_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "register_terminal",
            REGISTER_TERMINAL,
            new Item.Properties()
    );

    public static final DeferredBlock<UserManageToolBlock> USER_MANAGE_TOOL = BLOCKS.register(
            "user_manage_tool",
            () -> new UserManageToolBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> USER_MANAGE_TOOL_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "user_manage_tool",
            USER_MANAGE_TOOL,
            new Item.Properties()
    );

    public static final DeferredBlock<CloudStationToolBlock> CLOUD_STATION_TOOL = BLOCKS.register(
            "cloud_station_tool",
            () -> new CloudStationToolBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> CLOUD_STATION_TOOL_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "cloud_station_tool",
            CLOUD_STATION_TOOL,
            new Item.Properties()
    );

    public static final DeferredBlock<TrainScheduleBoardBlock> TRAIN_SCHEDULE_BOARD = BLOCKS.register(
            "train_schedule_board",
            () -> new TrainScheduleBoardBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> TRAIN_SCHEDULE_BOARD_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "train_schedule_board",
            TRAIN_SCHEDULE_BOARD,
            new Item.Properties()
    );

    public static final DeferredBlock<MetroRailStationBlock> METRO_RAIL_STATION = BLOCKS.register(
            "metro_rail_station",
            () -> new MetroRailStationBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    /**
     * This item has a custom class, so the block is fetched with get() inside the supplier. Blocks
     * are registered before items, so the holder is bound by the time this runs, whereas calling
     * get() at class load would fail.
     */
    public static final DeferredItem<MetroRailStationBlockItem> METRO_RAIL_STATION_ITEM = BLOCK_ITEMS.register(
            "metro_rail_station",
            () -> new MetroRailStationBlockItem(METRO_RAIL_STATION.get(), new Item.Properties())
    );

    /**
     * Unlike the neighbouring blocks, this one keeps full occlusion, drops itself only when mined
     * with the right tool, and uses metal sounds.
     */
    public static final DeferredBlock<RegisteredTrackDetectorBlock> REGISTERED_TRACK_DETECTOR = BLOCKS.register(
            "registered_track_detector",
            () -> new RegisteredTrackDetectorBlock(BlockBehaviour.Properties.of()
                    .strength(2.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL))
    );
    public static final DeferredItem<BlockItem> REGISTERED_TRACK_DETECTOR_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "registered_track_detector",
            REGISTERED_TRACK_DETECTOR,
            new Item.Properties()
    );

    public static final DeferredBlock<TrackSeekerBlock> TRACK_SEEKER = BLOCKS.register(
            "track_seeker",
            () -> new TrackSeekerBlock(TrackSeekerBlock.defaultProperties())
    );
    public static final DeferredItem<BlockItem> TRACK_SEEKER_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "track_seeker",
            TRACK_SEEKER,
            new Item.Properties()
    );

    // Uses the kinetic variant when Create is present, otherwise the standalone block
    public static final DeferredBlock<Block> AUTO_GEARBOX = BLOCKS.register(
            "auto_gearbox",
            () -> ModList.get().isLoaded("create")
                    ? KineticAutoGearboxBootstrap.createBlock()
                    : new AutoGearboxBlock(AutoGearboxBlock.defaultProperties())
    );
    /**
     * The holder is typed as plain Block because either branch may supply it. The choice is made
     * once, when the supplier runs, and the id stays "auto_gearbox" in both cases, so this item is
     * registered the same way either way.
     */
    public static final DeferredItem<BlockItem> AUTO_GEARBOX_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "auto_gearbox",
            AUTO_GEARBOX,
            new Item.Properties()
    );

    public static final DeferredBlock<AutoDoorManagerBlock> AUTO_DOOR_MANAGER = BLOCKS.register(
            "auto_door_manager",
            () -> new AutoDoorManagerBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion())
    );
    public static final DeferredItem<BlockItem> AUTO_DOOR_MANAGER_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "auto_door_manager",
            AUTO_DOOR_MANAGER,
            new Item.Properties()
    );

    public static final DeferredBlock<PlatformScreenDoorBlock> PLATFORM_SCREEN_DOOR = BLOCKS.register(
            "platform_screen_door",
            () -> new PlatformScreenDoorBlock(PlatformScreenDoorBlock.defaultProperties())
    );
    public static final DeferredItem<BlockItem> PLATFORM_SCREEN_DOOR_ITEM = BLOCK_ITEMS.registerSimpleBlockItem(
            "platform_screen_door",
            PLATFORM_SCREEN_DOOR,
            new Item.Properties()
    );
}
