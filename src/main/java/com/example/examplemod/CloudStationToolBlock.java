/*
 * Facing block with the CLOUD_STATION shape. On an empty-hand use on the server, it reads
 * MetroCloudData for the player's level and opens CloudStationMenu. The server menu is built from
 * the cloud's line groups and a SyncTransferLinksPayload made from the cloud.
 * CloudStationMenu.write fills the open packet from the same cloud object for the client.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockShapes;
import com.example.examplemod.block.ModFacingBlock;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.network.payload.SyncTransferLinksPayload;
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

/** Right-click opens the cloud's line groups, transfers and settings. */
public class CloudStationToolBlock extends ModFacingBlock {
    public static final MapCodec<CloudStationToolBlock> CODEC = simpleCodec(CloudStationToolBlock::new);

    public CloudStationToolBlock(Properties properties) {
        super(properties, BlockShapes.CLOUD_STATION);
    }

    @Override
    protected MapCodec<CloudStationToolBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu; on the client this check fails and only the result below
        // is returned. serverLevel() decides whose cloud data is read: the level the player is in.
        if (player instanceof ServerPlayer serverPlayer) {
            MetroCloudData cloud = MetroCloudData.get(serverPlayer.serverLevel());
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new CloudStationMenu(id, inv, pos, cloud.getLineGroups(), SyncTransferLinksPayload.of(cloud)),
                    Component.translatable("gui.metrocard.cloud_station.title")),
                    buf -> CloudStationMenu.write(buf, pos, cloud));
        }
        // SUCCESS on the client swings the hand; CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
