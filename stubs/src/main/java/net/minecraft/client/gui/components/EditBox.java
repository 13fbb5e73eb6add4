// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a bordered one-line text field (no selection or scrolling).
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private static final int TEXT_COLOR = 0xE0E0E0;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(text);
        }
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    /**
     * extendSelection is ignored because this stub keeps no selection, while Minecraft uses the
     * flag to keep or collapse the highlighted range.
     */
    public void moveCursorTo(int pos, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
        onValueChange(value);
    }

    /** Inserts at the cursor what fits in the length limit, leaving out characters chat does not allow. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.chars().filter(c -> c != '\u00a7' && c >= ' ' && c != 127).forEach(c -> allowed.append((char) c));
        int room = maxLength - value.length();
        if (room <= 0) return;
        String s = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        String next = new StringBuilder(value).insert(cursorPos, s).toString();
        if (filter.test(next)) {
            value = next;
            cursorPos += s.length();
            onValueChange(value);
        }
    }

    public void deleteChars(int num) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + num));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + num));
        if (from >= to) return;
        String next = new StringBuilder(value).delete(from, to).toString();
        if (filter.test(next)) {
            value = next;
            moveCursorTo(from, false);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** Backspace, the one key sent to a field here. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored, so Ctrl+Backspace deletes one character here, where Minecraft
        // deletes a whole word; arrows, Delete, Home, End and clipboard keys get no handling
        // either.
        if (!visible || !isFocused() || keyCode != 259) return false;
        deleteChars(-1);
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int x = (int) mouseX - getX() - 4;
        int i = 0;
        while (i < value.length() && font.width(value.substring(0, i + 1)) <= x) i++;
        moveCursorTo(i, false);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textX = x + 4;
        int textY = y + (height - 8) / 2;
        guiGraphics.enableScissor(x, y, x + width, y + height);
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, textX, textY, 0xFF808080);
        }
        int end = guiGraphics.drawString(font, value, textX, textY, TEXT_COLOR);
        // The cursor is drawn steadily on every frame, while Minecraft's blinks.
        if (isFocused()) {
            int cursorX = textX + font.width(value.substring(0, cursorPos));
            if (cursorPos == value.length()) guiGraphics.drawString(font, "_", end, textY, TEXT_COLOR);
            else guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        }
        guiGraphics.disableScissor();
    }
}
