/*
 * Edits the cloud station's fare per station and gate reset delay, and offers two directory
 * actions. The two boxes are filled from the menu, and Save sends their parsed values in one
 * payload without closing. Purge sends its request at once. Format first opens a confirmation
 * screen that needs a typed word; Back and Esc return to the screen that opened this one.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.network.payload.FormatStationDirectoryPayload;
import com.example.examplemod.network.payload.PurgeStaleRailStationsPayload;
import com.example.examplemod.network.payload.SaveCloudSettingsPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Fare per station, gate reset delay, and the two directory clean-ups. */
public class CloudSettingsScreen extends Screen {
    /**
     * The screen shown again on close; it is also the target when this screen is left.
     */
    private final Screen parent;
    private final CloudStationMenu menu;
    /**
     * Both boxes are recreated on every init and refilled from the menu, so an unsaved edit
     * reverts when the window is resized.
     */
    private EditBox fareBox;
    private EditBox delayBox;

    public CloudSettingsScreen(Screen parent, CloudStationMenu menu) {
        super(Component.translatable("gui.metrocard.cloud_settings.title"));
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    protected void init() {
        int x = this.width / 2 - 100;
        int y = this.height / 2 - 60;
        fareBox = addRenderableWidget(new EditBox(this.font, x + 110, y, 90, 20, Component.translatable("gui.metrocard.cloud_settings.fare")));
        // The pattern admits "", ".", "12", "12." and ".5", so save must reject the two values
        // that Double.parseDouble cannot read.
        fareBox.setFilter(s -> s.matches("\\d*(\\.\\d*)?"));
        fareBox.setValue(String.valueOf(menu.getFarePerStation()));
        delayBox = addRenderableWidget(new EditBox(this.font, x + 110, y + 24, 90, 20, Component.translatable("gui.metrocard.cloud_settings.delay")));
        // Six digits cap the delay at 999999, so Integer.parseInt cannot overflow in save.
        delayBox.setMaxLength(6);
        delayBox.setFilter(s -> s.matches("\\d*"));
        delayBox.setValue(String.valueOf(menu.getGateResetDelayTicks()));
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.cloud_settings.save"), btn -> save())
                .bounds(x, y + 50, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.cloud_settings.purge"),
                btn -> PacketDistributor.sendToServer(new PurgeStaleRailStationsPayload())).bounds(x, y + 74, 200, 20).build());
        // This screen is passed as the parent, so both cancel and confirm come back here. The
        // format request goes out only after the exact word is typed.
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.cloud_settings.format").withStyle(ChatFormatting.RED),
                btn -> this.minecraft.setScreen(new ConfirmActionScreen(this,
                        Component.translatable("gui.metrocard.cloud_settings.format_title"),
                        Component.translatable("gui.metrocard.cloud_settings.format_msg"),
                        "确认",
                        () -> PacketDistributor.sendToServer(new FormatStationDirectoryPayload()))))
                .bounds(x, y + 98, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"), btn -> onClose())
                .bounds(x, y + 130, 200, 20).build());
    }

    private void save() {
        // "" and "." are the only strings the filters let through that would throw on parsing.
        // "12." parses as 12.0 and ".5" as 0.5.
        if (fareBox.getValue().isEmpty() || fareBox.getValue().equals(".") || delayBox.getValue().isEmpty()) {
            return;
        }
        double fare = Double.parseDouble(fareBox.getValue());
        int delay = Integer.parseInt(delayBox.getValue());
        PacketDistributor.sendToServer(new SaveCloudSettingsPayload(fare, delay));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2 - 100;
        int y = this.height / 2 - 60;
        // The labels are drawn after super.render, so they sit over the background and line up
        // with their boxes 6 pixels lower.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, y - 16, 0xFFFFFF);
        graphics.drawString(this.font, Component.translatable("gui.metrocard.cloud_settings.fare"), x, y + 6, 0xCCCCCC);
        graphics.drawString(this.font, Component.translatable("gui.metrocard.cloud_settings.delay"), x, y + 30, 0xCCCCCC);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
