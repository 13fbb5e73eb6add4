/*
 * Asks the player to confirm an action passed in as a Runnable, then returns to the screen that
 * opened it. When a word is given, a text box is added and Confirm stays inactive until the box
 * holds exactly that word. The hint line naming the word is drawn only in that case.
 */
package com.example.examplemod.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Asks before a destructive action; with a typed word, confirming needs that word typed first. */
public class ConfirmActionScreen extends Screen {
    private final Screen parent;
    private final Component message;
    @Nullable
    private final String typed;
    /**
     * Runs on the client when Confirm is pressed, so sending any server request is up to the
     * caller.
     */
    private final Runnable onConfirm;

    public ConfirmActionScreen(Screen parent, Component title, Component message, @Nullable String typed, Runnable onConfirm) {
        super(title);
        this.parent = parent;
        this.message = message;
        this.typed = typed;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void init() {
        int x = this.width / 2;
        int y = this.height / 2;
        Button confirm = addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.confirm"), btn -> {
            // The parent is restored before the action runs, so an action that opens a screen of
            // its own wins over the parent.
            this.minecraft.setScreen(parent);
            onConfirm.run();
        }).bounds(x - 82, y + 16, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.cancel"), btn -> onClose())
                .bounds(x + 2, y + 16, 80, 20).build());
        if (typed != null) {
            EditBox input = addRenderableWidget(new EditBox(this.font, x - 80, y - 10, 160, 20, Component.empty()));
            // Confirm starts inactive. The responder re-checks it on every edit, with a
            // case-sensitive exact match, so deleting a letter disables it again.
            confirm.active = false;
            input.setResponder(value -> confirm.active = value.equals(typed));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2;
        int y = this.height / 2;
        graphics.drawCenteredString(this.font, this.title, x, y - 56, 0xFFFFFF);
        graphics.drawCenteredString(this.font, message, x, y - 40, 0xFFCCCC);
        if (typed != null) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.metrocard.common.type_to_confirm", typed), x, y - 24, 0xAAAAAA);
        }
    }

    @Override
    public void onClose() {
        // Cancel and Esc both come here, and onConfirm is not run.
        this.minecraft.setScreen(parent);
    }
}
