// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's block entity types for the blocks in AllBlocks.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;
import com.simibubi.create.content.trains.track.TrackBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class AllBlockEntityTypes {
    /**
     * Built with a null data-fixer type and registered straight into the built-in registry, not
     * through Create's own registration helper.
     */
    public static final BlockEntityType<TrackBlockEntity> TRACK = register("track", BlockEntityType.Builder.of(
            (pos, state) -> new TrackBlockEntity(AllBlockEntityTypes.TRACK, pos, state), AllBlocks.TRACK).build(null));
    public static final BlockEntityType<SimpleKineticBlockEntity> BRACKETED_KINETIC = register("bracketed_kinetic", BlockEntityType.Builder.of(
            (pos, state) -> new SimpleKineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC, pos, state), AllBlocks.SHAFT).build(null));
    public static final BlockEntityType<CreativeMotorBlockEntity> MOTOR = register("motor", BlockEntityType.Builder.of(
            (pos, state) -> new CreativeMotorBlockEntity(AllBlockEntityTypes.MOTOR, pos, state), AllBlocks.CREATIVE_MOTOR).build(null));

    private static <T extends BlockEntityType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name), type);
    }
}
