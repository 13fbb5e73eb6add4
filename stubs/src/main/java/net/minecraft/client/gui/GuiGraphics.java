// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): GUI drawing, done into a java.awt image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class GuiGraphics {
    private final Graphics2D g;
    private final AffineTransform base;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle2D> scissor = new ArrayDeque<>();

    /** Stand-in: draws into {@code image}, one GUI pixel being {@code scale} image pixels. */
    public GuiGraphics(BufferedImage image, int scale) {
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.base = AffineTransform.getScaleInstance(scale, scale);
    }

    /** Stand-in: renders the screen as the game would, over a plain world-coloured backdrop. */
    public static BufferedImage renderToImage(Screen screen, int scale) {
        BufferedImage image = new BufferedImage(screen.width * scale, screen.height * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, scale);
        graphics.fill(0, 0, screen.width, screen.height, 0xFF5A7A4A);
        screen.render(graphics, -1, -1, 0F);
        graphics.g.dispose();
        return image;
    }

    public PoseStack pose() {
        return pose;
    }

    private Graphics2D g() {
        g.setTransform(base);
        g.setClip(scissor.peek());
        g.transform(pose.transform());
        return g;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Graphics2D g = g();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Graphics2D g = g();
        g.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rectangle2D r = pose.transform().createTransformedShape(new Rectangle(minX, minY, maxX - minX, maxY - minY)).getBounds2D();
        scissor.push(scissor.isEmpty() ? r : r.createIntersection(scissor.peek()));
    }

    public void disableScissor() {
        scissor.pop();
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        // As vanilla: a colour without alpha bits is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) font.draw(g(), text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        font.draw(g(), text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Only the root style's colour is used, and the flattened string is drawn, so siblings
        // lose their own styles, whereas vanilla draws each part in its own style.
        Integer rgb = text.getStyle().rgb();
        return drawString(font, text.getString(), x, y, rgb == null ? color : color & 0xFF000000 | rgb, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Textures are not loaded: a placeholder panel stands for the texture region. */
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF3C3C3C);
        renderOutline(x, y, width, height, 0xFF8B8B8B);
    }

    /** Items are drawn as a coloured square with the item's initial. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String name = String.valueOf(stack.getItem());
        name = name.substring(name.indexOf(':') + 1);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | name.hashCode() & 0x7F7F7F);
        drawString(new Font(), name.substring(0, 1).toUpperCase(), x + 5, y + 4, 0xFFFFFF);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn here, whereas vanilla also draws the durability bar and the
        // cooldown overlay.
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }
}
