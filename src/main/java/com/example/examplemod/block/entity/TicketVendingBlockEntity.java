/*
 * Holds a vending block's selected line, a theme colour for each line, and station layouts for
 * each line, all keyed by the trimmed line name. Each setter normalizes the name, marks the entity
 * changed and calls sync. On the server, sync sends a block update whose tag is the full save, so
 * clients rebuild the same maps through loadAdditional. Loading clears and refills the maps. When
 * no per-line colour compound is present, loading falls back to a single themeColor entry for the
 * selected line.
 */
package com.example.examplemod.block.entity;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.ticket.LineThemeColors;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TicketVendingBlockEntity extends BlockEntity {
    private String selectedLine = "";
    /**
     * Stored colours always carry a full alpha byte when written through setThemeColor, so 0 can
     * mean "no colour set".
     */
    private final Map<String, Integer> lineThemeColors = new LinkedHashMap<>();
    /** Per-line station positions, normalized to 0..1. */
    private final Map<String, Map<String, float[]>> stationLayouts = new LinkedHashMap<>();

    public TicketVendingBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TICKET_VENDING.get(), pos, state);
    }

    public String getSelectedLine() {
        return selectedLine;
    }

    public void setSelectedLine(String selectedLine) {
        // A null name becomes "", and names are trimmed, so " Red " and "Red" select the same
        // entries in both maps.
        this.selectedLine = selectedLine == null ? "" : selectedLine.trim();
        this.setChanged();
        this.sync();
    }

    public int getThemeColor() {
        return this.getThemeColor(this.selectedLine);
    }

    public int getThemeColor(String lineName) {
        String line = lineName == null ? "" : lineName.trim();
        Integer stored = this.lineThemeColors.get(line);
        // A missing entry is passed as 0, and LineThemeColors.effective decides the resulting
        // colour. getStoredThemeColor below returns the raw stored value instead.
        return LineThemeColors.effective(line, stored == null ? 0 : stored);
    }

    public int getStoredThemeColor(String lineName) {
        String line = lineName == null ? "" : lineName.trim();
        return this.lineThemeColors.getOrDefault(line, 0);
    }

    public void setThemeColor(int themeColor) {
        this.setThemeColor(this.selectedLine, themeColor);
    }

    public void setThemeColor(String lineName, int themeColor) {
        String line = lineName == null ? "" : lineName.trim();
        // Blank names are ignored, so this method never stores a colour under "".
        if (line.isBlank()) return;
        // OR-ing in 0xFF000000 makes the colour opaque, for example 0x3366CC is stored as
        // 0xFF3366CC.
        this.lineThemeColors.put(line, themeColor | 0xFF000000);
        this.setChanged();
        this.sync();
    }

    public Map<String, Integer> getLineThemeColors() {
        // This returns the live map, so edits made through it skip setChanged and sync.
        return this.lineThemeColors;
    }

    /** All station layouts indexed by line name. Each value is station-name → {x,y}. */
    public Map<String, Map<String, float[]>> getStationLayouts() {
        return this.stationLayouts;
    }

    public Map<String, float[]> getLayoutForLine(String lineName) {
        String line = lineName == null ? "" : lineName.trim();
        Map<String, float[]> layout = this.stationLayouts.get(line);
        // The view is read-only. An unknown line gives an empty immutable map rather than null.
        return layout == null ? Map.of() : Collections.unmodifiableMap(layout);
    }

    public void setLayoutForLine(String lineName, Map<String, float[]> layout) {
        String line = lineName == null ? "" : lineName.trim();
        if (line.isBlank()) return;
        Map<String, float[]> copy = new LinkedHashMap<>();
        // layout must be non-null. Entries whose value is null or has fewer than two elements are
        // dropped, and extra elements are ignored. Coordinates are clamped, so {-0.2, 1.4} becomes
        // {0, 1]. The copy replaces the line's whole previous layout.
        for (Map.Entry<String, float[]> e : layout.entrySet()) {
            float[] p = e.getValue();
            if (p == null || p.length < 2) continue;
            copy.put(e.getKey(), new float[]{clamp01(p[0]), clamp01(p[1])});
        }
        this.stationLayouts.put(line, copy);
        this.setChanged();
        this.sync();
    }

    private static float clamp01(float v) {
        // NaN fails both comparisons and is returned unchanged.
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    private void sync() {
        if (this.level != null && !this.level.isClientSide) {
            // Flag 3 notifies neighbours and sends the change to clients. This runs only on the
            // server side.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save data, so a client sync carries the selected line, the
        // colours and the layouts.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("selectedLine", this.selectedLine);
        CompoundTag colors = new CompoundTag();
        for (Map.Entry<String, Integer> e : this.lineThemeColors.entrySet()) {
            colors.putInt(e.getKey(), e.getValue());
        }
        tag.put("lineThemeColors", colors);
        // The selected line's colour is also written under the single themeColor key that
        // loadAdditional reads as a fallback.
        if (!this.selectedLine.isBlank() && this.lineThemeColors.containsKey(this.selectedLine)) {
            tag.putInt("themeColor", this.lineThemeColors.get(this.selectedLine));
        }
        CompoundTag layouts = new CompoundTag();
        for (Map.Entry<String, Map<String, float[]>> lineEntry : this.stationLayouts.entrySet()) {
            CompoundTag stations = new CompoundTag();
            for (Map.Entry<String, float[]> st : lineEntry.getValue().entrySet()) {
                float[] p = st.getValue();
                CompoundTag pos = new CompoundTag();
                pos.putFloat("x", p[0]);
                pos.putFloat("y", p[1]);
                stations.put(st.getKey(), pos);
            }
            layouts.put(lineEntry.getKey(), stations);
        }
        tag.put("stationLayouts", layouts);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as "". The value is not re-trimmed here; it relies on the setter
        // having trimmed it before saving.
        this.selectedLine = tag.getString("selectedLine");
        // Clearing first makes each load or sync replace the maps rather than merge into them.
        this.lineThemeColors.clear();
        // Type 10 is the NBT compound tag, so a key of any other type is treated as absent.
        if (tag.contains("lineThemeColors", 10)) {
            CompoundTag colors = tag.getCompound("lineThemeColors");
            for (String key : colors.getAllKeys()) {
                this.lineThemeColors.put(key, colors.getInt(key));
            }
        } else if (tag.contains("themeColor") && !this.selectedLine.isBlank()) {
            this.lineThemeColors.put(this.selectedLine, tag.getInt("themeColor"));
        }
        this.stationLayouts.clear();
        if (tag.contains("stationLayouts", 10)) {
            CompoundTag layouts = tag.getCompound("stationLayouts");
            for (String line : layouts.getAllKeys()) {
                CompoundTag stations = layouts.getCompound(line);
                Map<String, float[]> map = new LinkedHashMap<>();
                for (String station : stations.getAllKeys()) {
                    CompoundTag pos = stations.getCompound(station);
                    // Loaded coordinates are not clamped, and a missing x or y reads as 0.
                    map.put(station, new float[]{pos.getFloat("x"), pos.getFloat("y")});
                }
                this.stationLayouts.put(line, map);
            }
        }
    }
}
