// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's CreateLang, text builders under the create namespace.
package com.simibubi.create.foundation.utility;

import java.text.NumberFormat;
import java.util.Locale;

import net.createmod.catnip.lang.LangBuilder;

public class CreateLang {
    public static LangBuilder builder() {
        return new LangBuilder("create");
    }

    public static LangBuilder translate(String langKey, Object... args) {
        return builder().translate(langKey, args);
    }

    public static LangBuilder number(double d) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(true);
        return builder().text(format.format(d));
    }
}
