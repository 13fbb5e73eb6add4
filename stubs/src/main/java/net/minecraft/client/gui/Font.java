// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the GUI font, with the default font's advances, drawn with a java.awt font.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Font {
    private static final String NARROW = "!',.:;i|";
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);

    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') i++;
            else w += advance(c);
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    private static int advance(char c) {
        if (NARROW.indexOf(c) >= 0) return 2;
        if (c == 'l' || c == '`') return 3;
        if (" \"()*I[]t{}".indexOf(c) >= 0) return 4;
        if ("<>fk".indexOf(c) >= 0) return 5;
        if (c == '@' || c == '~') return 7;
        return c >= 0x2E80 ? 9 : 6;
    }

    /** Stand-in: draws text with its top-left at (x, y), one glyph per advance; section-sign colour codes apply. */
    void draw(Graphics2D g, String text, float x, float y, int argb) {
        g.setFont(AWT);
        g.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                ChatFormatting f = code(text.charAt(++i));
                if (f != null && f.isColor()) g.setColor(new Color(argb & 0xFF000000 | f.getColor(), true));
                else if (f == ChatFormatting.RESET) g.setColor(new Color(argb, true));
                continue;
            }
            // Glyphs wider than the game's advance are squeezed into it.
            float squeeze = Math.min(1F, (advance(c) - 0.5F) / Math.max(1, g.getFontMetrics().charWidth(c)));
            AffineTransform at = g.getTransform();
            g.translate(x, y + 7);
            g.scale(squeeze, 1);
            g.drawString(String.valueOf(c), 0, 0);
            g.setTransform(at);
            x += advance(c);
        }
    }

    private static ChatFormatting code(char c) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.toString().charAt(1) == Character.toLowerCase(c)) return f;
        }
        return null;
    }
}
