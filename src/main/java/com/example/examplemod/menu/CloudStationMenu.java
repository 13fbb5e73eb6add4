/*
 * Holds the client's working copy of the cloud's line groups together with its transfer links,
 * gate-to-rail line links, fare per station and gate reset delay. On opening, write puts the
 * position, line groups and sync payload into the buffer, and the client constructor decodes them
 * in that order; apply refreshes links and settings later. Edits go through index-checked methods
 * that quietly do nothing for out-of-range group, station or portal indices. Changed stations and
 * portals are swapped for new entries, not changed in place.
 */
package com.example.examplemod.menu;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModMenus;
import com.example.examplemod.cloud.LineStationEntry;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.cloud.MetroLineGroup;
import com.example.examplemod.cloud.StationPortalEntry;
import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.network.payload.SaveLineGroupsPayload;
import com.example.examplemod.network.payload.SyncTransferLinksPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * Cloud Station Tool menu: its own copy of the cloud's line groups, edited on the client and sent
 * back with SaveLineGroupsPayload, plus the settings and links its overlay screens edit.
 */
public class CloudStationMenu extends BlockMenu {
    /**
     * Filled by setLineGroups with g.copy() of each group given, so edits land on those copies
     * rather than on the caller's group objects.
     */
    private final List<MetroLineGroup> lineGroups = new ArrayList<>();
    private final List<TransferLink> transferLinks = new ArrayList<>();
    /**
     * Keyed by gate line with the rail line as value, in insertion order.
     */
    private final Map<String, String> gateRailLineLinks = new LinkedHashMap<>();
    private double farePerStation;
    private int gateResetDelayTicks;

    public CloudStationMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Decode order must mirror write: position, then line groups, then links and settings;
        // reading them in another order would misread the buffer.
        this(id, inv, buf.readBlockPos(), SaveLineGroupsPayload.STREAM_CODEC.decode(buf).lineGroups(),
                SyncTransferLinksPayload.STREAM_CODEC.decode(buf));
    }

    public CloudStationMenu(int id, Inventory inv, BlockPos pos, List<MetroLineGroup> groups, SyncTransferLinksPayload linksAndSettings) {
        super(ModMenus.CLOUD_STATION.get(), id, pos, ModBlocks.CLOUD_STATION_TOOL.get());
        setLineGroups(groups);
        apply(linksAndSettings);
    }

    /** Writes the extra data the client constructor reads, in the same order. */
    public static void write(RegistryFriendlyByteBuf buf, BlockPos pos, MetroCloudData cloud) {
        buf.writeBlockPos(pos);
        SaveLineGroupsPayload.STREAM_CODEC.encode(buf, new SaveLineGroupsPayload(cloud.getLineGroups()));
        SyncTransferLinksPayload.STREAM_CODEC.encode(buf, SyncTransferLinksPayload.of(cloud));
    }

    public static void writeLineLinks(FriendlyByteBuf buf, Map<String, String> links) {
        // The count goes first so readLineLinks knows how many pairs follow; two links write 2,
        // then four strings, gate then rail each time.
        buf.writeVarInt(links.size());
        links.forEach((gate, rail) -> {
            buf.writeUtf(gate);
            buf.writeUtf(rail);
        });
    }

    public static Map<String, String> readLineLinks(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        Map<String, String> links = new LinkedHashMap<>();
        // A repeated gate key keeps the rail line read last.
        for (int i = 0; i < n; i++) links.put(buf.readUtf(), buf.readUtf());
        return links;
    }

    public List<MetroLineGroup> getLineGroups() {
        return lineGroups;
    }

    public void setLineGroups(List<MetroLineGroup> groups) {
        // Clearing first makes this a full replacement, not a merge.
        lineGroups.clear();
        groups.forEach(g -> lineGroups.add(g.copy()));
    }

    public List<TransferLink> getTransferLinks() {
        return transferLinks;
    }

    public Map<String, String> getGateRailLineLinks() {
        return gateRailLineLinks;
    }

    /** Takes the cloud's links and settings, as sent when the tool opens and after each save. */
    public void apply(SyncTransferLinksPayload sync) {
        transferLinks.clear();
        transferLinks.addAll(sync.links());
        gateRailLineLinks.clear();
        gateRailLineLinks.putAll(sync.gateRailLineLinks());
        farePerStation = sync.farePerStation();
        gateResetDelayTicks = sync.gateResetDelayTicks();
    }

    public double getFarePerStation() {
        return farePerStation;
    }

    public int getGateResetDelayTicks() {
        return gateResetDelayTicks;
    }

    @Nullable
    private MetroLineGroup group(int g) {
        // Null for any index outside 0 to size minus 1, which each toggle treats as a no-op.
        return g >= 0 && g < lineGroups.size() ? lineGroups.get(g) : null;
    }

    public void toggleGroupCollapsed(int g) {
        MetroLineGroup group = group(g);
        if (group != null) group.setCollapsed(!group.collapsed());
    }

    public void toggleGroupEnabled(int g) {
        MetroLineGroup group = group(g);
        if (group != null) group.setEnabled(!group.enabled());
    }

    public void toggleGroupCircular(int g) {
        MetroLineGroup group = group(g);
        if (group != null) group.setCircular(!group.circular());
    }

    public void moveStation(int g, int from, int to) {
        MetroLineGroup group = group(g);
        if (group == null || getStation(g, from) == null || getStation(g, to) == null) return;
        // Both indices are checked first; with stations [A,B,C], moving 0 to 2 removes A leaving
        // [B,C], then add at 2 (now equal to size) gives [B,C,A].
        group.stations().add(to, group.stations().remove(from));
    }

    @Nullable
    public LineStationEntry getStation(int g, int s) {
        MetroLineGroup group = group(g);
        return group != null && s >= 0 && s < group.stations().size() ? group.stations().get(s) : null;
    }

    public void toggleStationEnabled(int g, int s) {
        LineStationEntry e = getStation(g, s);
        // Replaces the entry with one whose enabled flag is flipped, keeping name and portals.
        if (e != null) lineGroups.get(g).stations().set(s, new LineStationEntry(e.name(), !e.enabled(), e.portals()));
    }

    public void togglePortalEntrance(int g, int s, int p) {
        togglePortal(g, s, p, true);
    }

    public void togglePortalExit(int g, int s, int p) {
        togglePortal(g, s, p, false);
    }

    private void togglePortal(int g, int s, int p, boolean entrance) {
        LineStationEntry e = getStation(g, s);
        if (e == null || p < 0 || p >= e.portals().size()) return;
        // Works on a copy of the portal list, then stores it in a new station entry rather than
        // changing the old one's list.
        List<StationPortalEntry> portals = new ArrayList<>(e.portals());
        StationPortalEntry old = portals.get(p);
        // Only the chosen switch flips: entrance true flips entranceEnabled and keeps exitEnabled,
        // false does the reverse.
        portals.set(p, new StationPortalEntry(old.name(),
                entrance ? !old.entranceEnabled() : old.entranceEnabled(),
                entrance ? old.exitEnabled() : !old.exitEnabled()));
        lineGroups.get(g).stations().set(s, new LineStationEntry(e.name(), e.enabled(), portals));
    }

    public boolean removeStation(int g, int s) {
        // False tells the caller nothing was removed; on success, later stations shift down one
        // index.
        if (getStation(g, s) == null) return false;
        lineGroups.get(g).stations().remove(s);
        return true;
    }

    public boolean removeGroup(int g) {
        if (group(g) == null) return false;
        // Removes by index; groups after it shift down one.
        lineGroups.remove(g);
        return true;
    }
}
