package com.example.examplemod.client.screen;

import com.example.examplemod.RechargeMenu;
import com.example.examplemod.SingleLineTicketItem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Shows the card's account and balance, with one button per recharge amount. */
public class RechargeScreen extends AbstractContainerScreen<RechargeMenu> {
    public RechargeScreen(RechargeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageHeight = 90;
        this.inventoryLabelY = Integer.MIN_VALUE;
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < RechargeMenu.AMOUNTS.length; i++) {
            int index = i;
            addRenderableWidget(Button.builder(Component.literal(String.valueOf(RechargeMenu.AMOUNTS[i])),
                    btn -> this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, index))
                    .bounds(leftPos + 8 + i * 41, topPos + 60, 37, 20).build());
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        graphics.drawString(this.font, Component.translatable("gui.metrocard.recharge.account", menu.getAccount(), menu.getPassenger()),
                8, 22, 0x404040, false);
        graphics.drawString(this.font, Component.translatable("gui.metrocard.recharge.balance",
                SingleLineTicketItem.formatFare(menu.getBalance())), 8, 36, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
