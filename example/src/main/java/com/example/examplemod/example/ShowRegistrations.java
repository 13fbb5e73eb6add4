/*
 * Starts Host with the Metrocard mod twice, first also passing "create" and then without it, and
 * after each start prints to standard output what ended up registered. Each pass lists the
 * following: the metrocard blocks, items, block entity types and menus; every registered payload
 * id; the menu types that have a screen; the items shown in each creative tab; and the class of
 * the block registered as metrocard:auto_gearbox. print filters a registry to the mod's namespace
 * and sorts it. It then hands the strings to list, which prints a titled count followed by the
 * entries.
 */
package com.example.examplemod.example;

import com.example.examplemod.Metrocard;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Host;

/**
 * Starts the stand-in host with the mod, once with Create loaded and once without, and prints what got registered.
 */
public final class ShowRegistrations {
    public static void main(String[] args) {
        // The true pass comes first, so the with-Create listing is printed before the
        // without-Create one.
        for (boolean create : new boolean[] {true, false}) {
            System.out.println("=== metrocard " + (create ? "with" : "without") + " Create ===");
            if (create) {
                Host.start(Metrocard.class, "create");
            } else {
                Host.start(Metrocard.class);
            }
            print("blocks", BuiltInRegistries.BLOCK);
            print("items", BuiltInRegistries.ITEM);
            print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
            print("menus", BuiltInRegistries.MENU);
            // Unlike print, the payload and screen lists are not filtered by namespace, so entries
            // from every registrant appear. String.valueOf turns a menu type with no registry key
            // into the text "null" instead of failing.
            list("payloads", PayloadRegistrar.registered().stream().map(type -> type.id().toString()).sorted().toList());
            list("menus with a screen", MenuScreens.registered().stream()
                    .map(type -> String.valueOf(BuiltInRegistries.MENU.getKey(type))).sorted().toList());
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                // Tab items keep their display order and are not sorted. A tab that shows no items
                // prints a count of 0.
                list("creative tab " + tab.getDisplayName().getString(), tab.getDisplayItems().stream()
                        .map(ItemStack::getItem).map(item -> String.valueOf(BuiltInRegistries.ITEM.getKey(item))).toList());
            }
            // Scans the whole block registry for the id instead of looking it up directly, and
            // prints "missing" when no block has it. The simple class name shows which block class
            // was registered under that id in this pass.
            System.out.println("auto_gearbox block: " + BuiltInRegistries.BLOCK.stream()
                    .filter(block -> "metrocard:auto_gearbox".equals(String.valueOf(BuiltInRegistries.BLOCK.getKey(block))))
                    .map(block -> block.getClass().getSimpleName()).findFirst().orElse("missing"));
        }
    }

    /**
     * Keeps only ids in the metrocard namespace and sorts them by their "namespace:path" text, so
     * the order is alphabetical by path.
     */
    private static <T> void print(String title, Registry<T> registry) {
        list(title, registry.keySet().stream().filter(id -> id.getNamespace().equals("metrocard"))
                .sorted(Comparator.comparing(Object::toString)).map(Object::toString).toList());
    }

    /**
     * Prints "title (n):" and then each entry indented by two spaces. An empty list prints only
     * the header, with (0).
     */
    private static void list(String title, List<String> entries) {
        System.out.println(title + " (" + entries.size() + "):");
        entries.forEach(entry -> System.out.println("  " + entry));
    }
}
