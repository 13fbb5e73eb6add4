/*
 * A facing block that opens the account management screen. On the server, it builds the user rows
 * from MetroCloudData once. It gives that same list to the server menu and writes it into the
 * buffer after the block position, so the client menu shows the rows as they were at the click.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockShapes;
import com.example.examplemod.block.ModFacingBlock;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.UserManageMenu;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Right-click opens the account desk: list, disable/enable, wipe, ride history. */
public class UserManageToolBlock extends ModFacingBlock {
    public static final MapCodec<UserManageToolBlock> CODEC = simpleCodec(UserManageToolBlock::new);

    public UserManageToolBlock(Properties properties) {
        super(properties, BlockShapes.USER_MANAGE);
    }

    @Override
    protected MapCodec<UserManageToolBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The rows are a snapshot taken when the block is clicked. Later changes to the
            // accounts are not in this list until the block is used again.
            List<UserManageMenu.UserRow> users = UserManageMenu.rows(MetroCloudData.get(serverPlayer.serverLevel()));
            serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new UserManageMenu(id, inv, pos, users),
                    Component.translatable("gui.metrocard.user_manage.title")), buf -> {
                // The position goes first, then the rows. The client-side menu must read them in
                // this order.
                buf.writeBlockPos(pos);
                UserManageMenu.writeUsers(buf, users);
            });
        }
        // Both sides report success, but only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
