// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the game client, one per player in the stand-in.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** Stand-in: the GUI-scaled window size (854x480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Map<ServerPlayer, Minecraft> CLIENTS = new HashMap<>();
    @Nullable
    private static Minecraft current;

    /** Stand-in: the server player this client plays. */
    public final ServerPlayer serverPlayer;
    public final Font font = new Font();
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    /** Stand-in: a client view of the server player's level. */
    public Level level;
    @Nullable
    public Screen screen;
    /** Stand-in: whether Shift is held for the next input. */
    public boolean shiftDown;

    public Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.level());
        CLIENTS.put(serverPlayer, this);
        current = this;
        this.player = new LocalPlayer(this, serverPlayer);
    }

    public static Minecraft getInstance() {
        return current;
    }

    /** Stand-in: makes this client the one getInstance() answers. */
    public static void setCurrent(@Nullable Minecraft minecraft) {
        current = minecraft;
    }

    /** Stand-in: the client of a server player. */
    public static Minecraft of(ServerPlayer serverPlayer) {
        return CLIENTS.get(serverPlayer);
    }

    /** The screens' code runs with this client current (the stand-in has one client per player). */
    public void setScreen(@Nullable Screen screen) {
        Minecraft previous = current;
        current = this;
        try {
            Screen old = this.screen;
            if (old != null && screen != old) old.removed();
            this.screen = screen;
            if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        } finally {
            current = previous;
        }
    }

    // Stand-in input, as a player gives it to the open screen; each makes this client current first.

    /** A left click (press and release) at GUI coordinates; true when the screen used the press. */
    public boolean click(double x, double y) {
        current = this;
        boolean used = screen != null && screen.mouseClicked(x, y, 0);
        if (screen != null) screen.mouseReleased(x, y, 0);
        return used;
    }

    /** A left click with Shift held (a quick move on a slot). */
    public boolean shiftClick(double x, double y) {
        shiftDown = true;
        try {
            return click(x, y);
        } finally {
            shiftDown = false;
        }
    }

    /** A left-button drag from one point to another. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        current = this;
        if (screen == null || !screen.mouseClicked(fromX, fromY, 0)) return;
        if (screen != null) screen.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        if (screen != null) screen.mouseReleased(toX, toY, 0);
    }

    /** Types each character into the focused widget. */
    public void type(String text) {
        current = this;
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    /** A key press by GLFW key code (256 Esc, 259 Backspace, 257 Enter). */
    public boolean key(int keyCode) {
        current = this;
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }

    /** Clicks the centre of the active widget whose label reads {@code label}; false when there is none. */
    public boolean clickButton(String label) {
        if (screen == null) return false;
        for (GuiEventListener l : screen.children()) {
            if (l instanceof AbstractWidget w && w.visible && w.active && w.getMessage().getString().equals(label)) {
                return click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
            }
        }
        return false;
    }
}
