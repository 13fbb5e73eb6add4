// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): DataFixerUpper's MapCodec, kept only as the value a block's codec() hands out.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
        };
    }
}
