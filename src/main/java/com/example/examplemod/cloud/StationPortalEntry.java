package com.example.examplemod.cloud;

/** A portal of a multi-portal station, with its entrance and exit switches. */
public record StationPortalEntry(String name, boolean entranceEnabled, boolean exitEnabled) {
}
