/*
 * Edits a station's name, line and portal name, plus a multi-portal flag, over the station's menu.
 * The flag is kept in a screen field, set from the menu in the constructor, so rebuilding widgets
 * does not reset it. Save sends all four values with the block position in one payload and closes.
 * No other control sends anything to the server.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.StationNameMenu;
import com.example.examplemod.network.payload.SetStationNamePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** Three text boxes (station, line, portal), a multi-portal toggle and Save. */
public class StationNameScreen extends PanelScreen<StationNameMenu> {
    private EditBox station;
    private EditBox line;
    private EditBox portal;
    /**
     * Toggling changes only this field and the button label until Save.
     */
    private boolean multiPortal;

    public StationNameScreen(StationNameMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Fits the three boxes at 28, 58 and 88 and the button row at 112.
        this.imageHeight = 140;
        this.multiPortal = menu.isMultiPortal();
    }

    @Override
    protected void init() {
        super.init();
        station = box(8, 28, 160, 16, "gui.metrocard.station_name.station", menu.getStationName());
        line = box(8, 58, 160, 16, "gui.metrocard.station_name.line", menu.getLineName());
        portal = box(8, 88, 160, 16, "gui.metrocard.station_name.portal", menu.getPortalName());
        addRenderableWidget(Button.builder(multiPortalLabel(), b -> {
            multiPortal = !multiPortal;
            b.setMessage(multiPortalLabel());
        }).bounds(leftPos + 8, topPos + 112, 96, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.station_name.save"), b -> save())
                .bounds(leftPos + 110, topPos + 112, 58, 20).build());
        // Focus starts in the station box; PanelScreen.keyPressed then keeps letters in it instead
        // of closing the screen.
        setInitialFocus(station);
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
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        label(graphics, title, titleLabelX, titleLabelY);
        label(graphics, station.getMessage(), 8, 18);
        label(graphics, line.getMessage(), 8, 48);
        label(graphics, portal.getMessage(), 8, 78);
    }
}
