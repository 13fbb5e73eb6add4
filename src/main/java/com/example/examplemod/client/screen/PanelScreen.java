package com.example.examplemod.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A plain grey panel over a menu, with dark labels and text boxes. */
public abstract class PanelScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    protected PanelScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** A text box of up to 64 characters at (x, y) in the panel, named by the key. */
    protected EditBox box(int x, int y, int width, int height, String key, String value) {
        EditBox box = new EditBox(font, leftPos + x, topPos + y, width, height, Component.translatable(key));
        box.setMaxLength(64);
        box.setValue(value);
        return addRenderableWidget(box);
    }

    protected void label(GuiGraphics graphics, Component text, int x, int y) {
        graphics.drawString(font, text, x, y, 0x404040, false);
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
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
