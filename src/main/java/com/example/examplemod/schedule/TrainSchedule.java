/*
 * Holds a train run's name, line, ordered stops and a progress index pointing at the next stop. It
 * converts to NBT for saving and to a network buffer for syncing. Progress is always taken modulo
 * the stop count when read, so a stored value past the end still picks a valid stop. save/load and
 * write/read carry the same fields in two formats that must be changed together.
 */
package com.example.examplemod.schedule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

/** A run: its name, the rail line it serves, its ordered stops with dwell seconds, and the next stop. */
public class TrainSchedule {
    public record Stop(String station, int dwellSeconds) {
    }

    /**
     * The constructor trims these names and maps null to "".
     */
    private String runName = "";
    private String lineName = "";
    /**
     * stops() returns this list itself, so callers can change the schedule's stops in place.
     */
    private final List<Stop> stops = new ArrayList<>();
    /**
     * advanceProgress keeps this value in 0..size-1, but load and read set it as stored, without a
     * check.
     */
    private int progress;

    public TrainSchedule() {
    }

    /**
     * The given stops are added to this schedule's own list, so later changes to the caller's list
     * do not reach it.
     */
    public TrainSchedule(String runName, String lineName, List<Stop> stops) {
        this.runName = runName == null ? "" : runName.trim();
        this.lineName = lineName == null ? "" : lineName.trim();
        this.stops.addAll(stops);
    }

    public String runName() {
        return runName;
    }

    public String lineName() {
        return lineName;
    }

    public List<Stop> stops() {
        return stops;
    }

    /** The station of the next stop, or "" without stops. */
    public String nextDestinationName() {
        // The modulo covers a loaded progress past the end: progress 5 with 3 stops picks index 2,
        // the third stop.
        return stops.isEmpty() ? "" : stops.get(progress % stops.size()).station();
    }

    public int nextDwellSeconds() {
        return stops.isEmpty() ? 0 : stops.get(progress % stops.size()).dwellSeconds();
    }

    /** Moves to the following stop; after the last it wraps to the first. */
    public void advanceProgress() {
        // With 3 stops, progress 2 wraps to 0; with no stops it stays 0.
        progress = stops.isEmpty() ? 0 : (progress + 1) % stops.size();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("run", runName);
        tag.putString("line", lineName);
        tag.putInt("progress", progress);
        ListTag list = new ListTag();
        for (Stop stop : stops) {
            CompoundTag s = new CompoundTag();
            s.putString("station", stop.station());
            s.putInt("dwell", stop.dwellSeconds());
            list.add(s);
        }
        tag.put("stops", list);
        return tag;
    }

    public static TrainSchedule load(CompoundTag tag) {
        List<Stop> stops = new ArrayList<>();
        // Only compound entries are read, and a missing "stops" list gives a schedule with no
        // stops.
        for (Tag t : tag.getList("stops", Tag.TAG_COMPOUND)) {
            CompoundTag s = (CompoundTag) t;
            stops.add(new Stop(s.getString("station"), s.getInt("dwell")));
        }
        TrainSchedule schedule = new TrainSchedule(tag.getString("run"), tag.getString("line"), stops);
        // Progress is set after construction without a range check; the readers apply the modulo.
        schedule.progress = tag.getInt("progress");
        return schedule;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(runName);
        buf.writeUtf(lineName);
        // writeCollection writes the count first, and readList in read consumes it.
        buf.writeCollection(stops, (b, stop) -> {
            b.writeUtf(stop.station());
            b.writeVarInt(stop.dwellSeconds());
        });
        // Progress is written last, after the stops, matching the order in read.
        buf.writeVarInt(progress);
    }

    public static TrainSchedule read(FriendlyByteBuf buf) {
        TrainSchedule schedule = new TrainSchedule(buf.readUtf(), buf.readUtf(),
                buf.readList(b -> new Stop(b.readUtf(), b.readVarInt())));
        schedule.progress = buf.readVarInt();
        return schedule;
    }
}
