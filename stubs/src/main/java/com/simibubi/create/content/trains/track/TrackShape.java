// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's TrackShape, the straight track layouts and their axes.
package com.simibubi.create.content.trains.track;

import java.util.List;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public enum TrackShape implements StringRepresentable {
    ZO(new Vec3(0, 0, 1)),
    XO(new Vec3(1, 0, 0));

    private final Vec3 axis;

    TrackShape(Vec3 axis) {
        this.axis = axis;
    }

    public List<Vec3> getAxes() {
        return List.of(axis);
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase();
    }
}
