// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): text colours and formats.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    /**
     * Only ten of vanilla's twenty-two formats are defined here.
     */
    DARK_AQUA('3', 0x00AAAA), DARK_RED('4', 0xAA0000), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55), RESET('r', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
