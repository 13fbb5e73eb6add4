/*
 * Carries a turnstile gate's station name, line name, multi-portal flag and portal name from its
 * block entity to the client naming screen. open turns the clicked block into its master position
 * through TurnstileBlock.masterPos and builds the server menu from that gate's getters. It also
 * writes the same values into the opening buffer, which the buffer constructor reads back in
 * order. stillValid checks for any TurnstileBlock at the stored position rather than one fixed
 * block.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModMenus;
import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.block.entity.TurnstileBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Names a gate's station, line and portal; SetStationNamePayload saves them. No slots. */
public class StationNameMenu extends BlockMenu {
    private final String stationName;
    private final String lineName;
    private final boolean multiPortal;
    private final String portalName;

    public StationNameMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Read order matches open's writes: position, station, line, multi-portal flag, portal
        // name.
        this(id, buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
    }

    public StationNameMenu(int id, BlockPos pos, String stationName, String lineName, boolean multiPortal, String portalName) {
        // No block is passed here, and this class's own stillValid override does the validity
        // check.
        super(ModMenus.STATION_NAME.get(), id, pos, null);
        this.stationName = stationName;
        this.lineName = lineName;
        this.multiPortal = multiPortal;
        this.portalName = portalName;
    }

    /** Opens the naming screen of the gate whose half was clicked; the menu works on the master. */
    public static InteractionResult open(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos master = TurnstileBlock.masterPos(pos, state);
        // Only the server opens the menu, and only when a TurnstileBlockEntity sits at the master
        // position; otherwise nothing opens, but the click is still reported as handled.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(master) instanceof TurnstileBlockEntity gate) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new StationNameMenu(id, master, gate.getStationName(), gate.getLineName(),
                            gate.isMultiPortal(), gate.getPortalName()),
                    Component.translatable("gui.metrocard.station_name.title")), buf -> {
                buf.writeBlockPos(master);
                buf.writeUtf(gate.getStationName());
                buf.writeUtf(gate.getLineName());
                buf.writeBoolean(gate.isMultiPortal());
                buf.writeUtf(gate.getPortalName());
            });
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    public String getStationName() {
        return stationName;
    }

    public String getLineName() {
        return lineName;
    }

    public boolean isMultiPortal() {
        return multiPortal;
    }

    public String getPortalName() {
        return portalName;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid while a turnstile block is still at pos and the player is within 8
        // blocks of its centre, because the squared distance must be under 64.
        return player.level().getBlockState(pos).getBlock() instanceof TurnstileBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) < 64.0D;
    }
}
