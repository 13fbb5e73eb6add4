/*
 * Implements a facing ticket-vending block with a block entity. An empty-hand or any-item click
 * opens the purchase menu, and a wrench opens the settings menu instead. Both paths build the same
 * snapshot of enabled lines, enabled stations and circular flags from the world's cloud data. They
 * merge the block entity's own themes and layouts through the cloud resolvers and seed the block
 * entity if it has none yet. Each path builds the server menu from that snapshot and writes the
 * same values into the open-menu buffer for the client side.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockShapes;
import com.example.examplemod.block.ModFacingBlock;
import com.example.examplemod.block.entity.TicketVendingBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.TicketVendingMenu;
import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class TicketVendingBlock extends ModFacingBlock implements EntityBlock {
    /**
     * Codec built from the properties-only constructor, returned by codec for block serialization.
     */
    public static final MapCodec<TicketVendingBlock> CODEC = simpleCodec(TicketVendingBlock::new);

    public TicketVendingBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockShapes.TICKET_MACHINE);
    }

    @Override
    protected MapCodec<? extends TicketVendingBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TicketVendingBlockEntity(pos, state);
    }

    /**
     * Menus are opened only on the server for a ServerPlayer; the client just reports success so
     * the hand swings.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            openMain(serverPlayer, level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The wrench check comes first so a wrench opens settings; any other held item falls
        // through to the purchase menu like an empty hand.
        if (ModWrench.isWrench(stack)) {
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                openSettings(serverPlayer, level, pos);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            openMain(serverPlayer, level, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    private void openMain(ServerPlayer player, Level level, BlockPos pos) {
        // Without the expected block entity at this position no menu is opened and the click still
        // reports success.
        if (!(level.getBlockEntity(pos) instanceof TicketVendingBlockEntity be)) {
            return;
        }

        // Linked maps keep the cloud's line order, so the menu lists lines in that order.
        Map<String, List<String>> linesWithStations = new LinkedHashMap<>();
        Map<String, Boolean> circularByLine = new LinkedHashMap<>();
        MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
        for (MetroLineGroup group : cloud.getLineGroups()) {
            // Disabled lines are left out entirely and disabled stations are dropped from their
            // line's list, so the purchase menu offers only enabled routes.
            if (!group.enabled()) {
                continue;
            }
            List<String> stations = new ArrayList<>();
            group.stations().forEach(s -> {
                if (s.enabled()) {
                    stations.add(s.name());
                }
            });
            linesWithStations.put(group.lineName(), stations);
            circularByLine.put(group.lineName(), group.circular());
        }
        // Per-machine theme colors and layouts are passed to the cloud resolvers, and the resolved
        // maps are what both the menu and the client receive.
        Map<String, Integer> themeByLine = cloud.resolveTicketThemes(be.getLineThemeColors());
        Map<String, Map<String, float[]>> layouts = cloud.resolveTicketLayouts(be.getStationLayouts());
        // Seeding happens before the menu opens, and it only affects a block entity whose caches
        // are still empty.
        syncVendingCacheFromCloud(be, layouts, themeByLine);
        List<TransferLink> transferLinks = cloud.getTransferLinks();
        double fare = cloud.getFarePerStation();

        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.metrocard.ticket_vending");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                // The server-side menu is built from the same local snapshot that is written to
                // the buffer, so both sides start from identical data.
                return new TicketVendingMenu(
                        id,
                        inv,
                        pos,
                        linesWithStations,
                        themeByLine,
                        circularByLine,
                        layouts,
                        transferLinks,
                        fare);
            }
        }, buf -> {
            // Writes must stay in this order, position, lines, themes, circular flags, layouts,
            // transfer links, then fare, because the client menu reads the buffer back field by
            // field.
            buf.writeBlockPos(pos);
            TicketVendingSettingsMenu.writeLinesWithStations(buf, linesWithStations);
            TicketVendingSettingsMenu.writeThemeMap(buf, themeByLine);
            TicketVendingSettingsMenu.writeCircularMap(buf, circularByLine);
            TicketVendingSettingsMenu.writeLayouts(buf, layouts);
            MetroCloudData.writeTransferLinks(buf, transferLinks);
            buf.writeDouble(fare);
        });
    }

    /**
     * Builds the same enabled-line snapshot as openMain, adds the machine's selected line, and
     * omits the fare.
     */
    private void openSettings(ServerPlayer player, Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof TicketVendingBlockEntity be)) {
            return;
        }

        Map<String, List<String>> linesWithStations = new LinkedHashMap<>();
        Map<String, Boolean> circularByLine = new LinkedHashMap<>();
        MetroCloudData cloud = MetroCloudData.get(player.serverLevel());
        for (MetroLineGroup group : cloud.getLineGroups()) {
            if (!group.enabled()) {
                continue;
            }
            List<String> stations = new ArrayList<>();
            group.stations().forEach(s -> {
                if (s.enabled()) {
                    stations.add(s.name());
                }
            });
            linesWithStations.put(group.lineName(), stations);
            circularByLine.put(group.lineName(), group.circular());
        }
        // The selected line is taken from the block entity and is sent as the second buffer field,
        // right after the position.
        String selectedLine = be.getSelectedLine();
        Map<String, Integer> themeByLine = cloud.resolveTicketThemes(be.getLineThemeColors());
        Map<String, Map<String, float[]>> layouts = cloud.resolveTicketLayouts(be.getStationLayouts());
        syncVendingCacheFromCloud(be, layouts, themeByLine);
        List<TransferLink> transferLinks = cloud.getTransferLinks();

        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.metrocard.ticket_vending.settings");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new TicketVendingSettingsMenu(
                        id,
                        inv,
                        pos,
                        selectedLine,
                        linesWithStations,
                        themeByLine,
                        circularByLine,
                        layouts,
                        transferLinks);
            }
        }, buf -> {
            // Buffer order here differs from openMain by the selected line after the position and
            // by having no trailing fare, matching what the settings menu reads.
            buf.writeBlockPos(pos);
            buf.writeUtf(selectedLine);
            TicketVendingSettingsMenu.writeLinesWithStations(buf, linesWithStations);
            TicketVendingSettingsMenu.writeThemeMap(buf, themeByLine);
            TicketVendingSettingsMenu.writeCircularMap(buf, circularByLine);
            TicketVendingSettingsMenu.writeLayouts(buf, layouts);
            MetroCloudData.writeTransferLinks(buf, transferLinks);
        });
    }

    /**
     * Copies resolved cloud layouts and themes into the block entity, but each map only while the
     * block entity's own copy is empty, so once it holds any entry later cloud values are not
     * merged in.
     */
    private static void syncVendingCacheFromCloud(
            TicketVendingBlockEntity be,
            Map<String, Map<String, float[]>> layouts,
            Map<String, Integer> themes
    ) {
        // Layouts and themes are checked separately, so one can be seeded while the other keeps
        // its existing entries; a null map is skipped.
        if (be.getStationLayouts().isEmpty() && layouts != null) {
            for (var e : layouts.entrySet()) {
                be.setLayoutForLine(e.getKey(), e.getValue());
            }
        }
        if (be.getLineThemeColors().isEmpty() && themes != null) {
            for (var e : themes.entrySet()) {
                be.setThemeColor(e.getKey(), e.getValue());
            }
        }
    }
}
