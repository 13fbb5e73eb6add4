/*
 * Lists the settings menu's available lines as a scrollable column of buttons, showing at most six
 * rows, with a fixed first row for choosing no line. Scrolling changes scroll and calls init()
 * again, which rebuilds the visible buttons from the new offset. Clicking a row updates the menu's
 * selection, sends it to the server with the menu's position and a theme colour, and returns to
 * parent.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.example.examplemod.network.payload.SaveTicketVendingConfigPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 选线界面：每条线一行按钮（首行为"不选线"），点行即保存并返回上一级。
 */
public class TicketLinePickScreen extends Screen {
    private static final int PANEL_W = 200;
    private static final int PANEL_H = 196;
    private static final int MAX_VISIBLE = 6;

    private final Screen parent;
    private final TicketVendingSettingsMenu menu;

    private int left;
    private int top;
    private int scroll;

    public TicketLinePickScreen(Screen parent, TicketVendingSettingsMenu menu) {
        super(Component.translatable("gui.metrocard.ticket_vending.select_line_title"));
        this.parent = parent;
        this.menu = menu;
    }

    private int totalRows() {
        // Row 0 is the "none" button, so there is always one more row than there are lines.
        return 1 + menu.getAvailableLines().size();
    }

    @Override
    protected void init() {
        this.clearWidgets();
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;
        List<String> lines = menu.getAvailableLines();
        int y = top + 28;
        // start is clamped to the last full page. For example, 10 lines give 11 rows, so start is
        // at most 5 and rows 5–10 are shown.
        int start = Math.min(scroll, Math.max(0, totalRows() - MAX_VISIBLE));
        for (int i = start; i < totalRows() && i < start + MAX_VISIBLE; i++) {
            // A 22 px step leaves a 2 px gap between the 20 px buttons.
            int rowY = y + (i - start) * 22;
            if (i == 0) {
                this.addRenderableWidget(Button.builder(
                                Component.translatable("gui.metrocard.ticket_vending.line_none"),
                                btn -> pick(""))
                        .bounds(left + 14, rowY, PANEL_W - 28, 20).build());
            } else {
                // Row i shows line i−1 because row 0 is taken by the "none" button.
                String line = lines.get(i - 1);
                this.addRenderableWidget(Button.builder(
                                Component.literal(line),
                                btn -> pick(line))
                        .bounds(left + 14, rowY, PANEL_W - 28, 20).build());
            }
        }
        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), btn -> onClose())
                .bounds(left + 14, top + PANEL_H - 28, 60, 20).build());
    }

    private void pick(String line) {
        menu.setSelectedLine(line);
        // A blank line is sent with colour 0; otherwise the menu's theme colour is read after the
        // selection has been set.
        PacketDistributor.sendToServer(new SaveTicketVendingConfigPayload(menu.getPos(), line, line.isBlank() ? 0 : menu.getThemeColor()));
        onClose();
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            // Returns to the parent screen rather than closing the container.
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, totalRows() - MAX_VISIBLE);
        // Wheel up (positive scrollY) moves the offset back one row, clamped to 0..max. init()
        // then recreates the buttons, which were placed for the old offset.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        this.init();
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window with one translucent fill in place of the default background.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xFF2A2A2A);
        graphics.fill(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, 0xFFC6C6C6);
        graphics.drawString(font, title, left + 14, top + 10, 0x404040, false);
        if (menu.getAvailableLines().isEmpty()) {
            graphics.drawString(
                    font,
                    Component.translatable("gui.metrocard.ticket_vending.no_lines"),
                    left + 14,
                    top + 48 + 22,
                    0xAAAAAA,
                    false
            );
        }
        // Widgets are drawn directly: super.render would repaint the dim background over the panel.
        for (var widget : renderables) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while this list is open.
        return false;
    }
}
