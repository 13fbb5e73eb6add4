/*
 * Lets the player edit a ticket vending line's theme colour in HSV and then either apply or
 * discard it. The constructor seeds hue, saturation and brightness from the menu's effective
 * colour. init centres the panel and adds back, reset and apply buttons. A click picks which
 * control is being dragged, drags keep resampling that control, and any mouse release clears every
 * drag flag. Each frame redraws the square, hue bar, sliders and preview from the three colour
 * fields, so there is no separate preview state. Apply writes the colour into the menu and sends
 * it to the server with the menu's position and selected line.
 */
package com.example.examplemod.client.screen;

import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.example.examplemod.network.payload.SaveTicketVendingConfigPayload;
import com.example.examplemod.ticket.LineThemeColors;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * HSV-picker-driven theme color editor for the ticket vending settings.
 * <p>
 * Layout:
 * <pre>
 *   [SV square 96x96]   [hue bar 14x96]   preview + hex readout
 * </pre>
 * Clicking/dragging updates the live preview; "Apply" commits the menu-local copy
 * and sends a {@link SaveTicketVendingConfigPayload} to the server.
 */
public class TicketThemeColorScreen extends Screen {
    /**
     * init centres the panel using these sizes, and every control position is derived from left
     * and top, so changing them moves the whole layout.
     */
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 220;
    /**
     * SV_SIZE is both the square's side and the hue bar's height; sampleHue and the hue marker
     * rely on the two sharing the same vertical span.
     */
    private static final int SV_SIZE = 96;
    private static final int HUE_W = 14;

    /**
     * onClose reopens this screen, whether the user backs out or applies.
     */
    private final Screen parent;
    private final TicketVendingSettingsMenu menu;

    private int left;
    private int top;

    /**
     * Hue is in degrees from 0 to 359.99, as sampleHue sets it; saturation and brightness are
     * fractions from 0 to 1. These three fields are the only colour state, and currentArgb
     * converts them on demand.
     */
    private float hue;
    private float saturation;
    private float brightness;

    /**
     * A click sets at most one of these, since mouseClicked returns after the first region it
     * hits; mouseReleased clears all four.
     */
    private boolean draggingSv;
    private boolean draggingHue;
    private boolean draggingSat;
    private boolean draggingBri;

    public TicketThemeColorScreen(Screen parent, TicketVendingSettingsMenu menu) {
        super(Component.translatable("gui.metrocard.ticket_vending.select_theme_title"));
        this.parent = parent;
        this.menu = menu;
        float[] hsv = LineThemeColors.rgbToHsv(menu.getEffectiveThemeColor());
        this.hue = hsv[0];
        this.saturation = hsv[1];
        // Top-left of SV maps to v=1; bottom-right to v=0. Brightness starts at a
        // small minimum so a black colour does not begin at zero.
        this.brightness = Math.max(0.05f, hsv[2]);
    }

    /**
     * With a screen width of 480, left is 100, so the square starts at x 114, the hue bar at 218,
     * and the slider and preview column at 244.
     */
    private int svLeft() {
        return left + 14;
    }

    private int svTop() {
        return top + 28;
    }

    private int hueLeft() {
        return svLeft() + SV_SIZE + 8;
    }

    private int sliderLeft() {
        return hueLeft() + HUE_W + 12;
    }

    private int currentArgb() {
        return LineThemeColors.hsvToRgb(hue, saturation, brightness);
    }

    @Override
    protected void init() {
        // These are recomputed on every init, so a window resize recentres the panel before the
        // buttons are rebuilt at the new position.
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;

        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.common.back"),
                        button -> this.onClose())
                .bounds(left + 14, top + PANEL_H - 28, 60, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.ticket_vending.theme_apply"),
                        button -> this.applyAndClose())
                .bounds(left + PANEL_W - 14 - 70, top + PANEL_H - 28, 70, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.metrocard.ticket_vending.theme_reset"),
                        button -> this.resetDefault())
                .bounds(left + 80, top + PANEL_H - 28, 70, 20)
                .build());
    }

    /**
     * Only the fields change here; nothing is sent until Apply. The default comes from the menu's
     * currently selected line and gets the same brightness floor as the constructor.
     */
    private void resetDefault() {
        float[] hsv = LineThemeColors.rgbToHsv(LineThemeColors.defaultFor(menu.getSelectedLine()));
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.brightness = Math.max(0.05f, hsv[2]);
    }

    /**
     * Stores the colour in the menu's local copy, sends the same value to the server keyed by
     * block position and selected line, then returns to the parent.
     */
    private void applyAndClose() {
        int color = currentArgb();
        menu.setThemeColor(color);
        PacketDistributor.sendToServer(new SaveTicketVendingConfigPayload(menu.getPos(), menu.getSelectedLine(), color));
        this.onClose();
    }

    @Override
    public void onClose() {
        // Goes back to the parent rather than closing every screen; with no client instance it
        // does nothing.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    private void sampleSv(double mouseX, double mouseY) {
        // Saturation grows left to right, and brightness falls top to bottom. A click 48 px right
        // of and 24 px below the square's corner gives saturation 0.5 and brightness 0.75.
        // Clamping pins drags outside the square at the edge values.
        this.saturation = Mth.clamp((float) ((mouseX - svLeft()) / SV_SIZE), 0f, 1f);
        this.brightness = Mth.clamp(1f - (float) ((mouseY - svTop()) / SV_SIZE), 0f, 1f);
    }

    private void sampleHue(double mouseY) {
        // Uses the square's top because the hue bar shares its vertical span, so a point 48 px
        // down gives 0.5 × 360 = 180 degrees. The upper clamp keeps hue below 360.
        this.hue = Mth.clamp((float) ((mouseY - svTop()) / SV_SIZE) * 360f, 0f, 359.99f);
    }

    private void sampleSatSlider(double mouseX) {
        // Both sliders are 100 px wide, so an x offset of 25 maps to 0.25. This divisor must match
        // the width used in mouseClicked and renderSliders.
        this.saturation = Mth.clamp((float) ((mouseX - sliderLeft()) / 100.0), 0f, 1f);
    }

    private void sampleBriSlider(double mouseX) {
        this.brightness = Mth.clamp((float) ((mouseX - sliderLeft()) / 100.0), 0f, 1f);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Regions are tested in this order: square, hue bar, saturation slider, brightness slider.
        // The first match starts a drag and consumes the click, while clicks anywhere else fall
        // through to the buttons via super.
        if (button == 0) {
            int svL = svLeft();
            int svT = svTop();
            if (mouseX >= svL && mouseX < svL + SV_SIZE && mouseY >= svT && mouseY < svT + SV_SIZE) {
                draggingSv = true;
                sampleSv(mouseX, mouseY);
                return true;
            }
            int hueL = hueLeft();
            if (mouseX >= hueL && mouseX < hueL + HUE_W && mouseY >= svT && mouseY < svT + SV_SIZE) {
                draggingHue = true;
                sampleHue(mouseY);
                return true;
            }
            // Slider rows sit 10 px under the square and 18 px apart, mirroring renderSliders;
            // each hit box is 10 px tall.
            int sY = svT + SV_SIZE + 10;
            int vY = sY + 18;
            int x0 = sliderLeft();
            if (mouseX >= x0 && mouseX < x0 + 100 && mouseY >= sY && mouseY < sY + 10) {
                draggingSat = true;
                sampleSatSlider(mouseX);
                return true;
            }
            if (mouseX >= x0 && mouseX < x0 + 100 && mouseY >= vY && mouseY < vY + 10) {
                draggingBri = true;
                sampleBriSlider(mouseX);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            // Only the control that started the drag is resampled, even after the pointer leaves
            // it, so dragging past an edge holds the value at its limit.
            if (draggingSv) { sampleSv(mouseX, mouseY); return true; }
            if (draggingHue) { sampleHue(mouseY); return true; }
            if (draggingSat) { sampleSatSlider(mouseX); return true; }
            if (draggingBri) { sampleBriSlider(mouseX); return true; }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared for any button before delegating, so no drag outlives a release.
        draggingSv = false;
        draggingHue = false;
        draggingSat = false;
        draggingBri = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: dim overlay, panel border, panel face, title, buttons, then the picker
        // controls on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left, top, left + PANEL_W, top + PANEL_H, 0xFF2B2B2B);
        graphics.fill(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, 0xFFC6C6C6);
        graphics.drawString(font, title, left + 14, top + 10, 0x404040, false);

        for (var widget : renderables) widget.render(graphics, mouseX, mouseY, partialTick);

        // The shader colour is set to white before and after the picker, so its fills are not
        // tinted and later rendering inherits no tint.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        renderSvSquare(graphics);
        renderHueBar(graphics);
        renderSliders(graphics);
        renderPreview(graphics);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private void renderSvSquare(GuiGraphics graphics) {
        int x0 = svLeft();
        int y0 = svTop();
        graphics.fill(x0 - 1, y0 - 1, x0 + SV_SIZE + 1, y0 + SV_SIZE + 1, 0xFF000000);
        // Sample grid in 2x2 pixel cells.
        for (int y = 0; y < SV_SIZE; y += 2) {
            // Cells step by 2, giving 48 × 48 fills per frame. Dividing by SV_SIZE - 1 means the
            // last cells sample 94/95, just short of full saturation and zero brightness.
            float bri = 1f - y / (float) (SV_SIZE - 1);
            for (int x = 0; x < SV_SIZE; x += 2) {
                float sat = x / (float) (SV_SIZE - 1);
                int c = LineThemeColors.hsvToRgb(hue, sat, bri);
                graphics.fill(x0 + x, y0 + y, x0 + x + 2, y0 + y + 2, c);
            }
        }
        // Crosshair at current SV.
        int cx = x0 + Mth.floor(saturation * (SV_SIZE - 1));
        int cy = y0 + Mth.floor((1f - brightness) * (SV_SIZE - 1));
        // A white cross is drawn first and a thinner black cross over it, so the marker shows on
        // both light and dark colours.
        graphics.fill(cx - 4, cy - 1, cx + 5, cy + 2, 0xFFFFFFFF);
        graphics.fill(cx - 1, cy - 4, cx + 2, cy + 5, 0xFFFFFFFF);
        graphics.fill(cx - 3, cy, cx + 4, cy + 1, 0xFF000000);
        graphics.fill(cx, cy - 3, cx + 1, cy + 4, 0xFF000000);
    }

    private void renderHueBar(GuiGraphics graphics) {
        int x0 = hueLeft();
        int y0 = svTop();
        graphics.fill(x0 - 1, y0 - 1, x0 + HUE_W + 1, y0 + SV_SIZE + 1, 0xFF000000);
        for (int y = 0; y < SV_SIZE; y++) {
            // One 1 px row per hue, running from 0 at the top to 360 at the bottom row; the marker
            // below uses the same 95-step scale.
            float h = (y / (float) (SV_SIZE - 1)) * 360f;
            graphics.fill(x0, y0 + y, x0 + HUE_W, y0 + y + 1, LineThemeColors.hueRgb(h));
        }
        int cy = y0 + Mth.floor(hue / 360f * (SV_SIZE - 1));
        graphics.fill(x0 - 2, cy - 1, x0 + HUE_W + 2, cy + 2, 0xFFFFFFFF);
        graphics.fill(x0 - 1, cy, x0 + HUE_W + 1, cy + 1, 0xFF000000);
    }

    private void renderSliders(GuiGraphics graphics) {
        int x0 = sliderLeft();
        int sY = svTop() + SV_SIZE + 10;
        int vY = sY + 18;
        int w = 100;

        // Saturation slider
        graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.theme_sat"), x0, sY - 10, 0x404040, false);
        graphics.fill(x0 - 1, sY - 1, x0 + w + 1, sY + 9, 0xFF000000);
        for (int i = 0; i < w; i++) {
            // Each slider shows only its own axis changing, with hue and the other value fixed at
            // their current settings, so both gradients shift as the colour is edited.
            float sat = i / (float) (w - 1);
            graphics.fill(x0 + i, sY, x0 + i + 1, sY + 8, LineThemeColors.hsvToRgb(hue, sat, brightness));
        }
        int sx = x0 + Mth.floor(saturation * (w - 1));
        graphics.fill(sx - 1, sY - 2, sx + 2, sY + 10, 0xFFFFFFFF);

        // Brightness slider
        graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.theme_val"), x0, vY - 10, 0x404040, false);
        graphics.fill(x0 - 1, vY - 1, x0 + w + 1, vY + 9, 0xFF000000);
        for (int i = 0; i < w; i++) {
            float bri = i / (float) (w - 1);
            graphics.fill(x0 + i, vY, x0 + i + 1, vY + 8, LineThemeColors.hsvToRgb(hue, saturation, bri));
        }
        int vx = x0 + Mth.floor(brightness * (w - 1));
        graphics.fill(vx - 1, vY - 2, vx + 2, vY + 10, 0xFFFFFFFF);
    }

    private void renderPreview(GuiGraphics graphics) {
        int x0 = sliderLeft();
        int y0 = svTop();
        int color = currentArgb();
        graphics.drawString(font, Component.translatable("gui.metrocard.ticket_vending.theme_preview"), x0, y0, 0x404040, false);
        graphics.fill(x0, y0 + 12, x0 + 48, y0 + 48, 0xFF000000);
        graphics.fill(x0 + 2, y0 + 14, x0 + 46, y0 + 46, color);
        // Masking drops the alpha byte, so exactly six hex digits print.
        graphics.drawString(font, String.format("#%06X", color & 0xFFFFFF), x0, y0 + 52, 0x404040, false);
        // Values are rounded for display, and saturation and brightness appear as percentages; for
        // example, 0.5 is shown as 50.
        graphics.drawString(font,
                Component.translatable("gui.metrocard.ticket_vending.theme_hsv",
                        Math.round(hue),
                        Math.round(saturation * 100),
                        Math.round(brightness * 100)),
                x0, y0 + 66, 0x606060, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
