/*
 * Client request that registers the card held in an open RegisterTerminalMenu under a given name
 * and account number. The codec writes the name and then the account. handle runs on the main
 * thread, trims the account, passes the menu's card with both values to registerAccount, and turns
 * its result into a message key.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.RegisterTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Registers the card in the open Register Terminal under a passenger name and account number. */
public record RegisterAccountPayload(String name, String account) implements CustomPacketPayload {
    public static final Type<RegisterAccountPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "register_account")
    );

    public static final StreamCodec<FriendlyByteBuf, RegisterAccountPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.name());
                buf.writeUtf(payload.account());
            },
            buf -> new RegisterAccountPayload(buf.readUtf(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RegisterAccountPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof RegisterTerminalMenu menu)) {
                return;
            }
            // Only the account is trimmed; the name is passed on exactly as sent.
            String account = payload.account().trim();
            // The card comes from the server menu's slot and not from the packet; a null result
            // from registerAccount means success.
            String error = MetroCloudData.get(player.serverLevel()).registerAccount(menu.getCard(), payload.name(), account);
            player.displayClientMessage(Component.translatable(
                    error == null ? "message.metrocard.register.success" : "message.metrocard.register." + error, account), true);
        });
    }
}
