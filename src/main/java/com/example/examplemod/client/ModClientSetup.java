/*
 * Client-side registration on the mod bus. Each menu type is paired with its screen when
 * RegisterMenuScreensEvent fires. At client setup, the Create Ponder scenes are registered only if
 * Create is loaded.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModMenus;
import com.example.examplemod.client.screen.AutoDoorManagerScreen;
import com.example.examplemod.client.screen.CloudStationScreen;
import com.example.examplemod.client.screen.HandOverScreen;
import com.example.examplemod.client.screen.MetroRailStationScreen;
import com.example.examplemod.client.screen.RechargeScreen;
import com.example.examplemod.client.screen.RegisterTerminalScreen;
import com.example.examplemod.client.screen.StationNameScreen;
import com.example.examplemod.client.screen.TicketBuySingleLineScreen;
import com.example.examplemod.client.screen.TicketIssueScreen;
import com.example.examplemod.client.screen.TicketStationEditorScreen;
import com.example.examplemod.client.screen.TrackSeekerScreen;
import com.example.examplemod.client.screen.TrainScheduleBoardScreen;
import com.example.examplemod.client.screen.UserManageScreen;
import com.example.examplemod.createcompat.MetrocardPonderPlugin;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only registration: one screen per menu type, and the Ponder scenes when Create is loaded.
 */
@EventBusSubscriber(modid = "metrocard", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClientSetup {
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.RECHARGE_MENU.get(), RechargeScreen::new);
        // The machine's menus hand over to the station picker and the layout editor.
        event.register(ModMenus.TICKET_VENDING.get(), HandOverScreen.to(TicketBuySingleLineScreen::new));
        event.register(ModMenus.TICKET_VENDING_SETTINGS.get(), HandOverScreen.to(TicketStationEditorScreen::new));
        // Each remaining menu type maps straight to its screen constructor.
        event.register(ModMenus.TICKET_ISSUE.get(), TicketIssueScreen::new);
        event.register(ModMenus.REGISTER_TERMINAL.get(), RegisterTerminalScreen::new);
        event.register(ModMenus.USER_MANAGE.get(), UserManageScreen::new);
        event.register(ModMenus.CLOUD_STATION.get(), CloudStationScreen::new);
        event.register(ModMenus.STATION_NAME.get(), StationNameScreen::new);
        event.register(ModMenus.TRAIN_SCHEDULE_BOARD.get(), TrainScheduleBoardScreen::new);
        event.register(ModMenus.METRO_RAIL_STATION.get(), MetroRailStationScreen::new);
        event.register(ModMenus.TRACK_SEEKER.get(), TrackSeekerScreen::new);
        // A menu type with no entry here has no screen to open on the client.
        event.register(ModMenus.AUTO_DOOR_MANAGER.get(), AutoDoorManagerScreen::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The Ponder plugin is only touched once Create is confirmed loaded, so it is never loaded
        // without Create.
        if (ModList.get().isLoaded("create")) {
            MetrocardPonderPlugin.register();
        }
    }
}
