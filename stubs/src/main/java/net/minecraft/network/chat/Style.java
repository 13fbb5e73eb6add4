// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the style of a component (only its colour is kept).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final Integer color;

    private Style(@Nullable Integer color) {
        this.color = color;
    }

    public Style applyFormats(ChatFormatting... formats) {
        Integer c = color;
        for (ChatFormatting f : formats) {
            if (f == ChatFormatting.RESET) c = null;
            else if (f.isColor()) c = f.getColor();
        }
        return new Style(c);
    }

    /** Stand-in: the RGB colour, or null when unset. */
    @Nullable
    public Integer rgb() {
        return color;
    }
}
