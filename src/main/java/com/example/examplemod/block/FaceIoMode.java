package com.example.examplemod.block;

import net.minecraft.util.StringRepresentable;

/** What a Track Seeker side face does: emit redstone on arrival, read a halt signal, or nothing. */
public enum FaceIoMode implements StringRepresentable {
    OUTPUT("output"),
    INPUT("input"),
    NONE("none");

    private final String name;

    FaceIoMode(String name) {
        this.name = name;
    }

    /** The wrench order: OUTPUT, INPUT, NONE, then OUTPUT again. */
    public FaceIoMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Unknown names read as OUTPUT, the default of a new seeker. */
    public static FaceIoMode byName(String name) {
        for (FaceIoMode mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return OUTPUT;
    }
}
