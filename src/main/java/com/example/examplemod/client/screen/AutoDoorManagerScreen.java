/*
 * Lists the doors bound to the menu's block, one button each. Clicking a button sends an unbind
 * request carrying the menu's block position and that door. It then removes the door from the
 * menu's own list and rebuilds the buttons from that list. With no doors left, only an empty-state
 * line is drawn under the title.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.AutoDoorManagerMenu;
import com.example.examplemod.network.payload.UnbindAutoDoorPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** One button per bound door; clicking it unbinds that door. */
public class AutoDoorManagerScreen extends PanelScreen<AutoDoorManagerMenu> {
    public AutoDoorManagerScreen(AutoDoorManagerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Leaves one 22-pixel row per door, and keeps one row when there are none so the empty
        // line fits: 0 doors gives 52 pixels, 3 doors give 96.
        this.imageHeight = 30 + 22 * Math.max(1, menu.getDoors().size());
    }

    @Override
    protected void init() {
        super.init();
        List<BlockPos> doors = menu.getDoors();
        for (int i = 0; i < doors.size(); i++) {
            BlockPos door = doors.get(i);
            // The button label is filled with the door's x, y and z. Row i sits 22 pixels below
            // row i-1, starting 20 pixels under the panel top.
            addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.auto_door_manager.unbind",
                            door.getX(), door.getY(), door.getZ()), b -> unbind(door))
                    .bounds(leftPos + 8, topPos + 20 + 22 * i, imageWidth - 16, 20).build());
        }
    }

    /**
     * The door is removed from the menu's list before rebuildWidgets runs init again, so its
     * button goes away at once, without waiting for the server.
     */
    private void unbind(BlockPos door) {
        PacketDistributor.sendToServer(new UnbindAutoDoorPayload(menu.getPos(), door));
        menu.getDoors().remove(door);
        rebuildWidgets();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        label(graphics, title, titleLabelX, titleLabelY);
        // Shares the text area that the imageHeight floor of one row reserves when the list is
        // empty.
        if (menu.getDoors().isEmpty()) {
            label(graphics, Component.translatable("gui.metrocard.auto_door_manager.empty"), 8, 24);
        }
    }
}
