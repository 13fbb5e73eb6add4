package com.example.examplemod.client.screen;

import java.util.function.BiFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A menu's container screen that hands over at once to the screen next(this, menu) makes. */
public class HandOverScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    /**
     * Receives this screen as the parent together with the menu, and returns the screen to show in
     * its place.
     */
    private final BiFunction<Screen, M, Screen> next;
    private boolean shown;

    private HandOverScreen(M menu, Inventory playerInventory, Component title, BiFunction<Screen, M, Screen> next) {
        super(menu, playerInventory, title);
        this.next = next;
    }

    /**
     * Returns a constructor suitable for registering a menu type with MenuScreens.
     */
    public static <M extends AbstractContainerMenu> MenuScreens.ScreenConstructor<M, HandOverScreen<M>> to(
            BiFunction<Screen, M, Screen> next) {
        return (menu, inventory, title) -> new HandOverScreen<>(menu, inventory, title, next);
    }

    @Override
    protected void init() {
        super.init();
        // Coming back here from a child screen means leaving the menu.
        if (shown) {
            onClose();
            return;
        }
        // Set before switching screens, so the next init, when the child returns here, takes the
        // close branch instead of opening the child again.
        shown = true;
        minecraft.setScreen(next.apply(this, menu));
    }

    /**
     * Left empty because this screen is replaced within its first init and never shows a panel.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
