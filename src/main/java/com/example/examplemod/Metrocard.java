package com.example.examplemod;

import com.example.examplemod.rail.TrackSeekerChunkLoader;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. Attaches every register and the seeker's chunk-ticket controller to the mod bus;
 * payloads and screens register themselves through their @EventBusSubscriber classes.
 */
@Mod("metrocard")
public class Metrocard {
    public static final Logger LOGGER = LoggerFactory.getLogger("metrocard");

    public Metrocard(IEventBus modEventBus) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.BLOCK_ITEMS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        modEventBus.addListener(TrackSeekerChunkLoader::register);
    }
}
