// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): the physical side (the stand-in runs client and server in one process).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
