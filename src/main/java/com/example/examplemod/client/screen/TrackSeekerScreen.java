/*
 * Configures a track seeker: a line box, the seeker's next stop and one mode button per
 * SeekerSide. The line is sent only when its Save button is pressed. A face button changes its
 * mode at once: it writes the next mode into the menu, relabels itself from the menu and sends
 * that side and mode to the server. The next-stop label reads the menu's station name and found
 * flag.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.menu.TrackSeekerMenu;
import com.example.examplemod.network.payload.SaveTrackSeekerPayload;
import com.example.examplemod.network.payload.SetTrackSeekerFacePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** The seeker's line box with Save, its next stop, and one button per side face cycling its mode. */
public class TrackSeekerScreen extends PanelScreen<TrackSeekerMenu> {
    private EditBox line;

    public TrackSeekerScreen(TrackSeekerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Leaves room for the face buttons starting at 74 in rows 24 pixels apart; four sides fill
        // two rows.
        this.imageHeight = 126;
    }

    @Override
    protected void init() {
        super.init();
        line = box(8, 28, 100, 16, "gui.metrocard.track_seeker.line", menu.getLineName());
        // Saves the line only; face modes are sent by their own buttons.
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.track_seeker.save"), b ->
                PacketDistributor.sendToServer(new SaveTrackSeekerPayload(menu.getPos(), line.getValue())))
                .bounds(leftPos + 112, topPos + 26, 56, 20).build());
        SeekerSide[] sides = SeekerSide.values();
        for (int i = 0; i < sides.length; i++) {
            SeekerSide side = sides[i];
            addRenderableWidget(Button.builder(faceLabel(side), b -> {
                FaceIoMode mode = menu.getFace(side).next();
                // The menu is updated before faceLabel runs, because the label reads the mode back
                // from the menu.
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
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        label(graphics, title, titleLabelX, titleLabelY);
        label(graphics, line.getMessage(), 8, 18);
        String next = menu.getNextStation();
        // A blank name shows the no-next line. Otherwise the found flag chooses between the next
        // and the next-missing key, both filled with the name.
        label(graphics, next.isBlank()
                ? Component.translatable("goggle.metrocard.track_seeker.no_next")
                : Component.translatable(menu.isNextFound() ? "goggle.metrocard.track_seeker.next"
                        : "goggle.metrocard.track_seeker.next_missing", next), 8, 52);
    }
}
