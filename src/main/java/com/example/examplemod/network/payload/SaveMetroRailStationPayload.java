/*
 * Server-side save for a Metro Rail Station block opened through its menu. The handler first
 * checks that the player's open MetroRailStationMenu and the block entity are both at the
 * payload's position. It stores the name, line and a horizontal arrival direction on the block
 * entity, and binds a nearby track when the entity has none. It then adds the station to, or
 * removes it from, the level's MetroCloudData before reporting the outcome.
 */
package com.example.examplemod.network.payload;

import com.example.examplemod.block.entity.MetroRailStationBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.menu.MetroRailStationMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Saves a rail station's name, line and arrival heading ("" for either way), binds a track if it has
 * none yet, and lists the station in the cloud's rail directory (a blank name takes it out).
 */
public record SaveMetroRailStationPayload(BlockPos pos, String stationName, String lineName, String arrival)
        implements CustomPacketPayload {
    public static final Type<SaveMetroRailStationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("metrocard", "save_metro_rail_station")
    );

    public static final StreamCodec<FriendlyByteBuf, SaveMetroRailStationPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.stationName());
                buf.writeUtf(payload.lineName());
                buf.writeUtf(payload.arrival());
            },
            buf -> new SaveMetroRailStationPayload(buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SaveMetroRailStationPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // These checks stop a client from editing any block except the one whose menu it has
            // open; a mismatch or a missing block entity drops the request with no message.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof MetroRailStationMenu menu)
                    || !menu.getPos().equals(payload.pos())
                    || !(player.level().getBlockEntity(payload.pos()) instanceof MetroRailStationBlockEntity be)) {
                return;
            }
            ServerLevel level = player.serverLevel();
            // Direction.byName gives null for an unknown name, so "" or misspelt text means no
            // fixed heading. "north" is kept as NORTH, while "up" and "down" parse but are turned
            // into null on the next line because they are vertical.
            Direction arrival = Direction.byName(payload.arrival());
            be.setStation(payload.stationName(), payload.lineName(), arrival != null && arrival.getAxis().isHorizontal() ? arrival : null);
            // An existing binding is kept. findTrack may still leave the track null, in which case
            // the station is registered with an empty track list.
            if (be.getTrack() == null) {
                be.bindTrack(MetroRailStationBlockEntity.findTrack(level, payload.pos()));
            }
            MetroCloudData cloud = MetroCloudData.get(level);
            // The name is read back from the block entity after setStation, not taken from the
            // payload.
            if (be.getStationName().isBlank()) {
                cloud.unregisterRailStation(level.dimension(), payload.pos());
            } else {
                cloud.registerRailStation(level.dimension(), payload.pos(), be.getLineName(), be.getStationName(),
                        be.getTrack() == null ? List.of() : List.of(be.getTrack()));
            }
            // Three outcomes are checked in order: a blank name, a station saved without a bound
            // track, and a station saved with a track.
            player.displayClientMessage(be.getStationName().isBlank()
                    ? Component.translatable("message.metrocard.metro_rail_station.empty")
                    : be.getTrack() == null
                    ? Component.translatable("message.metrocard.metro_rail_station.no_track")
                    : Component.translatable("message.metrocard.metro_rail_station.saved", be.getStationName(), be.getLineName()), true);
        });
    }
}
