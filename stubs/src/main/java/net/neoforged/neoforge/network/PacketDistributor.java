// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): sends payloads; the stand-in delivers them at once within the process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the current client to its server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer;
        PayloadRegistrar.deliver(payload, true, sender);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p, true, sender);
    }

    /** To the client of {@code player}, which is made current while the handler runs. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.of(player);
        Minecraft previous = Minecraft.getInstance();
        Minecraft.setCurrent(client);
        try {
            PayloadRegistrar.deliver(payload, false, client.player);
            for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p, false, client.player);
        } finally {
            Minecraft.setCurrent(previous);
        }
    }
}
