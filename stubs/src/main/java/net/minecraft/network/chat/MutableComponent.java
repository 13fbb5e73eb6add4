// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a literal or translatable component with siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    /** Null for a literal; the arguments for a translation key. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(args == null ? text : translate());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /** Vanilla rules: only %s, %n$s and %% are understood; any other pattern leaves the template as it is. */
    private String translate() {
        String template = Language.getInstance().getOrDefault(text);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0;
        int pos = 0;
        while (m.find(pos)) {
            sb.append(template, pos, m.start());
            String type = m.group(2);
            if ("%".equals(type) && "%%".equals(m.group())) {
                sb.append('%');
            } else if ("s".equals(type)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return template;
                Object arg = args[index];
                sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            } else {
                return template;
            }
            pos = m.end();
        }
        return sb.append(template.substring(pos)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
