package com.example.examplemod.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The two halves of a gate: LEFT is the master, RIGHT sits one step clockwise of its FACING. */
public enum GatePart implements StringRepresentable {
    LEFT,
    RIGHT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
