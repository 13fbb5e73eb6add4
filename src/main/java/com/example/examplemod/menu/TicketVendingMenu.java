/*
 * Holds the metro network data a ticket vending block shows to a player: lines with their ordered
 * stations, theme colours, circular flags, station map positions, transfer links and a per-station
 * fare. The buffer constructor decodes these in a fixed order with the static readers of
 * TicketVendingSettingsMenu and then hands off to the main constructor, which copies everything
 * into its own maps. Screens then query lines, stations and layouts, and ask for trip costs, which
 * are derived from the stored station order and the transfer links.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.ticket.LineThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class TicketVendingMenu extends AbstractContainerMenu {

    /**
     * Ties the menu to the block at pos so stillValid can check that the block still stands there.
     */
    private final ContainerLevelAccess access;
    private final BlockPos pos;

    /**
     * Line keys in the iteration order of the map passed to the constructor; lookups by name scan
     * this list.
     */
    private final List<String> availableLines;
    private final Map<String, List<String>> stationsByLine;
    private final Map<String, Integer> themeByLine;
    private final Map<String, Boolean> circularByLine;
    /**
     * Per line, station name to a two-element position array.
     */
    private final Map<String, Map<String, float[]>> layoutsByLine;
    private final List<TransferLink> transferLinks;
    private final double farePerStation;

    /**
     * Client-side constructor; the reads must match the writer's order exactly: position, lines
     * with stations, themes, circular flags, layouts, transfer links, fare. Unlike the settings
     * menu, no selected-line string follows the position.
     */
    public TicketVendingMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(
                id,
                inv,
                buf.readBlockPos(),
                TicketVendingSettingsMenu.readLinesWithStations(buf),
                TicketVendingSettingsMenu.readThemeMap(buf),
                TicketVendingSettingsMenu.readCircularMap(buf),
                TicketVendingSettingsMenu.readLayouts(buf),
                MetroCloudData.readTransferLinks(buf),
                buf.readDouble()
        );
    }

    /**
     * Copies every incoming collection, so later changes to the caller's maps or lists do not
     * reach this menu.
     */
    public TicketVendingMenu(int id,
                             Inventory inv,
                             BlockPos pos,
                             Map<String, List<String>> stationsByLine,
                             Map<String, Integer> themeByLine,
                             Map<String, Boolean> circularByLine,
                             Map<String, Map<String, float[]>> layoutsByLine,
                             List<TransferLink> transferLinks,
                             double farePerStation) {
        super(ModMenus.TICKET_VENDING.get(), id);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);

        this.stationsByLine = new LinkedHashMap<>();
        this.availableLines = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : stationsByLine.entrySet()) {
            availableLines.add(e.getKey());
            this.stationsByLine.put(e.getKey(), new ArrayList<>(e.getValue()));
        }

        this.themeByLine = new LinkedHashMap<>(themeByLine);
        this.circularByLine = new LinkedHashMap<>(circularByLine);

        this.layoutsByLine = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, float[]>> e : layoutsByLine.entrySet()) {
            Map<String, float[]> copy = new LinkedHashMap<>();
            for (Map.Entry<String, float[]> st : e.getValue().entrySet()) {
                float[] p = st.getValue();
                // Only the first two components are kept, so each incoming array needs at least
                // two entries or this throws.
                copy.put(st.getKey(), new float[]{p[0], p[1]});
            }
            this.layoutsByLine.put(e.getKey(), copy);
        }

        this.transferLinks = new ArrayList<>();
        // A null list gives no links; null entries and links whose isValid is false are dropped,
        // and the rest are stored as copies.
        if (transferLinks != null) {
            for (TransferLink link : transferLinks) {
                if (link != null && link.isValid()) {
                    this.transferLinks.add(link.copy());
                }
            }
        }
        // A negative fare is raised to 0, so estimateFare never returns a negative amount for a
        // valid station count.
        this.farePerStation = Math.max(0, farePerStation);
    }

    public BlockPos getPos() {
        return pos;
    }

    public List<String> getAvailableLines() {
        return Collections.unmodifiableList(availableLines);
    }

    /**
     * An unknown line yields an empty immutable list rather than null.
     */
    public List<String> getStationNames(String line) {
        List<String> stations = stationsByLine.get(line);
        return stations == null ? List.of() : Collections.unmodifiableList(stations);
    }

    public boolean isCircular(String line) {
        // A line with no entry, or a null flag, counts as not circular.
        return Boolean.TRUE.equals(circularByLine.get(line));
    }

    public int getEffectiveThemeColor(String line) {
        // A line with no stored theme passes 0 to LineThemeColors.effective, which picks the
        // colour actually used.
        return LineThemeColors.effective(line, themeByLine.getOrDefault(line, 0));
    }

    public Map<String, float[]> getLayoutForLine(String line) {
        Map<String, float[]> layout = layoutsByLine.get(line);
        // Returns the stored inner map itself, not a copy, so changes a caller makes to it change
        // this menu's layout.
        return layout == null ? Map.of() : layout;
    }

    public List<TransferLink> getTransferLinks() {
        return Collections.unmodifiableList(transferLinks);
    }

    public double getFarePerStation() {
        return farePerStation;
    }

    @Nullable
    public String findLineKey(String lineName) {
        // Compares normalized names but returns the stored key, taking the first match in list
        // order, or null if nothing matches.
        String target = MetroCloudData.normalizeLineName(lineName);
        for (String line : availableLines) {
            if (MetroCloudData.normalizeLineName(line).equals(target)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Returns the number of stations on the trip, counting both ends, or 0 if the lines are blank
     * or no route is found.
     */
    public int estimateStationCount(String fromLine, String fromStation, String toLine, String toStation) {
        String aLine = MetroCloudData.normalizeLineName(fromLine);
        String bLine = MetroCloudData.normalizeLineName(toLine);
        if (aLine.isBlank() || bLine.isBlank()) {
            return 0;
        }
        if (aLine.equals(bLine)) {
            return countOnLine(fromLine, fromStation, toStation);
        }
        // Different lines: take the cheapest route through a single transfer hub.
        int best = Integer.MAX_VALUE;
        for (TransferLink link : transferLinks) {
            if (!link.connectsLines(aLine, bLine)) continue;
            String hubA = link.hubOnLine(aLine);
            String hubB = link.hubOnLine(bLine);
            // The hub is counted in both legs: from index 0 to a hub at index 2 is 3 stations, hub
            // at index 1 to index 4 is 4, giving a total of 7.
            int leg1 = countOnLine(fromLine, fromStation, hubA);
            int leg2 = countOnLine(toLine, hubB, toStation);
            // A leg of 0 means a station was not found on that line, so that link is skipped.
            if (leg1 > 0 && leg2 > 0) {
                best = Math.min(best, leg1 + leg2);
            }
        }
        return best == Integer.MAX_VALUE ? 0 : best;
    }

    public double estimateFare(String fromLine, String fromStation, String toLine, String toStation) {
        // A trip with no route counts 0 stations and therefore costs 0.
        return estimateStationCount(fromLine, fromStation, toLine, toStation) * farePerStation;
    }

    /**
     * Counts the stations visited from one station to another, both inclusive, so the same station
     * gives 1 and an unknown station gives 0.
     */
    private int countOnLine(String line, String fromStation, String toStation) {
        List<String> order = getStationNames(line);
        if (order.isEmpty()) return 0;
        int fromIndex = indexOfStation(order, fromStation);
        int toIndex = indexOfStation(order, toStation);
        if (fromIndex < 0 || toIndex < 0) return 0;

        int linear = Math.abs(toIndex - fromIndex);
        int n = order.size();
        // On circular lines the shorter way round counts.
        int hops = isCircular(line) && n >= 3 ? Math.min(linear, n - linear) : linear;
        return hops + 1;
    }

    /**
     * Returns the index of the first station whose normalized name matches, or -1.
     */
    private static int indexOfStation(List<String> order, String station) {
        String target = MetroCloudData.normalizeStationName(station);
        for (int i = 0; i < order.size(); i++) {
            if (MetroCloudData.normalizeStationName(order.get(i)).equals(target)) return i;
        }
        return -1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the vending block at pos is gone or the player is no longer close
        // to it.
        return stillValid(access, player, ModBlocks.TICKET_VENDING.get());
    }
}
