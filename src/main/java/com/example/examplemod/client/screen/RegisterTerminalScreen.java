/*
 * Registers a card: the player fills in a passenger name and an account number next to the menu's
 * card slot. Register sends both strings to the server as typed, even when empty, and leaves the
 * screen open. renderBg draws a dark square behind each menu slot over the grey panel.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.RegisterTerminalMenu;
import com.example.examplemod.network.payload.RegisterAccountPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/** Card slot, passenger name and 8-digit account number; Register sends them to the server. */
public class RegisterTerminalScreen extends PanelScreen<RegisterTerminalMenu> {
    private EditBox nameBox;
    /**
     * Recreated on each init, so its text is lost when the window is resized.
     */
    private EditBox accountBox;

    public RegisterTerminalScreen(RegisterTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        nameBox = addRenderableWidget(new EditBox(this.font, leftPos + 30, topPos + 16, 100, 14,
                Component.translatable("gui.metrocard.register_terminal.name")));
        nameBox.setMaxLength(24);
        nameBox.setHint(Component.translatable("gui.metrocard.register_terminal.name"));
        accountBox = addRenderableWidget(new EditBox(this.font, leftPos + 30, topPos + 34, 100, 14,
                Component.translatable("gui.metrocard.register_terminal.account")));
        // Eight characters and a digits-only filter allow at most an 8-digit number, but shorter
        // input, and an empty box, still go to the server.
        accountBox.setMaxLength(8);
        accountBox.setHint(Component.translatable("gui.metrocard.register_terminal.account"));
        accountBox.setFilter(s -> s.matches("\\d*"));
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.register_terminal.register"),
                btn -> PacketDistributor.sendToServer(new RegisterAccountPayload(nameBox.getValue(), accountBox.getValue())))
                .bounds(leftPos + 30, topPos + 52, 100, 16).build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        for (Slot slot : menu.slots) {
            // Each slot's 16-pixel item area gets a border of one pixel on every side, so the
            // filled square spans 18 by 18 from slot.x - 1 to slot.x + 17.
            graphics.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF8B8B8B);
        }
    }
}
