/*
 * Turnstile that declares itself the entrance gate through isEntranceGate and hands an empty-hand
 * use to StationNameMenu.open. Its block properties are also used by GateExitBlock, which reads
 * them through its own defaultProperties.
 */
package com.example.examplemod;

import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.menu.StationNameMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Entrance gate: a swipe here starts the trip. An empty-hand click names its station. */
public class GateEntranceBlock extends TurnstileBlock {
    public static final MapCodec<GateEntranceBlock> CODEC = simpleCodec(GateEntranceBlock::new);

    public GateEntranceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The shape follows the flaps' open progress, so it is not cached per state. */
    public static BlockBehaviour.Properties defaultProperties() {
        // noOcclusion keeps neighbouring faces drawn behind the gate. dynamicShape makes the game
        // ask the block for its shape each time instead of caching it per state. Strength 2.0 sets
        // hardness and blast resistance.
        return BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().dynamicShape().sound(SoundType.METAL);
    }

    @Override
    protected MapCodec<GateEntranceBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean isEntranceGate() {
        // Apart from the codec, this return value is the only difference from GateExitBlock.
        return true;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the empty-hand click is routed here; uses with an item follow TurnstileBlock.
        return StationNameMenu.open(level, pos, state, player);
    }
}
