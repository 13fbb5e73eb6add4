/*
 * Lets the player edit, on the client, the transfer pairs and the gate-line-to-rail-line map held
 * by the cloud station menu, then send both to the server. init lays out one remove button per
 * existing pair, four boxes and an add button for a new pair, then one remove button per rail
 * mapping, two boxes and an add button. render draws each row's text beside those buttons, using
 * the same row step and the railTop mark that init set. Every add or remove edits the collections
 * the menu returned and calls refresh, which rebuilds all widgets so the rows and buttons line up
 * again. Nothing reaches the server until Done is pressed.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.cloud.TransferLink;
import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.network.payload.SaveGateRailLineLinksPayload;
import com.example.examplemod.network.payload.SaveTransferLinksPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Transfer pairs between gate lines, and gate line -> rail line links; Save sends both. */
public class TransferLinksScreen extends Screen {
    /**
     * Vertical step between rows, shared by init and render so the text render draws sits beside
     * the buttons init placed.
     */
    private static final int ROW = 20;
    private final Screen parent;
    private final CloudStationMenu menu;
    private final List<EditBox> linkBoxes = new ArrayList<>();
    private final List<EditBox> railBoxes = new ArrayList<>();
    /**
     * Y where the rail mapping rows begin; written by init and read by render, so render relies on
     * init having run for the current list sizes.
     */
    private int railTop;

    public TransferLinksScreen(Screen parent, CloudStationMenu menu) {
        super(Component.translatable("gui.metrocard.transfer_links.title"));
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    protected void init() {
        // Left edge of a 300-pixel column centred on the screen; the remove buttons at x + 280
        // with width 20 end exactly at its right edge.
        int x = this.width / 2 - 150;
        int y = 24;
        List<TransferLink> links = menu.getTransferLinks();
        for (int i = 0; i < links.size(); i++) {
            TransferLink link = links.get(i);
            // Each remove button captures its own pair and removes it by equality rather than by
            // index, so a button still removes the pair it was built for.
            addRenderableWidget(Button.builder(Component.literal("x"), btn -> {
                links.remove(link);
                refresh();
            }).bounds(x + 280, y, 20, 18).build());
            y += ROW;
        }
        // rebuildWidgets runs init again, so the old boxes are dropped before four fresh ones are
        // made, and any text typed into them is lost on every refresh.
        linkBoxes.clear();
        // Even indexes are line boxes and odd ones station boxes, matching the line, station,
        // line, station order the add button passes to TransferLink; at 62 wide on a 66 step the
        // four end at x + 260, leaving room for the add button at x + 264.
        for (int i = 0; i < 4; i++) {
            linkBoxes.add(hinted(new EditBox(this.font, x + i * 66, y, 62, 18,
                    Component.translatable(i % 2 == 0 ? "gui.metrocard.transfer_links.line" : "gui.metrocard.transfer_links.station"))));
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.transfer_links.add"), btn -> {
            TransferLink link = new TransferLink(linkBoxes.get(0).getValue(), linkBoxes.get(1).getValue(),
                    linkBoxes.get(2).getValue(), linkBoxes.get(3).getValue());
            // A pair that fails isValid or is already listed is ignored without a refresh, so the
            // typed text stays in the boxes.
            if (link.isValid() && !links.contains(link)) {
                links.add(link);
                refresh();
            }
        }).bounds(x + 264, y, 36, 18).build());
        // The extra 14 pixels leave room for the rail header, which render draws 12 pixels above
        // railTop.
        y += ROW + 14;

        railTop = y;
        Map<String, String> railLinks = menu.getGateRailLineLinks();
        // Loops over a copy of the keys; each button keeps its gate line as the key it removes
        // later.
        for (String gateLine : new ArrayList<>(railLinks.keySet())) {
            addRenderableWidget(Button.builder(Component.literal("x"), btn -> {
                railLinks.remove(gateLine);
                refresh();
            }).bounds(x + 280, y, 20, 18).build());
            y += ROW;
        }
        railBoxes.clear();
        for (int i = 0; i < 2; i++) {
            railBoxes.add(hinted(new EditBox(this.font, x + i * 132, y, 128, 18,
                    Component.translatable(i == 0 ? "gui.metrocard.transfer_links.gate_line" : "gui.metrocard.transfer_links.rail_line"))));
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.transfer_links.add"), btn -> {
            // Both sides are trimmed and a blank side rejects the add; putting a gate line that is
            // already mapped replaces its rail line instead of adding a row.
            String gate = railBoxes.get(0).getValue().trim();
            String rail = railBoxes.get(1).getValue().trim();
            if (!gate.isEmpty() && !rail.isEmpty()) {
                railLinks.put(gate, rail);
                refresh();
            }
        }).bounds(x + 264, y, 36, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), btn -> onClose())
                .bounds(x, this.height - 28, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.cloud_station.done"), btn -> {
            // Both are taken before sending, since the server's sync of the first replaces the menu's lists.
            SaveTransferLinksPayload savePairs = new SaveTransferLinksPayload(new ArrayList<>(links));
            SaveGateRailLineLinksPayload saveRailLinks = new SaveGateRailLineLinksPayload(new LinkedHashMap<>(railLinks));
            // The pairs are sent before the rail links.
            PacketDistributor.sendToServer(savePairs);
            PacketDistributor.sendToServer(saveRailLinks);
        }).bounds(x + 220, this.height - 28, 80, 20).build());
    }

    /** Adds the box, showing its name while it is empty. */
    private EditBox hinted(EditBox box) {
        // The hint is the translated label given to the EditBox constructor, shown only while the
        // box is empty.
        box.setHint(box.getMessage());
        return addRenderableWidget(box);
    }

    /** Rebuilds the rows after the lists changed here or in a sync from the server. */
    public void refresh() {
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2 - 150;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        int y = 24;
        // The lists are read from the menu again each frame, so text row i lines up with button i
        // only while the list order matches what init saw.
        for (TransferLink link : menu.getTransferLinks()) {
            // Text is drawn 5 pixels down so it sits roughly centred in the 18-pixel-high button
            // row.
            graphics.drawString(this.font, link.lineA() + " / " + link.stationA() + "  \u21c4  " + link.lineB() + " / " + link.stationB(),
                    x, y + 5, 0xFFFFFF);
            y += ROW;
        }
        graphics.drawString(this.font, Component.translatable("gui.metrocard.transfer_links.rail_header"), x, railTop - 12, 0xCCCCCC);
        y = railTop;
        for (Map.Entry<String, String> e : menu.getGateRailLineLinks().entrySet()) {
            graphics.drawString(this.font, e.getKey() + "  \u2192  " + e.getValue(), x, y + 5, 0xFFFFFF);
            y += ROW;
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
