/*
 * A facing block that opens the card registration terminal screen when used. The server builds
 * RegisterTerminalMenu for this position and sends only the block position, which the client reads
 * to build its own copy of the menu. The outline per facing comes from
 * BlockShapes.REGISTER_TERMINAL through ModFacingBlock.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockShapes;
import com.example.examplemod.block.ModFacingBlock;
import com.example.examplemod.menu.RegisterTerminalMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Right-click opens the terminal that binds an unregistered metro card to a new account. */
public class RegisterTerminalBlock extends ModFacingBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, which matches the single-argument
     * constructor.
     */
    public static final MapCodec<RegisterTerminalBlock> CODEC = simpleCodec(RegisterTerminalBlock::new);

    public RegisterTerminalBlock(Properties properties) {
        super(properties, BlockShapes.REGISTER_TERMINAL);
    }

    @Override
    protected MapCodec<RegisterTerminalBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new RegisterTerminalMenu(id, inv, pos),
                    Component.translatable("gui.metrocard.register_terminal.title")), buf -> buf.writeBlockPos(pos));
        }
        // Both sides report success, but only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
