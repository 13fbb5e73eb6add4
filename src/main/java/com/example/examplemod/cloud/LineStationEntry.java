package com.example.examplemod.cloud;

import java.util.List;

/** A station of a line group with its portals in order; immutable, so edits replace the entry. */
public record LineStationEntry(String name, boolean enabled, List<StationPortalEntry> portals) {
    public LineStationEntry {
        portals = List.copyOf(portals);
    }
}
