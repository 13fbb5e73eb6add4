package com.example.examplemod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** A wrench is any item whose id path is "wrench", such as Create's create:wrench. */
public final class ModWrench {
    private ModWrench() {
    }

    public static boolean isWrench(ItemStack stack) {
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("wrench");
    }
}
