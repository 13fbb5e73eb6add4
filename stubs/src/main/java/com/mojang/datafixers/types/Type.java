// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): DataFixerUpper's type, passed as null to BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
