/*
 * Builds the Create block, reusing AutoGearboxBlock's default properties, and its block entity
 * type, which is bound to ModBlocks.AUTO_GEARBOX, so that block must already be registered when
 * createBlockEntityType runs.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.AutoGearboxBlock;
import com.example.examplemod.ModBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Builds the Create variant of the Auto Gearbox; called only when Create is loaded. */
public final class KineticAutoGearboxBootstrap {
    private KineticAutoGearboxBootstrap() {
    }

    public static Block createBlock() {
        return new KineticAutoGearboxBlock(AutoGearboxBlock.defaultProperties());
    }

    public static BlockEntityType<KineticAutoGearboxBlockEntity> createBlockEntityType() {
        // build(null) passes no data-fixer type.
        return BlockEntityType.Builder.of(KineticAutoGearboxBlockEntity::new, ModBlocks.AUTO_GEARBOX.get()).build(null);
    }
}
