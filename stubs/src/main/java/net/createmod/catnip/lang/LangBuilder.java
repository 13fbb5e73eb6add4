// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Catnip's LangBuilder, chaining translated and literal text.
package net.createmod.catnip.lang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LangBuilder {
    private final String namespace;
    private MutableComponent component;

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    public LangBuilder space() {
        return text(" ");
    }

    public LangBuilder text(String literalText) {
        return add(Component.literal(literalText));
    }

    public LangBuilder translate(String langKey, Object... args) {
        Object[] resolved = args.clone();
        for (int i = 0; i < resolved.length; i++) {
            if (resolved[i] instanceof LangBuilder b) resolved[i] = b.component();
        }
        return add(Component.translatable(namespace + "." + langKey, resolved));
    }

    public LangBuilder add(LangBuilder otherBuilder) {
        return add(otherBuilder.component());
    }

    public LangBuilder add(MutableComponent customComponent) {
        component = component == null ? customComponent : component.append(customComponent);
        return this;
    }

    public LangBuilder style(ChatFormatting format) {
        component = component.withStyle(format);
        return this;
    }

    /**
     * Gives null when nothing has been added in this stub, unlike Catnip, which throws an
     * IllegalStateException for an empty builder.
     */
    public MutableComponent component() {
        return component;
    }

    public void forGoggles(List<? super MutableComponent> tooltip) {
        forGoggles(tooltip, 0);
    }

    /** The stand-in indents with plain spaces, four plus the extra indent. */
    public void forGoggles(List<? super MutableComponent> tooltip, int indents) {
        tooltip.add(Component.literal(" ".repeat(4 + indents)).append(component));
    }
}
