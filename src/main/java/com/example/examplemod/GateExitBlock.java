/*
 * Exit turnstile, the same as GateEntranceBlock except that isEntranceGate returns false and it
 * has its own codec. An empty-hand use opens the same StationNameMenu.
 */
package com.example.examplemod;

import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.menu.StationNameMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Exit gate: a swipe here ends the trip. An empty-hand click names its station. */
public class GateExitBlock extends TurnstileBlock {
    public static final MapCodec<GateExitBlock> CODEC = simpleCodec(GateExitBlock::new);

    public GateExitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static BlockBehaviour.Properties defaultProperties() {
        // Reuses the entrance's properties, including dynamicShape, so both gates break, sound and
        // take their shape alike.
        return GateEntranceBlock.defaultProperties();
    }

    @Override
    protected MapCodec<GateExitBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean isEntranceGate() {
        // false marks this gate as the exit side.
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return StationNameMenu.open(level, pos, state, player);
    }
}
