// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's wrench, registered as create:wrench by Host.start while Create is loaded.
package com.simibubi.create;

import net.minecraft.world.item.Item;

public class AllItems {
    public static final Item WRENCH = new Item(new Item.Properties());
}
