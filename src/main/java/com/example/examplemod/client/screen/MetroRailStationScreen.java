/*
 * Edits a metro rail station's name, line and arrival heading over the station's menu. Text boxes
 * come from PanelScreen.box. The heading lives in a screen field, set from the menu in the
 * constructor, so rebuilding widgets keeps it. Save sends all three values with the block position
 * and closes the screen. The labels add the bound track's coordinates, or a no-track line.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.MetroRailStationMenu;
import com.example.examplemod.network.payload.SaveMetroRailStationPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Station and line boxes, an arrival heading button (either way, then N, E, S, W) and Save. */
public class MetroRailStationScreen extends PanelScreen<MetroRailStationMenu> {
    private EditBox station;
    private EditBox line;
    /**
     * Null means either heading is accepted; it is sent as an empty string.
     */
    @Nullable
    private Direction arrival;

    public MetroRailStationScreen(MetroRailStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Tall enough for the two boxes, the heading button, the track line at 106 and the Save
        // row at 118.
        this.imageHeight = 144;
        this.arrival = menu.getArrival();
    }

    @Override
    protected void init() {
        super.init();
        station = box(8, 28, 160, 16, "gui.metrocard.metro_rail_station.station", menu.getStationName());
        line = box(8, 58, 160, 16, "gui.metrocard.metro_rail_station.line", menu.getLineName());
        addRenderableWidget(Button.builder(arrivalLabel(), b -> {
            // Either way -> north -> east -> south -> west -> either way.
            arrival = arrival == null ? Direction.NORTH : arrival == Direction.WEST ? null : arrival.getClockWise();
            // The label is rebuilt from the new field value; the menu is not told until Save.
            b.setMessage(arrivalLabel());
        }).bounds(leftPos + 8, topPos + 80, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.metro_rail_station.save"), b -> save())
                .bounds(leftPos + 110, topPos + 118, 58, 20).build());
        setInitialFocus(station);
    }

    private Component arrivalLabel() {
        // The inner key ends in "any" or the heading's serialized name, such as "north", and the
        // result is passed as the argument of the outer key.
        return Component.translatable("gui.metrocard.metro_rail_station.arrival", Component.translatable(
                "gui.metrocard.metro_rail_station.arrival." + (arrival == null ? "any" : arrival.getSerializedName())));
    }

    private void save() {
        PacketDistributor.sendToServer(new SaveMetroRailStationPayload(menu.getPos(), station.getValue(), line.getValue(),
                arrival == null ? "" : arrival.getSerializedName()));
        onClose();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        label(graphics, title, titleLabelX, titleLabelY);
        // The x and y here are panel-relative, like the box offsets, so each label sits 10 pixels
        // above its box.
        label(graphics, station.getMessage(), 8, 18);
        label(graphics, line.getMessage(), 8, 48);
        BlockPos track = menu.getTrack();
        label(graphics, track == null
                ? Component.translatable("gui.metrocard.metro_rail_station.no_track")
                : Component.translatable("gui.metrocard.metro_rail_station.track", track.getX(), track.getY(), track.getZ()),
                8, 106);
    }
}
