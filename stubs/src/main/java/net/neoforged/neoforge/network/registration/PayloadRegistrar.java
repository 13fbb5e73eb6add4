// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): registers payload types with their codec and handler; the stand-in keeps them in one table.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Entry> ENTRIES = new HashMap<>();

    public PayloadRegistrar(String version) {
    }

    /** Stand-in: every registered payload type. */
    public static java.util.Set<CustomPacketPayload.Type<?>> registered() {
        return ENTRIES.keySet();
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        ENTRIES.put(type, new Entry(codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        ENTRIES.put(type, new Entry(codec, handler, false));
        return this;
    }

    /**
     * Stand-in transport: encodes the payload through its registered codec, decodes a copy (all bytes must
     * be read) and runs the handler of that direction with {@code receiver} as the context's player.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Entry entry = ENTRIES.get(payload.type());
        if (entry == null || entry.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " payload registered for " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        ((StreamCodec) entry.codec()).encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) entry.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        IPayloadContext context = () -> receiver;
        ((IPayloadHandler) entry.handler()).handle(copy, context);
    }
}
