/*
 * Declares the mod's block entity types on a DeferredRegister in the metrocard namespace. Each
 * registration supplier builds a type from its entity constructor and the ModBlocks blocks that
 * may carry it, read with get() when the supplier runs. The gearbox type is chosen at that point.
 * With Create loaded it comes from KineticAutoGearboxBootstrap; otherwise it is a plain type for
 * AutoGearboxBlockEntity on ModBlocks.AUTO_GEARBOX. Its holder is therefore typed
 * BlockEntityType<?>, and callers must not assume which entity class it creates.
 */
package com.example.examplemod;

import com.example.examplemod.block.entity.AutoDoorManagerBlockEntity;
import com.example.examplemod.block.entity.AutoGearboxBlockEntity;
import com.example.examplemod.block.entity.MetroRailStationBlockEntity;
import com.example.examplemod.block.entity.PlatformScreenDoorBlockEntity;
import com.example.examplemod.block.entity.RegisteredTrackDetectorBlockEntity;
import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.block.entity.TrainScheduleBoardBlockEntity;
import com.example.examplemod.block.entity.TurnstileBlockEntity;
import com.example.examplemod.createcompat.KineticAutoGearboxBootstrap;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block entity types. Each supplier runs after blocks are registered, so the ModBlocks holders can be read there.
 */
public class ModBlockEntities {
    /**
     * The holders below resolve only after this register has been attached to the mod bus and the
     * block entity type registry has been filled.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "metrocard");

    // Both gate blocks share one entity type
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurnstileBlockEntity>> TURNSTILE =
            BLOCK_ENTITIES.register("turnstile", () -> BlockEntityType.Builder.of(TurnstileBlockEntity::new,
                    ModBlocks.GATE_ENTRANCE.get(), ModBlocks.GATE_EXIT.get()).build(null));

    /**
     * The valid-block list given to each builder should include every block whose newBlockEntity
     * creates this type. build(null) attaches no data fixer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlatformScreenDoorBlockEntity>> PLATFORM_SCREEN_DOOR =
            BLOCK_ENTITIES.register("platform_screen_door", () -> BlockEntityType.Builder.of(PlatformScreenDoorBlockEntity::new,
                    ModBlocks.PLATFORM_SCREEN_DOOR.get()).build(null));

    /**
     * One type for the single ticket vending block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TicketVendingBlockEntity>> TICKET_VENDING =
            BLOCK_ENTITIES.register("ticket_vending", () -> BlockEntityType.Builder.of(TicketVendingBlockEntity::new,
                    ModBlocks.TICKET_VENDING.get()).build(null));

    /**
     * AutomationConnectorItem recognises seekers by this entity's class rather than by their
     * block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrackSeekerBlockEntity>> TRACK_SEEKER =
            BLOCK_ENTITIES.register("track_seeker", () -> BlockEntityType.Builder.of(TrackSeekerBlockEntity::new,
                    ModBlocks.TRACK_SEEKER.get()).build(null));

    /**
     * Type for the registered track detector block alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RegisteredTrackDetectorBlockEntity>> REGISTERED_TRACK_DETECTOR =
            BLOCK_ENTITIES.register("registered_track_detector", () -> BlockEntityType.Builder.of(RegisteredTrackDetectorBlockEntity::new,
                    ModBlocks.REGISTERED_TRACK_DETECTOR.get()).build(null));

    /**
     * MetroRailStationBlock passes this holder to createTickerHelper, so its ticker attaches only
     * to entities of this exact type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MetroRailStationBlockEntity>> METRO_RAIL_STATION =
            BLOCK_ENTITIES.register("metro_rail_station", () -> BlockEntityType.Builder.of(MetroRailStationBlockEntity::new,
                    ModBlocks.METRO_RAIL_STATION.get()).build(null));

    /**
     * Type for the single train schedule board block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrainScheduleBoardBlockEntity>> TRAIN_SCHEDULE_BOARD =
            BLOCK_ENTITIES.register("train_schedule_board", () -> BlockEntityType.Builder.of(TrainScheduleBoardBlockEntity::new,
                    ModBlocks.TRAIN_SCHEDULE_BOARD.get()).build(null));

    /**
     * AutoDoorManagerBlock and DoorBindWandItem both find managers by checking for
     * AutoDoorManagerBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoDoorManagerBlockEntity>> AUTO_DOOR_MANAGER =
            BLOCK_ENTITIES.register("auto_door_manager", () -> BlockEntityType.Builder.of(AutoDoorManagerBlockEntity::new,
                    ModBlocks.AUTO_DOOR_MANAGER.get()).build(null));

    // The kinetic entity is reached only through createcompat, so Create classes load only when Create is present
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> AUTO_GEARBOX =
            BLOCK_ENTITIES.register("auto_gearbox", () -> ModList.get().isLoaded("create")
                    ? KineticAutoGearboxBootstrap.createBlockEntityType()
                    : BlockEntityType.Builder.of(AutoGearboxBlockEntity::new, ModBlocks.AUTO_GEARBOX.get()).build(null));
}
