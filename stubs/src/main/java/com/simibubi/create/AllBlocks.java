// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's blocks that tests and examples place, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.trains.track.TrackBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AllBlocks {
    public static final TrackBlock TRACK = register("track", new TrackBlock(BlockBehaviour.Properties.of()));
    public static final ShaftBlock SHAFT = register("shaft", new ShaftBlock(BlockBehaviour.Properties.of()));
    /**
     * Only these three of Create's blocks exist here, each with plain default Properties.of()
     * settings.
     */
    public static final CreativeMotorBlock CREATIVE_MOTOR = register("creative_motor", new CreativeMotorBlock(BlockBehaviour.Properties.of()));

    static {
        BuiltInRegistries.BLOCK.bindTag(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "tracks")), TRACK);
    }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name), block);
    }
}
