/*
 * Carries a rail station's block position, station name, line name, optional arrival heading and
 * optional track position from the server-side block entity to the client screen. On the server,
 * open builds the menu straight from the block entity's getters and writes the same values into
 * the opening buffer. On the client, the buffer constructor reads them back in the same order and
 * hands them to the main constructor. The menu holds only these snapshot values, and the screen
 * reads them through the getters.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.block.entity.MetroRailStationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/** Names a rail station, its line and arrival heading; SaveMetroRailStationPayload saves them. No slots. */
public class MetroRailStationMenu extends BlockMenu {
    private final String stationName;
    private final String lineName;
    @Nullable
    private final Direction arrival;
    @Nullable
    private final BlockPos track;

    public MetroRailStationMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Reads must follow open's write order exactly: position, station, line, heading string,
        // then a presence flag that guards the track position.
        this(id, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), Direction.byName(buf.readUtf()),
                buf.readBoolean() ? buf.readBlockPos() : null);
    }

    public MetroRailStationMenu(int id, BlockPos pos, String stationName, String lineName,
            @Nullable Direction arrival, @Nullable BlockPos track) {
        super(ModMenus.METRO_RAIL_STATION.get(), id, pos, ModBlocks.METRO_RAIL_STATION.get());
        this.stationName = stationName;
        this.lineName = lineName;
        this.arrival = arrival;
        this.track = track;
    }

    public static void open(ServerPlayer player, MetroRailStationBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new MetroRailStationMenu(id, pos, be.getStationName(), be.getLineName(), be.getArrival(), be.getTrack()),
                Component.translatable("block.metrocard.metro_rail_station")), buf -> {
            buf.writeBlockPos(pos);
            buf.writeUtf(be.getStationName());
            buf.writeUtf(be.getLineName());
            // A null heading is written as an empty string so the field is always present, and the
            // reading side passes that string to Direction.byName.
            buf.writeUtf(be.getArrival() == null ? "" : be.getArrival().getSerializedName());
            // The boolean tells the reader whether a track position follows, so a null track adds
            // no position bytes.
            buf.writeBoolean(be.getTrack() != null);
            if (be.getTrack() != null) {
                buf.writeBlockPos(be.getTrack());
            }
        });
    }

    public String getStationName() {
        return stationName;
    }

    public String getLineName() {
        return lineName;
    }

    @Nullable
    public Direction getArrival() {
        return arrival;
    }

    @Nullable
    public BlockPos getTrack() {
        return track;
    }
}
