package com.example.examplemod.client.screen;

import com.example.examplemod.menu.StationNameMenu;
import com.example.examplemod.network.payload.SetStationNamePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** Three text boxes (station, line, portal), a multi-portal toggle and Save. */
public class StationNameScreen extends AbstractContainerScreen<StationNameMenu> {
    private EditBox station;
    private EditBox line;
    private EditBox portal;
    private boolean multiPortal;

    public StationNameScreen(StationNameMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 140;
        this.multiPortal = menu.isMultiPortal();
    }

    @Override
    protected void init() {
        super.init();
        station = box(28, "gui.metrocard.station_name.station", menu.getStationName());
        line = box(58, "gui.metrocard.station_name.line", menu.getLineName());
        portal = box(88, "gui.metrocard.station_name.portal", menu.getPortalName());
        addRenderableWidget(Button.builder(multiPortalLabel(), b -> {
            multiPortal = !multiPortal;
            b.setMessage(multiPortalLabel());
        }).bounds(leftPos + 8, topPos + 112, 96, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.station_name.save"), b -> save())
                .bounds(leftPos + 110, topPos + 112, 58, 20).build());
        setInitialFocus(station);
    }

    private EditBox box(int y, String key, String value) {
        EditBox box = new EditBox(font, leftPos + 8, topPos + y, 160, 16, Component.translatable(key));
        box.setMaxLength(64);
        box.setValue(value);
        return addRenderableWidget(box);
    }

    private Component multiPortalLabel() {
        return Component.translatable(multiPortal
                ? "gui.metrocard.station_name.multi_portal_on" : "gui.metrocard.station_name.multi_portal_off");
    }

    private void save() {
        PacketDistributor.sendToServer(new SetStationNamePayload(
                menu.getPos(), station.getValue(), line.getValue(), multiPortal, portal.getValue()));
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
        graphics.drawString(font, portal.getMessage(), 8, 78, 0x404040, false);
    }
}
