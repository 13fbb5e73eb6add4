package com.example.examplemod.client.screen;

import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.menu.TrackSeekerMenu;
import com.example.examplemod.network.payload.SaveTrackSeekerPayload;
import com.example.examplemod.network.payload.SetTrackSeekerFacePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** The seeker's line box with Save, its next stop, and one button per side face cycling its mode. */
public class TrackSeekerScreen extends AbstractContainerScreen<TrackSeekerMenu> {
    private EditBox line;

    public TrackSeekerScreen(TrackSeekerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 126;
    }

    @Override
    protected void init() {
        super.init();
        line = new EditBox(font, leftPos + 8, topPos + 28, 100, 16, Component.translatable("gui.metrocard.track_seeker.line"));
        line.setMaxLength(64);
        line.setValue(menu.getLineName());
        addRenderableWidget(line);
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.track_seeker.save"), b ->
                PacketDistributor.sendToServer(new SaveTrackSeekerPayload(menu.getPos(), line.getValue())))
                .bounds(leftPos + 112, topPos + 26, 56, 20).build());
        SeekerSide[] sides = SeekerSide.values();
        for (int i = 0; i < sides.length; i++) {
            SeekerSide side = sides[i];
            addRenderableWidget(Button.builder(faceLabel(side), b -> {
                FaceIoMode mode = menu.getFace(side).next();
                menu.setFace(side, mode);
                b.setMessage(faceLabel(side));
                PacketDistributor.sendToServer(new SetTrackSeekerFacePayload(menu.getPos(), side, mode));
            }).bounds(leftPos + 8 + (i % 2) * 82, topPos + 74 + (i / 2) * 24, 78, 20).build());
        }
    }

    private Component faceLabel(SeekerSide side) {
        return Component.translatable("gui.metrocard.track_seeker.face",
                Component.translatable("gui.metrocard.track_seeker.side." + side.getSerializedName()),
                Component.translatable("gui.metrocard.track_seeker.mode." + menu.getFace(side).getSerializedName()));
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
        graphics.drawString(font, line.getMessage(), 8, 18, 0x404040, false);
        String next = menu.getNextStation();
        graphics.drawString(font, next.isBlank()
                ? Component.translatable("goggle.metrocard.track_seeker.no_next")
                : Component.translatable(menu.isNextFound() ? "goggle.metrocard.track_seeker.next"
                        : "goggle.metrocard.track_seeker.next_missing", next), 8, 52, 0x404040, false);
    }
}
