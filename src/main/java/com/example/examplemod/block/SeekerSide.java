package com.example.examplemod.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** The four horizontal faces of a Track Seeker, relative to its facing. */
public enum SeekerSide implements StringRepresentable {
    FRONT("front"),
    BACK("back"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    SeekerSide(String name) {
        this.name = name;
    }

    public Direction toAbsolute(Direction facing) {
        return switch (this) {
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            case LEFT -> facing.getCounterClockWise();
            case RIGHT -> facing.getClockWise();
        };
    }

    /** The side showing toward an absolute direction, or null for up and down. */
    public static SeekerSide fromAbsolute(Direction facing, Direction absolute) {
        for (SeekerSide side : values()) {
            if (side.toAbsolute(facing) == absolute) {
                return side;
            }
        }
        return null;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
