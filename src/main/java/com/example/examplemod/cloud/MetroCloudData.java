/*
 * Holds all server-side metro state in one SavedData kept in the overworld's data storage, so
 * callers in any dimension reach the same instance through get. Line groups list stations and
 * their portals in order; registering a gate adds its station to a group, and unregistering a
 * station's last gate removes it. A card swipe checks the account and the gate's line, station and
 * portal, records the entry on the way in, and on the way out charges the station count times the
 * fare per station, routing through one transfer link when the lines differ. Rail stations map to
 * track positions that collectTracks filters by dimension, line or linked rail line, and name.
 * Methods that change state call setDirty so the world save writes it, and save and load use the
 * same tag keys.
 */
package com.example.examplemod.cloud;

import com.example.examplemod.MetroCardItem;
import com.example.examplemod.ModBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The server-wide metro cloud, kept in the overworld's data storage: gate line groups, transfers,
 * fares, ticket themes and layouts, registered gates, the rail station directory and card accounts.
 */
public class MetroCloudData extends SavedData {
    /**
     * Name of the saved data file in the overworld's data storage.
     */
    private static final String NAME = "metrocard_cloud";

    /**
     * Order is kept; findGroup returns the first group whose trimmed name matches.
     */
    private final List<MetroLineGroup> lineGroups = new ArrayList<>();
    /**
     * setTransferLinks admits only links that pass isValid.
     */
    private final List<TransferLink> transferLinks = new ArrayList<>();
    /** Normalized gate line -> rail line. */
    private final Map<String, String> gateRailLineLinks = new LinkedHashMap<>();
    /**
     * Charged per counted station on exit; 1.0 by default.
     */
    private double farePerStation = 1.0;
    /**
     * 40 ticks is two seconds at the game's standard 20 ticks per second.
     */
    private int gateResetDelayTicks = 40;
    /**
     * Line name to ARGB colour; setTicketThemeColor forces the alpha byte to full.
     */
    private final Map<String, Integer> ticketThemes = new LinkedHashMap<>();
    /**
     * Line name to station name to an {x, y} pair.
     */
    private final Map<String, Map<String, float[]>> ticketLayouts = new LinkedHashMap<>();
    /** "dimension|packed pos" -> {line, station} of a registered gate. */
    private final Map<String, String[]> turnstiles = new LinkedHashMap<>();
    /**
     * Keyed by the same dimension-and-packed-position string as the registered gates.
     */
    private final Map<String, RailStation> railStations = new LinkedHashMap<>();
    /**
     * Keyed by the account's 8-digit number.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();

    /** A named station of a rail line, bound to the track positions it stands by. */
    public record RailStation(String dimension, BlockPos pos, String line, String name, List<BlockPos> tracks) {
    }

    /**
     * stations counts both end stations, as calculateTransferStationCount does, and fare is that
     * count times the fare per station at the time of the exit swipe.
     */
    public record Ride(String fromLine, String fromStation, String toLine, String toStation, int stations, double fare) {
    }

    /**
     * findAccount needs both the number and this card id to match, so a card bound to a number
     * that was wiped and registered again does not reach the new account.
     */
    public static final class Account {
        public final String number;
        public final String name;
        final UUID card;
        public double balance;
        public boolean enabled = true;
        /**
         * Blank while the card is not inside the system; set by an entrance swipe and cleared by a
         * paid exit.
         */
        public String entryLine = "";
        public String entryStation = "";
        public final List<Ride> rides = new ArrayList<>();

        Account(String number, String name, UUID card) {
            this.number = number;
            this.name = name;
            this.card = card;
        }
    }

    /**
     * errorKey is empty on success; stationCount and fare are non-zero only for a paid exit.
     */
    public record TurnstileSwipeResult(boolean success, String errorKey, int stationCount, double fare) {
        public static TurnstileSwipeResult fail(String errorKey) {
            return new TurnstileSwipeResult(false, errorKey, 0, 0);
        }

        public static TurnstileSwipeResult pass() {
            return new TurnstileSwipeResult(true, "", 0, 0);
        }

        public static TurnstileSwipeResult passWithFare(double fare, int stationCount) {
            return new TurnstileSwipeResult(true, "", stationCount, fare);
        }
    }

    /**
     * Always reads the overworld's storage, creating an empty instance or loading the saved tag
     * the first time.
     */
    public static MetroCloudData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(MetroCloudData::new, MetroCloudData::load, null), NAME);
    }

    // ===== names =====

    public static String normalizeLineName(@Nullable String name) {
        // Trims only, keeping case, and turns null into an empty string; the station and portal
        // versions below apply the same rule.
        return name == null ? "" : name.trim();
    }

    public static String normalizeStationName(@Nullable String name) {
        return name == null ? "" : name.trim();
    }

    public static String normalizePortalName(@Nullable String name) {
        return name == null ? "" : name.trim();
    }

    /** A gate belongs to a registered station once it has been given a station name. */
    public static boolean isRegisteredStation(@Nullable String stationName) {
        // A whitespace-only name counts as unregistered.
        return !normalizeStationName(stationName).isBlank();
    }

    // ===== line groups =====

    public List<MetroLineGroup> getLineGroups() {
        return lineGroups;
    }

    public void applyLineGroups(ServerLevel level, List<MetroLineGroup> groups) {
        lineGroups.clear();
        // Each group is copied, so later changes to the incoming groups do not reach the stored
        // ones.
        groups.forEach(g -> lineGroups.add(g.copy()));
        setDirty();
    }

    @Nullable
    private MetroLineGroup findGroup(String line) {
        String target = normalizeLineName(line);
        for (MetroLineGroup group : lineGroups) {
            if (normalizeLineName(group.lineName()).equals(target)) return group;
        }
        return null;
    }

    private static int indexOf(MetroLineGroup group, String station) {
        // Matches by trimmed station name and returns the first hit, or -1.
        return indexOf(group.stations().stream().map(LineStationEntry::name).toList(), station);
    }

    @Nullable
    private LineStationEntry findStation(String line, String station) {
        MetroLineGroup group = findGroup(line);
        int i = group == null ? -1 : indexOf(group, station);
        // When i is 0 or more the group was found, so the get cannot hit a null group.
        return i < 0 ? null : group.stations().get(i);
    }

    /**
     * Adds the station to its line, creating the line group first if needed; blank names are
     * ignored.
     */
    public void ensureStationInLine(String line, String station) {
        String l = normalizeLineName(line);
        String s = normalizeStationName(station);
        if (l.isBlank() || s.isBlank()) return;
        MetroLineGroup group = findGroup(l);
        if (group == null) {
            group = MetroLineGroup.empty(l);
            lineGroups.add(group);
        }
        // New stations are appended at the end, enabled and without portals; an existing station
        // is left as it is.
        if (indexOf(group, s) < 0) {
            group.stations().add(new LineStationEntry(s, true, List.of()));
            setDirty();
        }
    }

    public boolean isStationEnabled(String line, String station) {
        LineStationEntry entry = findStation(line, station);
        // An unknown line or station counts as disabled.
        return entry != null && entry.enabled();
    }

    public void ensurePortalInStation(String line, String station, String portal) {
        String p = normalizePortalName(portal);
        // The station is ensured first, so i is found unless the line or station name is blank.
        ensureStationInLine(line, station);
        MetroLineGroup group = findGroup(line);
        int i = group == null ? -1 : indexOf(group, station);
        if (p.isBlank() || i < 0) return;
        LineStationEntry entry = group.stations().get(i);
        if (findPortal(entry, p) != null) return;
        List<StationPortalEntry> portals = new ArrayList<>(entry.portals());
        portals.add(new StationPortalEntry(p, true, true));
        // LineStationEntry is immutable, so the entry is replaced with a copy holding the new
        // portal, which starts with both entrance and exit enabled.
        group.stations().set(i, new LineStationEntry(entry.name(), entry.enabled(), portals));
        setDirty();
    }

    @Nullable
    private static StationPortalEntry findPortal(LineStationEntry entry, String portal) {
        String target = normalizePortalName(portal);
        return entry.portals().stream().filter(p -> normalizePortalName(p.name()).equals(target)).findFirst().orElse(null);
    }

    public boolean isPortalEntranceEnabled(String line, String station, String portal) {
        LineStationEntry entry = findStation(line, station);
        StationPortalEntry p = entry == null ? null : findPortal(entry, portal);
        // An unknown station or portal counts as closed.
        return p != null && p.entranceEnabled();
    }

    public boolean isPortalExitEnabled(String line, String station, String portal) {
        LineStationEntry entry = findStation(line, station);
        StationPortalEntry p = entry == null ? null : findPortal(entry, portal);
        return p != null && p.exitEnabled();
    }

    public boolean deleteStation(String line, String station) {
        MetroLineGroup group = findGroup(line);
        int i = group == null ? -1 : indexOf(group, station);
        if (i < 0) return false;
        group.stations().remove(i);
        setDirty();
        return true;
    }

    public boolean deleteLineGroup(String line) {
        MetroLineGroup group = findGroup(line);
        if (group == null) return false;
        lineGroups.remove(group);
        setDirty();
        return true;
    }

    /** Clears every line group; gates put their stations back on their next swipe. */
    public void formatStationDirectory() {
        lineGroups.clear();
        setDirty();
    }

    // ===== station counts (same rules as TicketVendingMenu.estimateStationCount) =====

    public int calculateStationCount(String startStation, String endStation, String line) {
        MetroLineGroup group = findGroup(line);
        if (normalizeLineName(line).isBlank() || group == null || !group.enabled()) return 0;
        List<String> order = group.stations().stream().filter(LineStationEntry::enabled).map(LineStationEntry::name).toList();
        int from = indexOf(order, startStation);
        int to = indexOf(order, endStation);
        if (from < 0 || to < 0) return 0;
        int linear = Math.abs(to - from);
        int n = order.size();
        // On a circular line the shorter way round is used: with five stations, index 0 to 4 is 4
        // hops straight but 5 - 4 = 1 round the loop, giving 2; the same trip on a straight line
        // gives 5. With fewer than three stations both ways are equal.
        int hops = group.circular() && n >= 3 ? Math.min(linear, n - linear) : linear;
        return hops + 1;
    }

    private static int indexOf(List<String> order, @Nullable String station) {
        String target = normalizeStationName(station);
        for (int i = 0; i < order.size(); i++) {
            if (normalizeStationName(order.get(i)).equals(target)) return i;
        }
        return -1;
    }

    /**
     * Lines that differ are joined through exactly one transfer link; each link that connects them
     * adds the two legs, and the smallest total wins.
     */
    public int calculateTransferStationCount(String startStation, String startLine, String endStation, String endLine) {
        String a = normalizeLineName(startLine);
        String b = normalizeLineName(endLine);
        if (a.isBlank() || b.isBlank()) return 0;
        if (a.equals(b)) return calculateStationCount(startStation, endStation, startLine);
        int best = Integer.MAX_VALUE;
        for (TransferLink link : transferLinks) {
            if (!link.isValid() || !link.connectsLines(a, b)) continue;
            int leg1 = calculateStationCount(startStation, link.hubOnLine(a), startLine);
            int leg2 = calculateStationCount(link.hubOnLine(b), endStation, endLine);
            // The hub is counted in both legs: 3 stations to the hub plus 4 from it gives 7. A leg
            // of 0 means no route on that side, so this link is skipped.
            if (leg1 > 0 && leg2 > 0) best = Math.min(best, leg1 + leg2);
        }
        // 0 when no link gives a route, which the exit swipe reports as no_route.
        return best == Integer.MAX_VALUE ? 0 : best;
    }

    // ===== settings, transfers, themes, layouts =====

    public List<TransferLink> getTransferLinks() {
        // Returns an unmodifiable copy.
        return List.copyOf(transferLinks);
    }

    public void setTransferLinks(List<TransferLink> links) {
        transferLinks.clear();
        links.stream().filter(TransferLink::isValid).forEach(transferLinks::add);
        setDirty();
    }

    public Map<String, String> getGateRailLineLinks() {
        // Returns a copy, so callers can edit it freely without touching the stored map.
        return new LinkedHashMap<>(gateRailLineLinks);
    }

    /**
     * Keys and values are stored trimmed, and pairs with a blank side are dropped.
     */
    public void setGateRailLineLinks(Map<String, String> links) {
        gateRailLineLinks.clear();
        links.forEach((gate, rail) -> {
            if (!normalizeLineName(gate).isBlank() && !normalizeLineName(rail).isBlank()) {
                gateRailLineLinks.put(normalizeLineName(gate), normalizeLineName(rail));
            }
        });
        setDirty();
    }

    public double getFarePerStation() {
        return farePerStation;
    }

    public int getGateResetDelayTicks() {
        return gateResetDelayTicks;
    }

    public void setSettings(double fare, int delayTicks) {
        farePerStation = fare;
        gateResetDelayTicks = delayTicks;
        setDirty();
    }

    /**
     * For a line present in both maps the cloud's theme wins over the block entity's; the result
     * is a new map.
     */
    public Map<String, Integer> resolveTicketThemes(Map<String, Integer> blockEntityThemes) {
        Map<String, Integer> result = new LinkedHashMap<>(blockEntityThemes);
        result.putAll(ticketThemes);
        return result;
    }

    /**
     * Cloud layouts replace block entity layouts line by line; every coordinate array is copied.
     */
    public Map<String, Map<String, float[]>> resolveTicketLayouts(Map<String, Map<String, float[]>> blockEntityLayouts) {
        Map<String, Map<String, float[]>> result = new LinkedHashMap<>();
        blockEntityLayouts.forEach((line, layout) -> result.put(line, copyLayout(layout)));
        ticketLayouts.forEach((line, layout) -> result.put(line, copyLayout(layout)));
        return result;
    }

    /**
     * Keeps the first two floats of each position and drops null or shorter arrays.
     */
    private static Map<String, float[]> copyLayout(Map<String, float[]> layout) {
        Map<String, float[]> copy = new LinkedHashMap<>();
        layout.forEach((station, p) -> {
            if (p != null && p.length >= 2) copy.put(station, new float[]{p[0], p[1]});
        });
        return copy;
    }

    public void setTicketThemeColor(String line, int color) {
        if (normalizeLineName(line).isBlank()) return;
        // Ensures full alpha: 0x3366CC is stored as 0xFF3366CC.
        ticketThemes.put(normalizeLineName(line), color | 0xFF000000);
        setDirty();
    }

    public void setTicketLayoutForLine(String line, Map<String, float[]> layout) {
        if (normalizeLineName(line).isBlank()) return;
        ticketLayouts.put(normalizeLineName(line), copyLayout(layout));
        setDirty();
    }

    // ===== registered gates =====

    private static String key(ResourceKey<Level> dimension, BlockPos pos) {
        // Dimension id, a bar, then the position packed into a long.
        return dimension.location() + "|" + pos.asLong();
    }

    public void registerTurnstile(ResourceKey<Level> dimension, BlockPos pos, String station, String line) {
        // The new mapping is stored before the old station is checked, so this gate no longer
        // counts for its old station; if line and station did not change, the new entry still
        // holds the station and nothing is dropped.
        String[] old = turnstiles.put(key(dimension, pos), new String[]{normalizeLineName(line), normalizeStationName(station)});
        if (old != null) dropStationIfUnused(old[0], old[1]);
        ensureStationInLine(line, station);
        setDirty();
    }

    /** True when the gate was its station's last one, so the station left its line group. */
    public boolean unregisterTurnstile(ResourceKey<Level> dimension, BlockPos pos) {
        String[] old = turnstiles.remove(key(dimension, pos));
        if (old == null) return false;
        setDirty();
        return dropStationIfUnused(old[0], old[1]);
    }

    /**
     * Compares against the trimmed names stored in the gate map; a blank line or station is never
     * dropped.
     */
    private boolean dropStationIfUnused(String line, String station) {
        if (line.isBlank() || station.isBlank()) return false;
        for (String[] t : turnstiles.values()) {
            if (t[0].equals(line) && t[1].equals(station)) return false;
        }
        return deleteStation(line, station);
    }

    // ===== rail station directory =====

    public void registerRailStation(ResourceKey<Level> dimension, BlockPos pos, String line, String name, List<BlockPos> tracks) {
        // The position is made immutable and the track list copied before storing.
        railStations.put(key(dimension, pos), new RailStation(dimension.location().toString(), pos.immutable(),
                normalizeLineName(line), normalizeStationName(name), List.copyOf(tracks)));
        setDirty();
    }

    public void unregisterRailStation(ResourceKey<Level> dimension, BlockPos pos) {
        if (railStations.remove(key(dimension, pos)) != null) setDirty();
    }

    public Collection<RailStation> getRailStations() {
        // A live view of the directory.
        return railStations.values();
    }

    /** Drops directory entries whose rail station block is gone; returns how many. */
    public int purgeStaleRailStations(MinecraftServer server) {
        int before = railStations.size();
        // Entries in a dimension the server does not have loaded are removed too, since getLevel
        // returns null for them.
        railStations.values().removeIf(s -> {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(s.dimension())));
            return level == null || !level.getBlockState(s.pos()).is(ModBlocks.METRO_RAIL_STATION.get());
        });
        // Marks dirty even when nothing was removed.
        setDirty();
        return before - railStations.size();
    }

    /** Bound tracks of the named station on the line in every loaded dimension, nearest first. */
    public static Iterable<BlockPos> collectBoundTracksInLoadedWorlds(MinecraftServer server, String line, String destination, BlockPos near) {
        Set<String> loaded = new HashSet<>();
        server.getAllLevels().forEach(l -> loaded.add(l.dimension().location().toString()));
        // The loaded dimension ids act as the filter, and the overworld's shared instance does the
        // search.
        return get(server.overworld()).collectTracks(loaded::contains, line, destination, near);
    }

    /** Bound tracks of the named station on the line in this level's dimension, nearest first. */
    public List<BlockPos> collectBoundTracksForRailStation(ServerLevel level, String line, String destination, BlockPos near) {
        String dimension = level.dimension().location().toString();
        return collectTracks(dimension::equals, line, destination, near);
    }

    private List<BlockPos> collectTracks(Predicate<String> dimensions, String line, String destination, BlockPos near) {
        String gateLine = normalizeLineName(line);
        // Falls back to the gate line itself when it has no linked rail line.
        String railLine = gateRailLineLinks.getOrDefault(gateLine, gateLine);
        String target = normalizeStationName(destination);
        List<BlockPos> out = new ArrayList<>();
        for (RailStation s : railStations.values()) {
            // A blank gate line matches stations of any line.
            boolean lineMatches = gateLine.isBlank() || s.line().equals(gateLine) || s.line().equals(railLine);
            if (dimensions.test(s.dimension()) && lineMatches && s.name().equals(target)) out.addAll(s.tracks());
        }
        // Sorted by squared distance to near; List.sort is stable, so equal distances keep
        // directory order.
        out.sort(Comparator.comparingDouble(p -> p.distSqr(near)));
        return out;
    }

    // ===== accounts and card swipes =====

    public Collection<Account> getAccounts() {
        return accounts.values();
    }

    @Nullable
    public Account getAccount(String number) {
        return accounts.get(number);
    }

    @Nullable
    public Account findAccount(ItemStack card) {
        if (!(card.getItem() instanceof MetroCardItem)) return null;
        // The number stored on the card picks the account, then the card id must match.
        Account account = accounts.get(MetroCardItem.getAccountNumber(card));
        return account != null && account.card.equals(MetroCardItem.getCardId(card)) ? account : null;
    }

    /** Binds the card to a new account; returns an error key, or null on success. */
    @Nullable
    public String registerAccount(ItemStack card, String name, String number) {
        // Checks run in this order, and the first failing one gives the returned key.
        if (!(card.getItem() instanceof MetroCardItem)) return "no_card";
        if (findAccount(card) != null) return "card_bound";
        if (name.isBlank()) return "name_blank";
        // Exactly eight digits, such as 12345678.
        if (!number.matches("\\d{8}")) return "bad_number";
        if (accounts.containsKey(number)) return "number_taken";
        // A new random card id is made and written to the card along with the number.
        Account account = new Account(number, name.trim(), UUID.randomUUID());
        accounts.put(number, account);
        MetroCardItem.bind(card, account.card, number);
        setDirty();
        return null;
    }

    public boolean wipeAccount(String number) {
        boolean removed = accounts.remove(number) != null;
        // Marks dirty even when no account had that number.
        setDirty();
        return removed;
    }

    public void updateAccount(Account account, double balanceChange, boolean enabled) {
        // balanceChange is added as given, so a negative value deducts.
        account.balance += balanceChange;
        account.enabled = enabled;
        setDirty();
    }

    public TurnstileSwipeResult handleEntranceSwipe(ServerLevel level, ItemStack card, String station, String line,
            boolean multiPortal, String portal) {
        return swipe(card, station, line, multiPortal, portal, true);
    }

    public TurnstileSwipeResult handleExitSwipe(ServerLevel level, ItemStack card, String station, String line,
            boolean multiPortal, String portal) {
        return swipe(card, station, line, multiPortal, portal, false);
    }

    private TurnstileSwipeResult swipe(ItemStack card, String station, String line, boolean multiPortal, String portal, boolean entrance) {
        Account account = findAccount(card);
        // Account and enabled checks run before the gate checks.
        if (account == null) return TurnstileSwipeResult.fail("card_unregistered");
        if (!account.enabled) return TurnstileSwipeResult.fail("card_disabled");
        // checkGate may add the gate's station or portal to the line groups before it decides.
        String error = checkGate(station, line, multiPortal, portal, entrance);
        if (error != null) return TurnstileSwipeResult.fail(error);
        String l = normalizeLineName(line);
        String s = normalizeStationName(station);
        if (entrance) {
            // A second entrance swipe just overwrites the earlier entry, without charging.
            account.entryLine = l;
            account.entryStation = s;
            setDirty();
            return TurnstileSwipeResult.pass();
        }
        if (account.entryStation.isBlank()) return TurnstileSwipeResult.fail("card_not_entered");
        int count = calculateTransferStationCount(account.entryStation, account.entryLine, s, l);
        // The count uses the recorded entry line and station as the start and this gate as the
        // end.
        if (count <= 0) return TurnstileSwipeResult.fail("no_route");
        double fare = count * farePerStation;
        // The 1e-9 margin lets a balance that falls short of the fare only by floating-point
        // rounding still pay, such as 2.9999999999 against a fare of 3.0.
        if (account.balance + 1e-9 < fare) return TurnstileSwipeResult.fail("insufficient_balance");
        account.balance -= fare;
        account.rides.add(new Ride(account.entryLine, account.entryStation, l, s, count, fare));
        account.entryLine = "";
        account.entryStation = "";
        setDirty();
        // The entry is cleared only here, so a failed exit leaves the card still inside.
        return TurnstileSwipeResult.passWithFare(fare, count);
    }

    /** The line, station and portal checks a ticket also goes through; null when the gate lets the card on. */
    @Nullable
    private String checkGate(String station, String line, boolean multiPortal, String portal, boolean entrance) {
        // A blank station fails first; a blank line is reported as line_disabled.
        if (!isRegisteredStation(station)) return "unregistered_station";
        String l = normalizeLineName(line);
        if (l.isBlank()) return "line_disabled";
        // The station is ensured before the group lookup, so a swipe at a new gate creates its
        // group and station rather than failing as unknown.
        ensureStationInLine(l, station);
        MetroLineGroup group = findGroup(l);
        if (group == null || !group.enabled()) return "line_disabled";
        if (!isStationEnabled(l, station)) return "station_disabled";
        if (multiPortal) {
            String p = normalizePortalName(portal);
            if (p.isBlank()) return "portal_unset";
            // The portal is likewise added if missing before its entrance or exit flag is checked.
            ensurePortalInStation(l, station, p);
            if (entrance && !isPortalEntranceEnabled(l, station, p)) return "portal_entrance_disabled";
            if (!entrance && !isPortalExitEnabled(l, station, p)) return "portal_exit_disabled";
        }
        return null;
    }

    // ===== buffers =====

    public static void writeStationEntry(FriendlyByteBuf buf, LineStationEntry entry) {
        buf.writeUtf(entry.name());
        buf.writeBoolean(entry.enabled());
        buf.writeCollection(entry.portals(), (b, p) -> {
            b.writeUtf(p.name());
            b.writeBoolean(p.entranceEnabled());
            b.writeBoolean(p.exitEnabled());
        });
    }

    public static LineStationEntry readStationEntry(FriendlyByteBuf buf) {
        return new LineStationEntry(buf.readUtf(), buf.readBoolean(),
                buf.readList(b -> new StationPortalEntry(b.readUtf(), b.readBoolean(), b.readBoolean())));
    }

    /**
     * Writes line A, station A, line B, station B for each link; readTransferLinks reads them back
     * in that order.
     */
    public static void writeTransferLinks(FriendlyByteBuf buf, List<TransferLink> links) {
        buf.writeCollection(links, (b, link) -> {
            b.writeUtf(link.lineA());
            b.writeUtf(link.stationA());
            b.writeUtf(link.lineB());
            b.writeUtf(link.stationB());
        });
    }

    public static List<TransferLink> readTransferLinks(FriendlyByteBuf buf) {
        return buf.readList(b -> new TransferLink(b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf()));
    }

    // ===== saving =====

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag groups = new ListTag();
        for (MetroLineGroup g : lineGroups) {
            CompoundTag gt = new CompoundTag();
            gt.putString("name", g.lineName());
            gt.putBoolean("enabled", g.enabled());
            gt.putBoolean("collapsed", g.collapsed());
            gt.putBoolean("circular", g.circular());
            ListTag stations = new ListTag();
            for (LineStationEntry s : g.stations()) {
                CompoundTag st = new CompoundTag();
                st.putString("name", s.name());
                st.putBoolean("enabled", s.enabled());
                ListTag portals = new ListTag();
                for (StationPortalEntry p : s.portals()) {
                    CompoundTag pt = new CompoundTag();
                    pt.putString("name", p.name());
                    pt.putBoolean("entrance", p.entranceEnabled());
                    pt.putBoolean("exit", p.exitEnabled());
                    portals.add(pt);
                }
                st.put("portals", portals);
                stations.add(st);
            }
            gt.put("stations", stations);
            groups.add(gt);
        }
        tag.put("lineGroups", groups);

        ListTag links = new ListTag();
        for (TransferLink l : transferLinks) {
            links.add(strings("lineA", l.lineA(), "stationA", l.stationA(), "lineB", l.lineB(), "stationB", l.stationB()));
        }
        tag.put("transferLinks", links);
        CompoundTag railLinks = new CompoundTag();
        // Gate lines become the tag's keys, with rail lines as string values.
        gateRailLineLinks.forEach(railLinks::putString);
        tag.put("gateRailLineLinks", railLinks);
        tag.putDouble("farePerStation", farePerStation);
        tag.putInt("gateResetDelayTicks", gateResetDelayTicks);

        CompoundTag themes = new CompoundTag();
        ticketThemes.forEach(themes::putInt);
        tag.put("ticketThemes", themes);
        CompoundTag layouts = new CompoundTag();
        ticketLayouts.forEach((line, layout) -> {
            CompoundTag lt = new CompoundTag();
            layout.forEach((station, p) -> {
                CompoundTag xy = new CompoundTag();
                xy.putFloat("x", p[0]);
                xy.putFloat("y", p[1]);
                lt.put(station, xy);
            });
            layouts.put(line, lt);
        });
        tag.put("ticketLayouts", layouts);

        ListTag gates = new ListTag();
        // Each gate is stored as its key string plus line and station.
        turnstiles.forEach((k, t) -> gates.add(strings("key", k, "line", t[0], "station", t[1])));
        tag.put("turnstiles", gates);

        ListTag rails = new ListTag();
        for (RailStation s : railStations.values()) {
            CompoundTag rt = strings("dimension", s.dimension(), "line", s.line(), "name", s.name());
            rt.putLong("pos", s.pos().asLong());
            ListTag tracks = new ListTag();
            s.tracks().forEach(t -> tracks.add(LongTag.valueOf(t.asLong())));
            rt.put("tracks", tracks);
            rails.add(rt);
        }
        tag.put("railStations", rails);

        ListTag accountList = new ListTag();
        for (Account a : accounts.values()) {
            CompoundTag at = strings("number", a.number, "name", a.name, "entryLine", a.entryLine, "entryStation", a.entryStation);
            at.putUUID("card", a.card);
            at.putDouble("balance", a.balance);
            at.putBoolean("enabled", a.enabled);
            ListTag rides = new ListTag();
            for (Ride r : a.rides) {
                CompoundTag rt = strings("fromLine", r.fromLine(), "fromStation", r.fromStation(), "toLine", r.toLine(), "toStation", r.toStation());
                rt.putInt("stations", r.stations());
                rt.putDouble("fare", r.fare());
                rides.add(rt);
            }
            at.put("rides", rides);
            accountList.add(at);
        }
        tag.put("accounts", accountList);
        return tag;
    }

    /**
     * Takes key and value in pairs, so it expects an even number of arguments.
     */
    private static CompoundTag strings(String... keysAndValues) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < keysAndValues.length; i += 2) tag.putString(keysAndValues[i], keysAndValues[i + 1]);
        return tag;
    }

    public static MetroCloudData load(CompoundTag tag, HolderLookup.Provider registries) {
        MetroCloudData data = new MetroCloudData();
        for (Tag t : tag.getList("lineGroups", Tag.TAG_COMPOUND)) {
            CompoundTag gt = (CompoundTag) t;
            List<LineStationEntry> stations = new ArrayList<>();
            for (Tag s : gt.getList("stations", Tag.TAG_COMPOUND)) {
                CompoundTag st = (CompoundTag) s;
                List<StationPortalEntry> portals = new ArrayList<>();
                for (Tag p : st.getList("portals", Tag.TAG_COMPOUND)) {
                    CompoundTag pt = (CompoundTag) p;
                    portals.add(new StationPortalEntry(pt.getString("name"), pt.getBoolean("entrance"), pt.getBoolean("exit")));
                }
                stations.add(new LineStationEntry(st.getString("name"), st.getBoolean("enabled"), portals));
            }
            data.lineGroups.add(new MetroLineGroup(gt.getString("name"), gt.getBoolean("enabled"),
                    gt.getBoolean("collapsed"), gt.getBoolean("circular"), stations));
        }
        for (Tag t : tag.getList("transferLinks", Tag.TAG_COMPOUND)) {
            CompoundTag lt = (CompoundTag) t;
            data.transferLinks.add(new TransferLink(lt.getString("lineA"), lt.getString("stationA"),
                    lt.getString("lineB"), lt.getString("stationB")));
        }
        CompoundTag railLinks = tag.getCompound("gateRailLineLinks");
        // Keys come back in the order the tag returns them.
        railLinks.getAllKeys().forEach(k -> data.gateRailLineLinks.put(k, railLinks.getString(k)));
        data.farePerStation = tag.getDouble("farePerStation");
        data.gateResetDelayTicks = tag.getInt("gateResetDelayTicks");

        CompoundTag themes = tag.getCompound("ticketThemes");
        themes.getAllKeys().forEach(k -> data.ticketThemes.put(k, themes.getInt(k)));
        CompoundTag layouts = tag.getCompound("ticketLayouts");
        for (String line : layouts.getAllKeys()) {
            CompoundTag lt = layouts.getCompound(line);
            Map<String, float[]> layout = new LinkedHashMap<>();
            for (String station : lt.getAllKeys()) {
                CompoundTag xy = lt.getCompound(station);
                layout.put(station, new float[]{xy.getFloat("x"), xy.getFloat("y")});
            }
            data.ticketLayouts.put(line, layout);
        }

        for (Tag t : tag.getList("turnstiles", Tag.TAG_COMPOUND)) {
            CompoundTag gt = (CompoundTag) t;
            // The line and station are restored in the same order as the registration array, line
            // first.
            data.turnstiles.put(gt.getString("key"), new String[]{gt.getString("line"), gt.getString("station")});
        }
        for (Tag t : tag.getList("railStations", Tag.TAG_COMPOUND)) {
            CompoundTag rt = (CompoundTag) t;
            List<BlockPos> tracks = new ArrayList<>();
            for (Tag p : rt.getList("tracks", Tag.TAG_LONG)) tracks.add(BlockPos.of(((LongTag) p).getAsLong()));
            BlockPos pos = BlockPos.of(rt.getLong("pos"));
            // Rebuilds the map key in the same form key() makes: dimension id, a bar, the packed
            // position.
            data.railStations.put(rt.getString("dimension") + "|" + pos.asLong(),
                    new RailStation(rt.getString("dimension"), pos, rt.getString("line"), rt.getString("name"), tracks));
        }
        for (Tag t : tag.getList("accounts", Tag.TAG_COMPOUND)) {
            CompoundTag at = (CompoundTag) t;
            Account a = new Account(at.getString("number"), at.getString("name"), at.getUUID("card"));
            a.balance = at.getDouble("balance");
            a.enabled = at.getBoolean("enabled");
            a.entryLine = at.getString("entryLine");
            a.entryStation = at.getString("entryStation");
            // Rides are restored in saved order, oldest first, so new rides keep being appended
            // after them.
            for (Tag r : at.getList("rides", Tag.TAG_COMPOUND)) {
                CompoundTag rt = (CompoundTag) r;
                a.rides.add(new Ride(rt.getString("fromLine"), rt.getString("fromStation"), rt.getString("toLine"),
                        rt.getString("toStation"), rt.getInt("stations"), rt.getDouble("fare")));
            }
            data.accounts.put(a.number, a);
        }
        return data;
    }
}
