/*
 * Registers the menu types behind the mod's screens under the "metrocard" namespace. Each type is
 * built with IMenuTypeExtension.create, whose factory receives the window id, the player inventory
 * and a buffer of extra data. Every constructor reference passed in must therefore fit that
 * three-argument shape. On the client, each menu is rebuilt from whatever the server wrote into
 * that buffer when it opened the screen, so both sides must agree on the buffer's order and
 * contents. Each holder is usable through get() only after the menu registry event has run.
 */
package com.example.examplemod;

import com.example.examplemod.menu.AutoDoorManagerMenu;
import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.menu.MetroRailStationMenu;
import com.example.examplemod.menu.RegisterTerminalMenu;
import com.example.examplemod.menu.StationNameMenu;
import com.example.examplemod.menu.TicketIssueMenu;
import com.example.examplemod.menu.TicketVendingMenu;
import com.example.examplemod.menu.TicketVendingSettingsMenu;
import com.example.examplemod.menu.TrackSeekerMenu;
import com.example.examplemod.menu.TrainScheduleBoardMenu;
import com.example.examplemod.menu.UserManageMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {

    /**
     * Menu ids live in their own registry, so names such as ticket_vending can repeat block ids
     * without clashing.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "metrocard");

    public static final DeferredHolder<MenuType<?>, MenuType<RechargeMenu>> RECHARGE_MENU =
            MENUS.register("recharge_menu",
                    () -> IMenuTypeExtension.create(RechargeMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TicketVendingMenu>> TICKET_VENDING =
            MENUS.register("ticket_vending",
                    () -> IMenuTypeExtension.create(TicketVendingMenu::new));

    /**
     * The vending feature has separate menu types, each with its own id, so each screen can carry
     * its own buffer contents.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TicketVendingSettingsMenu>> TICKET_VENDING_SETTINGS =
            MENUS.register("ticket_vending_settings",
                    () -> IMenuTypeExtension.create(TicketVendingSettingsMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TicketIssueMenu>> TICKET_ISSUE =
            MENUS.register("ticket_issue",
                    () -> IMenuTypeExtension.create(TicketIssueMenu::new));



    public static final DeferredHolder<MenuType<?>, MenuType<RegisterTerminalMenu>> REGISTER_TERMINAL =
            MENUS.register("register_terminal",
                    () -> IMenuTypeExtension.create(RegisterTerminalMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<UserManageMenu>> USER_MANAGE =
            MENUS.register("user_manage",
                    () -> IMenuTypeExtension.create(UserManageMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CloudStationMenu>> CLOUD_STATION =
            MENUS.register("cloud_station",
                    () -> IMenuTypeExtension.create(CloudStationMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<StationNameMenu>> STATION_NAME =
            MENUS.register("station_name",
                    () -> IMenuTypeExtension.create(StationNameMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TrainScheduleBoardMenu>> TRAIN_SCHEDULE_BOARD =
            MENUS.register("train_schedule_board",
                    () -> IMenuTypeExtension.create(TrainScheduleBoardMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MetroRailStationMenu>> METRO_RAIL_STATION =
            MENUS.register("metro_rail_station",
                    () -> IMenuTypeExtension.create(MetroRailStationMenu::new));

    /**
     * Entries may be added in any order, since each one is looked up only through its own holder.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TrackSeekerMenu>> TRACK_SEEKER =
        MENUS.register("track_seeker",
            () -> IMenuTypeExtension.create(TrackSeekerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AutoDoorManagerMenu>> AUTO_DOOR_MANAGER =
        MENUS.register("auto_door_manager",
            () -> IMenuTypeExtension.create(AutoDoorManagerMenu::new));

}
