// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a piece of chat/GUI text.
package net.minecraft.network.chat;

public interface Component {
    /** The text with translations resolved. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
