/*
 * Mutable model of one metro line: its name, its enabled, collapsed and circular flags, and an
 * ordered list of station entries. The constructors copy the given station list into a new
 * ArrayList. stations() hands back that internal list itself, so edits made through it change the
 * group.
 */
package com.example.examplemod.cloud;

import java.util.ArrayList;
import java.util.List;

public class MetroLineGroup {
    private String lineName;
    private boolean enabled;
    private boolean collapsed;
    private boolean circular;
    private final List<LineStationEntry> stations;

    public MetroLineGroup(String lineName, boolean enabled, boolean collapsed, boolean circular, List<LineStationEntry> stations) {
        this.lineName = lineName;
        this.enabled = enabled;
        this.collapsed = collapsed;
        this.circular = circular;
        this.stations = new ArrayList<>(stations);
    }

    /**
     * Leaves the line non-circular.
     */
    public MetroLineGroup(String lineName, boolean enabled, boolean collapsed, List<LineStationEntry> stations) {
        this(lineName, enabled, collapsed, false, stations);
    }

    /**
     * A new line starts enabled, expanded, non-circular and with no stations.
     */
    public static MetroLineGroup empty(String lineName) {
        return new MetroLineGroup(lineName, true, false, false, new ArrayList<>());
    }

    public String lineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean collapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean circular() {
        return circular;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public List<LineStationEntry> stations() {
        return stations;
    }

    /**
     * Rebuilds each station entry from its name, enabled flag and portals, so the copy's list and
     * entries can be edited without touching this group; each portals() result is passed to the
     * constructor as returned.
     */
    public MetroLineGroup copy() {
        List<LineStationEntry> copied = new ArrayList<>(stations.size());
        for (LineStationEntry entry : stations) {
            copied.add(new LineStationEntry(entry.name(), entry.enabled(), entry.portals()));
        }
        return new MetroLineGroup(lineName, enabled, collapsed, circular, copied);
    }
}
