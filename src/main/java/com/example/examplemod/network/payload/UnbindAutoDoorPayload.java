/*
 * Encodes a manager position and a door position and, on the server's main thread, unbinds that
 * door only when the sender is viewing that very manager. Requests that fail any check are ignored
 * without a reply.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.AutoDoorManagerBlockEntity;
import com.example.examplemod.menu.AutoDoorManagerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: unbind one door from the manager whose screen is open. */
public record UnbindAutoDoorPayload(BlockPos manager, BlockPos door) implements CustomPacketPayload {
    public static final Type<UnbindAutoDoorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "unbind_auto_door")
    );

    /**
     * Positions are read back in the order they are written, manager then door; writing them in
     * another order would swap the two positions without any error.
     */
    public static final StreamCodec<FriendlyByteBuf, UnbindAutoDoorPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.manager());
                buf.writeBlockPos(payload.door());
            },
            buf -> new UnbindAutoDoorPayload(buf.readBlockPos(), buf.readBlockPos())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UnbindAutoDoorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // All four checks must pass: the sender is a server player, its open menu is an
            // AutoDoorManagerMenu, that menu's position equals the manager named in the payload,
            // and a manager block entity still stands there. A forged manager position therefore
            // has no effect.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof AutoDoorManagerMenu menu
                    && menu.getPos().equals(payload.manager())
                    && player.level().getBlockEntity(payload.manager()) instanceof AutoDoorManagerBlockEntity manager) {
                // The door position is passed on as sent, and unbindDoor decides what happens for
                // a door this manager does not hold.
                manager.unbindDoor(payload.door());
            }
        });
    }
}
