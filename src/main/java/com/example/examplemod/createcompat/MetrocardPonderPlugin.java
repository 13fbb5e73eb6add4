/*
 * Hooks the mod's guided scenes into Create's Ponder. register hands a new plugin to PonderIndex,
 * and Ponder later calls registerScenes, which maps component ids to storyboard methods of
 * MetrocardPonderScenes. Each addStoryBoard pairs a schematic name with the method that animates
 * it. Components named in one forComponents call share that scene, so it opens from any of them. A
 * separate call gives a component its own scenes.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.ModBlocks;
import com.example.examplemod.ModItems;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers the scenes of MetrocardPonderScenes with Ponder, each under the block or item it
 * explains. Client only, and only when Create is loaded. The schematic of a scene is named like it.
 */
public class MetrocardPonderPlugin implements PonderPlugin {
    /**
     * Must run before Ponder gathers its plugins, or none of these scenes appear.
     */
    public static void register() {
        PonderIndex.addPlugin(new MetrocardPonderPlugin());
    }

    @Override
    public String getModId() {
        // Id reported to Ponder for this plugin.
        return "metrocard";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The binding scene is listed under both the gearbox block and the connector item, so it
        // can be opened from either.
        helper.forComponents(ModBlocks.AUTO_GEARBOX.getId(), ModItems.AUTOMATION_CONNECTOR.getId())
                .addStoryBoard("auto_gearbox_binding", MetrocardPonderScenes::autoGearboxBinding);
        // A second call on the same block adds a scene only the gearbox shows, next to the shared
        // one above.
        helper.forComponents(ModBlocks.AUTO_GEARBOX.getId())
                .addStoryBoard("auto_gearbox_driving", MetrocardPonderScenes::autoGearboxDriving);
        // Chained addStoryBoard calls give one component several scenes, here three for the Track
        // Seeker, registered in this order.
        helper.forComponents(ModBlocks.TRACK_SEEKER.getId())
                .addStoryBoard("track_seeker_schedule", MetrocardPonderScenes::trackSeekerSchedule)
                .addStoryBoard("track_seeker_faces", MetrocardPonderScenes::trackSeekerFaces)
                .addStoryBoard("track_seeker_arrival", MetrocardPonderScenes::trackSeekerArrival);
        // The door manager gets a shared bind scene with the bind wand plus a block-only power
        // scene, the same pattern as the gearbox.
        helper.forComponents(ModBlocks.AUTO_DOOR_MANAGER.getId(), ModItems.DOOR_BIND_WAND.getId())
                .addStoryBoard("auto_door_manager_bind", MetrocardPonderScenes::autoDoorManagerBind);
        helper.forComponents(ModBlocks.AUTO_DOOR_MANAGER.getId())
                .addStoryBoard("auto_door_manager_power", MetrocardPonderScenes::autoDoorManagerPower);
        helper.forComponents(ModBlocks.PLATFORM_SCREEN_DOOR.getId())
                .addStoryBoard("platform_screen_door", MetrocardPonderScenes::platformScreenDoor)
                .addStoryBoard("platform_screen_door_motion", MetrocardPonderScenes::platformScreenDoorMotion);
        helper.forComponents(ModBlocks.GATE_ENTRANCE.getId())
                .addStoryBoard("gate_entrance", MetrocardPonderScenes::gateEntrance);
        helper.forComponents(ModBlocks.GATE_EXIT.getId())
                .addStoryBoard("gate_exit", MetrocardPonderScenes::gateExit);
        helper.forComponents(ModBlocks.RECHARGE_BLOCK.getId())
                .addStoryBoard("recharge_block", MetrocardPonderScenes::rechargeBlock);
        helper.forComponents(ModBlocks.REGISTER_TERMINAL.getId())
                .addStoryBoard("register_terminal", MetrocardPonderScenes::registerTerminal);
        helper.forComponents(ModBlocks.USER_MANAGE_TOOL.getId())
                .addStoryBoard("user_manage_tool", MetrocardPonderScenes::userManage);
        helper.forComponents(ModBlocks.CLOUD_STATION_TOOL.getId())
                .addStoryBoard("cloud_station_lines", MetrocardPonderScenes::cloudStationLines)
                .addStoryBoard("cloud_station_maintenance", MetrocardPonderScenes::cloudStationMaintenance);
        // The schedule item shares only the editing scene; the loop scene stays on the board
        // alone.
        helper.forComponents(ModBlocks.TRAIN_SCHEDULE_BOARD.getId(), ModItems.TRAIN_SCHEDULE.getId())
                .addStoryBoard("train_schedule_board_edit", MetrocardPonderScenes::scheduleBoardEdit);
        helper.forComponents(ModBlocks.TRAIN_SCHEDULE_BOARD.getId())
                .addStoryBoard("train_schedule_board_loop", MetrocardPonderScenes::scheduleBoardLoop);
    }
}
