package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TicketVendingSettingsMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The settings container screen: it hands over to the station layout editor at once. */
public class TicketVendingSettingsScreen extends AbstractContainerScreen<TicketVendingSettingsMenu> {
    private boolean shown;

    public TicketVendingSettingsScreen(TicketVendingSettingsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Coming back here from a child screen means leaving the machine.
        if (shown) {
            onClose();
            return;
        }
        shown = true;
        minecraft.setScreen(new TicketStationEditorScreen(this, menu));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
