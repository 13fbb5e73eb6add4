// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a pressable widget, drawn as a flat button.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + width, y + height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF3C3C3C);
        Font font = Minecraft.getInstance().font;
        guiGraphics.enableScissor(x + 2, y, x + width - 2, y + height);
        // A label too wide for the button is clipped at the left edge here, whereas Minecraft
        // scrolls it back and forth.
        int textX = Math.max(x + 2, x + width / 2 - font.width(getMessage()) / 2);
        guiGraphics.drawString(font, getMessage(), textX, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
        guiGraphics.disableScissor();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }
}
