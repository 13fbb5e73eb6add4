/*
 * Runs an account action from the User Manage Tool on the server, then pushes the rebuilt user
 * list to everyone viewing a UserManageMenu. handle checks that the sender has that menu open,
 * looks the account up in MetroCloudData, applies the action, shows a translated action-bar
 * message and broadcasts a SyncUsersPayload built from UserManageMenu.rows.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.BlockMenu;
import com.example.examplemod.menu.UserManageMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** action: "disable", "enable" or "wipe" on one account, from the User Manage Tool. */
public record UserManageActionPayload(String account, String action) implements CustomPacketPayload {
    public static final Type<UserManageActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "user_manage_action")
    );

    /**
     * The account is written before the action and read back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, UserManageActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.account());
                buf.writeUtf(payload.action());
            },
            buf -> new UserManageActionPayload(buf.readUtf(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UserManageActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a player with the user-manage menu open may act; the menu's position plays no
            // part in the check.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof UserManageMenu)) {
                return;
            }
            MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
            MetroCloudData.Account account = cloud.getAccount(payload.account());
            // An unknown account number is ignored and no message is sent.
            if (account == null) {
                return;
            }
            switch (payload.action()) {
                case "disable" -> cloud.updateAccount(account, 0, false);
                case "enable" -> cloud.updateAccount(account, 0, true);
                case "wipe" -> cloud.wipeAccount(account.number);
                // Any other action string returns here, so no message is shown and no sync is
                // sent.
                default -> {
                    return;
                }
            }
            // The message key is built from the action, so "wipe" gives
            // message.metrocard.user_manage.wipe, with the account number as its argument. That
            // number comes from the account object fetched before the action ran.
            player.displayClientMessage(Component.translatable("message.metrocard.user_manage." + payload.action(), account.number), true);
            // Every viewer of a UserManageMenu receives the full rebuilt row list, not just the
            // acting player.
            BlockMenu.sendToViewers(player.getServer(), UserManageMenu.class,
                    new SyncUsersPayload(UserManageMenu.rows(cloud)), null);
        });
    }
}
