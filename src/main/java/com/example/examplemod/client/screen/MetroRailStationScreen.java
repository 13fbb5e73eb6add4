package com.example.examplemod.client.screen;

import com.example.examplemod.menu.MetroRailStationMenu;
import com.example.examplemod.network.payload.SaveMetroRailStationPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Station and line boxes, an arrival heading button (either way, then N, E, S, W) and Save. */
public class MetroRailStationScreen extends AbstractContainerScreen<MetroRailStationMenu> {
    private EditBox station;
    private EditBox line;
    @Nullable
    private Direction arrival;

    public MetroRailStationScreen(MetroRailStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 132;
        this.arrival = menu.getArrival();
    }

    @Override
    protected void init() {
        super.init();
        station = box(28, "gui.metrocard.metro_rail_station.station", menu.getStationName());
        line = box(58, "gui.metrocard.metro_rail_station.line", menu.getLineName());
        addRenderableWidget(Button.builder(arrivalLabel(), b -> {
            // Either way -> north -> east -> south -> west -> either way.
            arrival = arrival == null ? Direction.NORTH : arrival == Direction.WEST ? null : arrival.getClockWise();
            b.setMessage(arrivalLabel());
        }).bounds(leftPos + 8, topPos + 80, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.metro_rail_station.save"), b -> save())
                .bounds(leftPos + 110, topPos + 106, 58, 20).build());
        setInitialFocus(station);
    }

    private EditBox box(int y, String key, String value) {
        EditBox box = new EditBox(font, leftPos + 8, topPos + y, 160, 16, Component.translatable(key));
        box.setMaxLength(64);
        box.setValue(value);
        return addRenderableWidget(box);
    }

    private Component arrivalLabel() {
        return Component.translatable("gui.metrocard.metro_rail_station.arrival", Component.translatable(
                "gui.metrocard.metro_rail_station.arrival." + (arrival == null ? "any" : arrival.getSerializedName())));
    }

    private void save() {
        PacketDistributor.sendToServer(new SaveMetroRailStationPayload(menu.getPos(), station.getValue(), line.getValue(),
                arrival == null ? "" : arrival.getSerializedName()));
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A focused box keeps every key but Esc, so typing "e" does not close the screen.
        if (keyCode != 256 && getFocused() instanceof EditBox box) {
            box.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, station.getMessage(), 8, 18, 0x404040, false);
        graphics.drawString(font, line.getMessage(), 8, 48, 0x404040, false);
        BlockPos track = menu.getTrack();
        graphics.drawString(font, track == null
                ? Component.translatable("gui.metrocard.metro_rail_station.no_track")
                : Component.translatable("gui.metrocard.metro_rail_station.track", track.getX(), track.getY(), track.getZ()),
                8, 112, 0x404040, false);
    }
}
