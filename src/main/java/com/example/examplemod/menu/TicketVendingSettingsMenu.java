/*
 * Backs the settings screen of a ticket vending block, holding the same network data as the
 * vending menu plus a currently selected line that several getters and setters use as their
 * default. The static read and write helpers define the buffer format for stations, themes,
 * circular flags and layouts, and both menus use them when opening. The constructors copy all the
 * input; after that, the screen edits the theme colour and station positions of the selected line
 * in place, and findLineKey and findStationKey map typed names to the stored keys.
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

public class TicketVendingSettingsMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final BlockPos pos;

    /**
     * Never null; an empty string means no line is selected, and the setters then leave the maps
     * unchanged.
     */
    private String selectedLine;
    private final List<String> availableLines;
    private final Map<String, List<String>> stationsByLine;
    private final Map<String, Integer> themeByLine;
    private final Map<String, Boolean> circularByLine;
    private final Map<String, Map<String, float[]>> layoutsByLine;
    private final List<TransferLink> transferLinks;

    /**
     * Reads the block position, then the selected line string, then the same sequence as the
     * vending menu minus the fare; the writer has to produce exactly this order.
     */
    public TicketVendingSettingsMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(
                id,
                inv,
                buf.readBlockPos(),
                buf.readUtf(),
                readLinesWithStations(buf),
                readThemeMap(buf),
                readCircularMap(buf),
                readLayouts(buf),
                MetroCloudData.readTransferLinks(buf)
        );
    }

    public TicketVendingSettingsMenu(int id,
                                     Inventory inv,
                                     BlockPos pos,
                                     String selectedLine,
                                     Map<String, List<String>> stationsByLine,
                                     Map<String, Integer> themeByLine,
                                     Map<String, Boolean> circularByLine,
                                     Map<String, Map<String, float[]>> layoutsByLine,
                                     List<TransferLink> transferLinks) {
        super(ModMenus.TICKET_VENDING_SETTINGS.get(), id);
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
        // A null selection becomes the empty string, which keeps isBlank checks in the setters
        // from throwing.
        this.selectedLine = selectedLine == null ? "" : selectedLine;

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
            // Copies each position as a new two-element array, so entries shorter than two throw
            // here.
            for (Map.Entry<String, float[]> st : e.getValue().entrySet()) {
                float[] p = st.getValue();
                copy.put(st.getKey(), new float[]{p[0], p[1]});
            }
            this.layoutsByLine.put(e.getKey(), copy);
        }

        this.transferLinks = new ArrayList<>();
        if (transferLinks != null) {
            for (TransferLink link : transferLinks) {
                if (link != null && link.isValid()) {
                    this.transferLinks.add(link.copy());
                }
            }
        }
    }

    /**
     * Format: a VarInt line count, then for each line its name, a VarInt station count and that
     * many station names. If a line name repeats, the later entry replaces the earlier one while
     * the map keeps its first position.
     */
    public static Map<String, List<String>> readLinesWithStations(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String line = buf.readUtf();
            int sn = buf.readVarInt();
            List<String> stations = new ArrayList<>(sn);
            for (int j = 0; j < sn; j++) {
                stations.add(buf.readUtf());
            }
            map.put(line, stations);
        }
        return map;
    }

    public static Map<String, Integer> readThemeMap(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the name is read before its colour,
            // matching writeThemeMap.
            map.put(buf.readUtf(), buf.readInt());
        }
        return map;
    }

    public static Map<String, Boolean> readCircularMap(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            map.put(buf.readUtf(), buf.readBoolean());
        }
        return map;
    }

    /**
     * Each station is written as its name followed by x and y floats; the array literal reads them
     * in that order.
     */
    public static Map<String, Map<String, float[]>> readLayouts(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, Map<String, float[]>> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String line = buf.readUtf();
            int sn = buf.readVarInt();
            Map<String, float[]> stations = new LinkedHashMap<>();
            for (int j = 0; j < sn; j++) {
                stations.put(buf.readUtf(), new float[]{buf.readFloat(), buf.readFloat()});
            }
            map.put(line, stations);
        }
        return map;
    }

    /**
     * Mirrors readLinesWithStations; sizes are taken from the map and each list, so a null list or
     * name throws before anything is written for it.
     */
    public static void writeLinesWithStations(net.minecraft.network.FriendlyByteBuf buf, Map<String, List<String>> map) {
        buf.writeVarInt(map.size());
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeVarInt(e.getValue().size());
            for (String s : e.getValue()) buf.writeUtf(s);
        }
    }

    public static void writeThemeMap(net.minecraft.network.FriendlyByteBuf buf, Map<String, Integer> map) {
        buf.writeVarInt(map.size());
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            // A null colour value throws NullPointerException when it is unboxed.
            buf.writeInt(e.getValue());
        }
    }

    public static void writeCircularMap(net.minecraft.network.FriendlyByteBuf buf, Map<String, Boolean> map) {
        buf.writeVarInt(map.size());
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeBoolean(e.getValue());
        }
    }

    /**
     * Writes only the first two floats of each position, matching the two floats readLayouts reads
     * back.
     */
    public static void writeLayouts(net.minecraft.network.FriendlyByteBuf buf, Map<String, Map<String, float[]>> map) {
        buf.writeVarInt(map.size());
        for (Map.Entry<String, Map<String, float[]>> e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeVarInt(e.getValue().size());
            for (Map.Entry<String, float[]> st : e.getValue().entrySet()) {
                buf.writeUtf(st.getKey());
                buf.writeFloat(st.getValue()[0]);
                buf.writeFloat(st.getValue()[1]);
            }
        }
    }

    public BlockPos getPos() {
        return pos;
    }

    public String getSelectedLine() {
        return selectedLine;
    }

    public void setSelectedLine(String selectedLine) {
        // As in the constructor, null is stored as the empty string.
        this.selectedLine = selectedLine == null ? "" : selectedLine;
    }

    public boolean isSelectedLineCircular() {
        return isCircular(selectedLine);
    }

    public boolean isCircular(String line) {
        return Boolean.TRUE.equals(circularByLine.get(line));
    }

    /**
     * Returns the raw stored value, or 0 when none is stored; getEffectiveThemeColor gives the
     * colour after LineThemeColors.effective.
     */
    public int getThemeColor() {
        return themeByLine.getOrDefault(selectedLine, 0);
    }

    public int getEffectiveThemeColor() {
        return getEffectiveThemeColor(selectedLine);
    }

    public int getEffectiveThemeColor(String line) {
        return LineThemeColors.effective(line, themeByLine.getOrDefault(line, 0));
    }

    public void setThemeColor(int themeColor) {
        if (!selectedLine.isBlank()) {
            // Stored colours are always fully opaque.
            themeByLine.put(selectedLine, themeColor | 0xFF000000);
        }
    }

    public List<String> getAvailableLines() {
        return Collections.unmodifiableList(availableLines);
    }

    public List<String> getStationNames() {
        return getStationNames(selectedLine);
    }

    public List<String> getStationNames(String line) {
        List<String> stations = stationsByLine.get(line);
        return stations == null ? List.of() : Collections.unmodifiableList(stations);
    }

    public Map<String, float[]> getLayoutForSelectedLine() {
        return getLayoutForLine(selectedLine);
    }

    public Map<String, float[]> getLayoutForLine(String line) {
        Map<String, float[]> layout = layoutsByLine.get(line);
        return layout == null ? Map.of() : layout;
    }

    /**
     * Replaces the line's whole layout with a copy of the given one; unlike putStationPos, it
     * stores under any key, including a blank one.
     */
    public void setLayoutForLine(String line, Map<String, float[]> layout) {
        Map<String, float[]> copy = new LinkedHashMap<>();
        for (Map.Entry<String, float[]> e : layout.entrySet()) {
            float[] p = e.getValue();
            copy.put(e.getKey(), new float[]{p[0], p[1]});
        }
        layoutsByLine.put(line, copy);
    }

    public void putStationPos(String station, float nx, float ny) {
        if (selectedLine.isBlank()) return;
        // Creates the selected line's layout on first use and overwrites any earlier position for
        // the same station.
        Map<String, float[]> layout = layoutsByLine.computeIfAbsent(selectedLine, k -> new LinkedHashMap<>());
        layout.put(station, new float[]{nx, ny});
    }

    public List<TransferLink> getTransferLinks() {
        return Collections.unmodifiableList(transferLinks);
    }

    @Nullable
    public String findLineKey(String lineName) {
        // Normalizes names before comparing and returns the stored spelling of the first match in
        // line order, or null.
        String target = MetroCloudData.normalizeLineName(lineName);
        for (String line : availableLines) {
            if (MetroCloudData.normalizeLineName(line).equals(target)) {
                return line;
            }
        }
        return null;
    }

    @Nullable
    public String findStationKey(String line, String stationName) {
        String target = MetroCloudData.normalizeStationName(stationName);
        for (String station : getStationNames(line)) {
            if (MetroCloudData.normalizeStationName(station).equals(target)) {
                return station;
            }
        }
        return null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks against the same vending block as the ticket menu, so the settings screen closes
        // when that block is gone or the player is no longer close to it.
        return stillValid(access, player, ModBlocks.TICKET_VENDING.get());
    }
}
