package com.example.examplemod.cloud;

import org.jetbrains.annotations.Nullable;

/** A transfer pair: station A on line A is the same hub as station B on line B. Names are normalized. */
public record TransferLink(String lineA, String stationA, String lineB, String stationB) {
    public TransferLink {
        lineA = MetroCloudData.normalizeLineName(lineA);
        stationA = MetroCloudData.normalizeStationName(stationA);
        lineB = MetroCloudData.normalizeLineName(lineB);
        stationB = MetroCloudData.normalizeStationName(stationB);
    }

    public boolean isValid() {
        return !lineA.isBlank() && !stationA.isBlank() && !lineB.isBlank() && !stationB.isBlank() && !lineA.equals(lineB);
    }

    public TransferLink copy() {
        return new TransferLink(lineA, stationA, lineB, stationB);
    }

    public boolean connectsLines(String normA, String normB) {
        return (lineA.equals(normA) && lineB.equals(normB)) || (lineA.equals(normB) && lineB.equals(normA));
    }

    /** The hub station on the given line, or null when the link does not touch it. */
    @Nullable
    public String hubOnLine(String normLine) {
        return lineA.equals(normLine) ? stationA : lineB.equals(normLine) ? stationB : null;
    }

    public boolean involvesStation(String rawLine, String rawStation) {
        String line = MetroCloudData.normalizeLineName(rawLine);
        String station = MetroCloudData.normalizeStationName(rawStation);
        return (lineA.equals(line) && stationA.equals(station)) || (lineB.equals(line) && stationB.equals(station));
    }
}
