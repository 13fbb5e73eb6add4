/*
 * Carries the user-manage rows to the client. The codec hands both directions to
 * UserManageMenu.writeUsers and readUsers. handle stores the rows in the player's open
 * UserManageMenu and, if the matching screen is showing, redraws it.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.client.screen.UserManageScreen;
import com.example.examplemod.menu.UserManageMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncUsersPayload(List<UserManageMenu.UserRow> users) implements CustomPacketPayload {
    public static final Type<SyncUsersPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "sync_users")
    );

    /**
     * Both directions delegate to UserManageMenu, so the row wire format is defined there and
     * writeUsers and readUsers must stay symmetric.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncUsersPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> UserManageMenu.writeUsers(buf, payload.users()),
            buf -> new SyncUsersPayload(UserManageMenu.readUsers(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncUsersPayload payload, IPayloadContext context) {
        // enqueueWork defers the update to the main thread, so the menu and screen are not changed
        // from the network thread.
        context.enqueueWork(() -> {
            // Rows that arrive after the player has closed or switched menus are dropped, and the
            // screen refresh is only tried when the menu matched.
            if (context.player().containerMenu instanceof UserManageMenu menu) {
                menu.setUsers(payload.users());
                if (Minecraft.getInstance().screen instanceof UserManageScreen screen) {
                    screen.refresh();
                }
            }
        });
    }
}
