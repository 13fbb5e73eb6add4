/*
 * Scripts a series of Ponder tutorial scenes, built with Create's scene builder, for the mod's
 * train automation, platform screen doors, fare gates and card terminals. Each public method is
 * one self-contained scene with the (SceneBuilder, SceneBuildingUtil) shape of a Ponder
 * storyboard. It calls begin to title the scene and reveal the base plate, then shows schematic
 * sections, animates kinetics, redstone and block entities through the private helpers, and places
 * captions with text, ending with markAsFinished. The helpers keep no mutable state, and the only
 * shared value is the rail-lift constant. Every idle and every text call advances the scene clock,
 * so the order of calls inside a scene is its playback order.
 */
package com.example.examplemod.createcompat;

import com.example.examplemod.ModItems;
import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.block.entity.PlatformScreenDoorBlockEntity;
import com.example.examplemod.block.entity.TurnstileBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only, matching the client-side Ponder and rendering types it imports; the class only
 * holds static scene methods.
 */
@OnlyIn(Dist.CLIENT)
public final class MetrocardPonderScenes {
    /**
     * Private so no instance is ever created; every member is static.
     */
    private MetrocardPonderScenes() {
    }

    /**
     * Common opening for every scene; it returns the Create builder the scene uses for all later
     * instructions. configureBasePlate(0, 0, plate) lays a plate-by-plate square at the origin, so
     * plate must reach the largest x and z the scene's selections use; for example
     * autoGearboxDriving passes 15 and reaches x = 13. The trailing 8-tick idle lets the plate
     * finish appearing before the caller's first section.
     */
    private static CreateSceneBuilder begin(SceneBuilder scene, SceneBuildingUtil util, String id, String title, int plate) {
        // Wraps the plain builder so the Create-specific instructions used below, such as kinetic
        // speeds and bogey animation, are available.
        CreateSceneBuilder create = new CreateSceneBuilder(scene);
        create.title(id, title);
        create.configureBasePlate(0, 0, plate);
        // Shrinks the view slightly to fit the wider multi-block layouts; gateEntrance and
        // gateExit later raise it to 1.05.
        create.scaleSceneView(0.88F);
        // Layer 0 is the base plate row; every section a caller shows later sits on top of it.
        create.world().showSection(util.select().layer(0), Direction.UP);
        create.idle(8);
        return create;
    }

    /**
     * Shows one caption above the block at, then holds the scene for the same number of ticks.
     * Consecutive calls therefore never overlap, and the caller's next instruction starts only
     * after this caption expires. attachKeyFrame makes each caption a point the viewer can jump to
     * on the timeline, and placeNearTarget puts the box beside the pointed-at block top instead of
     * at a fixed spot.
     */
    private static void text(CreateSceneBuilder create, SceneBuildingUtil util, BlockPos at, String t, int ticks, PonderPalette color) {
        create.overlay().showText(ticks)
                .colored(color)
                .text(t)
                .pointAt(util.vector().topOf(at))
                .attachKeyFrame()
                .placeNearTarget();
        // Without this wait the caption would play alongside whatever the caller does next.
        create.idle(ticks);
    }

    /**
     * Selects the full 2x2 door footprint. master is the lower-left cell, right is the lower cell
     * on the side rightOf(facing) gives, and right.above() is the far upper corner, so the cuboid
     * between them covers all four cells. Callers use it for outlines, and platformScreenDoor also
     * uses it as the section to reveal.
     */
    private static Selection psdBox(SceneBuildingUtil util, BlockPos master, Direction facing) {
        BlockPos right = master.relative(PlatformScreenDoorBlock.rightOf(facing));
        return util.select().fromTo(master, right.above());
    }

    /**
     * Sets OPEN to true on all four door cells, then gives the master's block entity the wanted
     * state. setValue throws for a property a state lacks, so the hasProperty guard returns cells
     * without OPEN unchanged, for example air where no door stands. Only the master is addressed
     * as a block entity, so callers must pass the lower-left cell.
     */
    private static void openPsd(CreateSceneBuilder create, BlockPos master, Direction facing) {
        BlockPos right = master.relative(PlatformScreenDoorBlock.rightOf(facing));
        // Order: lower-left, lower-right, upper-left, upper-right.
        for (BlockPos p : new BlockPos[] { master, right, master.above(), right.above() }) {
            create.world().modifyBlock(p, s -> s.hasProperty(PlatformScreenDoorBlock.OPEN)
                    ? s.setValue(PlatformScreenDoorBlock.OPEN, true) : s, false);
        }
        create.world().modifyBlockEntity(master, PlatformScreenDoorBlockEntity.class, be -> be.setDesiredOpen(true));
    }

    /**
     * Mirror of openPsd: it clears OPEN on the same four cells with the same guard and sets the
     * master's desired state to closed. Both methods rebuild the footprint from facing on each
     * call, so they only act on the same cells if they derive the right cell identically.
     */
    private static void closePsd(CreateSceneBuilder create, BlockPos master, Direction facing) {
        BlockPos right = master.relative(PlatformScreenDoorBlock.rightOf(facing));
        for (BlockPos p : new BlockPos[] { master, right, master.above(), right.above() }) {
            create.world().modifyBlock(p, s -> s.hasProperty(PlatformScreenDoorBlock.OPEN)
                    ? s.setValue(PlatformScreenDoorBlock.OPEN, false) : s, false);
        }
        create.world().modifyBlockEntity(master, PlatformScreenDoorBlockEntity.class, be -> be.setDesiredOpen(false));
    }

    /** Opens the PSD, waits 32 ticks, then snaps the master's leaves to fully open. */
    private static void animatePsdOpen(CreateSceneBuilder create, BlockPos master, Direction facing) {
        openPsd(create, master, facing);
        // Fixed 32-tick wait on the scene clock before forceOpenVisual pins the final pose, so
        // every call to this helper advances a scene by 32 ticks.
        create.idle(32);
        create.world().modifyBlockEntity(master, PlatformScreenDoorBlockEntity.class,
                PlatformScreenDoorBlockEntity::forceOpenVisual);
    }

    /**
     * Mirror of animatePsdOpen: closes the door, waits 32 ticks, then snaps the master's leaves
     * fully closed so the next step starts from a settled pose.
     */
    private static void animatePsdClose(CreateSceneBuilder create, BlockPos master, Direction facing) {
        closePsd(create, master, facing);
        create.idle(32);
        create.world().modifyBlockEntity(master, PlatformScreenDoorBlockEntity.class,
                PlatformScreenDoorBlockEntity::forceCloseVisual);
    }

    /** Outlines a track block with a line across it, optionally linked to its station. */
    private static void showStationTrackPreview(CreateSceneBuilder create, SceneBuildingUtil util, BlockPos track, BlockPos station) {
        // The outline and blue line last 70 ticks and the white link 55; none of them pause the
        // scene, so callers idle or caption afterwards.
        create.overlay().showOutline(PonderPalette.GREEN, "trk", util.select().position(track), 70);
        // The blue line crosses the track block 0.35 above its centre and runs along X from 0.9
        // west to 0.9 east, 1.8 blocks in all, matching the scenes' tracks, which all run along X
        // at z = 4.
        create.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(track).add(-0.9, 0.35, 0), util.vector().centerOf(track).add(0.9, 0.35, 0), 70);
        // A null station skips only the link line; the outline and cross line are still drawn.
        if (station != null) {
            create.overlay().showLine(PonderPalette.WHITE, util.vector().centerOf(station), util.vector().centerOf(track), 55);
        }
    }

    /**
     * Puts a two-block turnstile into its open state. Both halves get STATUS 1 first, then only
     * the left master's block entity begins opening. The right half is derived from facing through
     * TurnstileBlock.rightOf, so left must be the master whose rightOf neighbour holds the other
     * half.
     */
    private static void openGate(CreateSceneBuilder create, BlockPos left, Direction facing) {
        BlockPos right = left.relative(TurnstileBlock.rightOf(facing));
        create.world().modifyBlock(left, s -> s.setValue(TurnstileBlock.STATUS, 1), false);
        create.world().modifyBlock(right, s -> s.setValue(TurnstileBlock.STATUS, 1), false);
        create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, TurnstileBlockEntity::beginOpen);
    }

    /**
     * Opens the gate and drives the flap progress by hand, one step per tick over 12 ticks, then
     * calls forceOpenVisual to pin the pose. Worked steps: i = 1 gives 1/12 ≈ 0.083, i = 6 gives
     * 0.5, and i = 12 gives 1.0, so the last loop step already reaches fully open.
     */
    private static void animateGateOpen(CreateSceneBuilder create, BlockPos left, Direction facing) {
        openGate(create, left, facing);
        for (int i = 1; i <= 12; i++) {
            // A fresh local per iteration is required because the lambda below cannot capture the
            // changing loop counter i; each queued instruction keeps its own progress value.
            float progress = i / 12.0F;
            create.idle(1);
            create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, be -> be.setOpenProgressVisual(progress));
        }
        create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, TurnstileBlockEntity::forceOpenVisual);
    }

    /**
     * Reverse of animateGateOpen with the opposite ordering. The flaps animate first, and STATUS
     * returns to 0 on both halves only after they are shown closed, whereas opening sets STATUS
     * before animating.
     */
    private static void animateGateClose(CreateSceneBuilder create, BlockPos left, Direction facing) {
        BlockPos right = left.relative(TurnstileBlock.rightOf(facing));
        create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, TurnstileBlockEntity::beginClose);
        // Starts at 11 because the gate already stands at 1.0: the steps run from 11/12 ≈ 0.917
        // down to 1/12 ≈ 0.083 over 11 ticks. The extra idle below makes 12 ticks in all, the same
        // as opening, before forceCloseVisual snaps the closed pose.
        for (int i = 11; i >= 1; i--) {
            float progress = i / 12.0F;
            create.idle(1);
            create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, be -> be.setOpenProgressVisual(progress));
        }
        create.idle(1);
        create.world().modifyBlockEntity(left, TurnstileBlockEntity.class, TurnstileBlockEntity::forceCloseVisual);
        // State is reset last so STATUS stays 1 for as long as the flaps are shown moving.
        create.world().modifyBlock(left, s -> s.setValue(TurnstileBlock.STATUS, 0), false);
        create.world().modifyBlock(right, s -> s.setValue(TurnstileBlock.STATUS, 0), false);
    }

    /**
     * Switches the on/off flag of the block at pos. It sets only the first of these properties the
     * state has: POWERED, then the lever's POWERED, then LIT. A redstone lamp, for example,
     * carries LIT. Blocks with none of them are returned unchanged, and setValue is only reached
     * after hasProperty, so any block can be passed without an exception.
     */
    private static void setPowered(CreateSceneBuilder create, BlockPos pos, boolean on) {
        create.world().modifyBlock(pos, s -> {
            if (s.hasProperty(BlockStateProperties.POWERED)) {
                return s.setValue(BlockStateProperties.POWERED, on);
            }
            if (s.hasProperty(LeverBlock.POWERED)) {
                return s.setValue(LeverBlock.POWERED, on);
            }
            if (s.hasProperty(BlockStateProperties.LIT)) {
                return s.setValue(BlockStateProperties.LIT, on);
            }
            return s;
        }, false);
    }

    /**
     * Shows a gearbox that does not drive yet: the input chain turns at speed and the output is
     * forced to 0. The output is set second, so any block in both selections ends at 0.
     */
    private static void spinInputOnly(CreateSceneBuilder create, Selection input, Selection output, float speed) {
        create.world().setKineticSpeed(input, speed);
        create.world().setKineticSpeed(output, 0.0f);
    }

    /**
     * Gives every kinetic block in the selection one speed, gearbox input and output alike, which
     * shows the gearbox passing rotation straight through.
     */
    private static void spinThroughChain(CreateSceneBuilder create, Selection all, float speed) {
        create.world().setKineticSpeed(all, speed);
    }

    /**
     * Turns the bogey's wheels as if it travelled distance blocks over ticks ticks. Where a scene
     * wants the carriage itself to travel, it adds a separate moveSection.
     */
    private static void spinBogey(CreateSceneBuilder create, BlockPos bogey, float distance, int ticks) {
        create.world().animateBogey(bogey, distance, ticks);
    }

    /** Vertical offset that lifts a section onto the rails. */
    private static final Vec3 BOGEY_RAIL_LIFT = new Vec3(0, 0.25, 0);

    /**
     * Zero duration makes the lift an instant jump; later moveSection calls add to this offset, so
     * they need only horizontal parts.
     */
    private static void liftOnRails(CreateSceneBuilder create, ElementLink<WorldSectionElement> section) {
        create.world().moveSection(section, BOGEY_RAIL_LIFT, 0);
    }

    /**
     * Shows the area without the bogey, then shows the bogey as its own section lifted onto the rails.
     */
    private static ElementLink<WorldSectionElement> showAreaWithLiftedBogey(CreateSceneBuilder create, SceneBuildingUtil util, Selection area, BlockPos bogey) {
        Selection bogeySel = util.select().position(bogey);
        // substract removes the bogey cell from the shared section, so it is not rendered twice,
        // once there and once in its own section.
        create.world().showSection(area.substract(bogeySel), Direction.DOWN);
        // Returned so a caller can move the bogey on its own; trackSeekerSchedule ignores the
        // result.
        ElementLink<WorldSectionElement> bogeySec = create.world().showIndependentSection(bogeySel, Direction.DOWN);
        liftOnRails(create, bogeySec);
        return bogeySec;
    }

    /**
     * Scene: binding a track seeker to an auto gearbox on a carriage. One independent section
     * holds the whole carriage, including the seeker, gearbox, couplers, wheel and both bogeys, so
     * the later moveSection carries all of them together. Kinetics come in two stages: input alone
     * at 28 with the output held at 0, then, after the binding clicks, the whole chain at 26.
     */
    public static void autoGearboxBinding(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "auto_gearbox_binding", "Bind a Track Seeker", 13);
        BlockPos seeker = util.grid().at(5, 4, 3);
        BlockPos box = util.grid().at(5, 4, 4);
        BlockPos couplerL = util.grid().at(3, 3, 4);
        BlockPos couplerR = util.grid().at(8, 3, 4);
        BlockPos bogeyA = util.grid().at(4, 2, 4);
        BlockPos bogeyB = util.grid().at(7, 2, 4);
        BlockPos wheel = util.grid().at(8, 4, 4);
        // The track runs along X at y = 1, z = 4, from x = 1 to 11, under a carriage that spans x
        // 2 to 8.
        Selection track = util.select().fromTo(util.grid().at(1, 1, 4), util.grid().at(11, 1, 4));
        Selection carriage = util.select().fromTo(util.grid().at(2, 2, 3), util.grid().at(8, 4, 5));
        // input covers the y = 4, z = 4 row from x 2 up to and including the gearbox at 5, and
        // output runs from x 6 to the wheel at 8. The two do not overlap, and kinetic, x 2 to 8,
        // is exactly their union.
        Selection input = util.select().fromTo(util.grid().at(2, 4, 4), box);
        Selection output = util.select().fromTo(util.grid().at(6, 4, 4), wheel);
        Selection kinetic = util.select().fromTo(util.grid().at(2, 4, 4), wheel);
        create.world().showSection(track, Direction.DOWN);
        create.idle(6);
        ElementLink<WorldSectionElement> car = create.world().showIndependentSection(carriage, Direction.DOWN);
        liftOnRails(create, car);
        create.idle(10);
        // The outline spans the cuboid between both bogeys, x 4 to 7 on y = 2.
        create.overlay().showOutline(PonderPalette.GREEN, "bogey", util.select().fromTo(bogeyA, bogeyB), 55);
        text(create, util, bogeyA, "Bogeys sit one block above the rail — wheels rest on the track, not inside it.", 95, PonderPalette.WHITE);
        create.overlay().showOutline(PonderPalette.BLUE, "cpl", util.select().fromTo(couplerL, couplerR), 50);
        // Couplers change through setPowered, so they show a difference only if their states carry
        // one of its properties.
        setPowered(create, couplerL, true);
        setPowered(create, couplerR, true);
        create.idle(12);
        text(create, util, couplerR, "Couplers can engage when powered — optional decoration, not required for the gearbox.", 95, PonderPalette.BLUE);
        spinInputOnly(create, input, output, 28);
        create.effects().rotationSpeedIndicator(box);
        create.idle(10);
        text(create, util, wheel, "Any kinetic link works on both faces (shafts, cogwheels, chain drives…). Output stays still until bound and input is live.", 95, PonderPalette.RED);
        create.overlay().showControls(util.vector().topOf(seeker), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.AUTOMATION_CONNECTOR.get()));
        text(create, util, seeker, "Hold an Automation Connector. First right-click the Track Seeker on the train.", 90, PonderPalette.WHITE);
        create.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(seeker), util.vector().centerOf(box), 70);
        create.overlay().showControls(util.vector().topOf(box), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.AUTOMATION_CONNECTOR.get()));
        text(create, util, box, "Then right-click the Auto Gearbox. Binding applies on the next tick.", 85, PonderPalette.BLUE);
        // Setting 26 on every block from x 2 to 8 overwrites both the input's 28 and the output's
        // 0.
        spinThroughChain(create, kinetic, 26);
        create.effects().rotationSpeedIndicator(wheel);
        create.effects().indicateSuccess(box);
        // Both bogeys get the same distance and duration, so their wheels turn in step.
        spinBogey(create, bogeyA, 3, 40);
        spinBogey(create, bogeyB, 3, 40);
        // The 1.5-block slide along +X takes 35 ticks but the scene waits only 20, so the carriage
        // is still moving during the first 15 ticks of the next caption.
        create.world().moveSection(car, new Vec3(1.5, 0, 0), 35);
        create.idle(20);
        text(create, util, seeker, "Drive forward/back follows the seeker: station behind facing → reverse output polarity.", 95, PonderPalette.WHITE);
        create.overlay().showControls(util.vector().topOf(box), Pointing.DOWN, 40).rightClick().whileSneaking()
                .withItem(new ItemStack(ModItems.AUTOMATION_CONNECTOR.get()));
        text(create, util, box, "Sneak + use the connector to cancel a pending bind. Rebind anytime — no teardown required.", 90, PonderPalette.RED);
        text(create, util, bogeyA, "Works on Create contraptions and Create Aeronautics / Sable physicized assemblies.", 90, PonderPalette.MEDIUM);
        text(create, util, seeker, "Create track under the seeker (≤5 blocks below) is the scan start — not vanilla rails.", 95, PonderPalette.WHITE);
        create.markAsFinished();
    }

    /**
     * Scene: gearbox behaviour while driving toward a station. Speeds on the kinetic chain tell
     * the story as factors: 36, times 0.4 gives 14.4 near the stop, times 0.6 gives 8.64 on the
     * curve, and times -0.4 gives -3.456 for the reverse scrub. The chain is then set to 0 and the
     * lamp lit for the redstone output.
     */
    public static void autoGearboxDriving(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "auto_gearbox_driving", "Speed, brake, reverse, redstone", 15);
        BlockPos box = util.grid().at(4, 4, 4);
        BlockPos wheel = util.grid().at(6, 4, 4);
        BlockPos bogey = util.grid().at(3, 2, 4);
        BlockPos station = util.grid().at(12, 3, 5);
        BlockPos lamp = util.grid().at(4, 3, 2);
        Selection track = util.select().fromTo(util.grid().at(1, 1, 4), util.grid().at(13, 1, 4));
        Selection train = util.select().fromTo(util.grid().at(2, 2, 2), util.grid().at(6, 4, 5));
        Selection input = util.select().fromTo(util.grid().at(2, 4, 4), box);
        Selection output = util.select().fromTo(util.grid().at(5, 4, 4), wheel);
        Selection kinetic = util.select().fromTo(util.grid().at(2, 4, 4), wheel);
        create.world().showSection(track, Direction.DOWN);
        create.world().showSection(util.select().position(station), Direction.DOWN);
        create.idle(6);
        ElementLink<WorldSectionElement> car = create.world().showIndependentSection(train, Direction.DOWN);
        // One instant move combines the 0.25 rail lift with a 2-block shift west, so the train,
        // built at x 2 to 6, starts at x 0 to 4. The later +4 and +3 moves bring it to x 7 to 11,
        // one block short of the station column at x = 12.
        create.world().moveSection(car, new Vec3(-2, 0.25, 0), 0);
        create.idle(8);
        // 12 on the input, x 2 to 4, and 0 on the output, x 5 to 6, before the whole chain goes to
        // 36.
        spinInputOnly(create, input, output, 12);
        text(create, util, box, "Far from the stop: accelerate then cruise at full ratio (relative to input).", 85, PonderPalette.WHITE);
        spinThroughChain(create, kinetic, 36);
        create.effects().rotationSpeedIndicator(wheel);
        spinBogey(create, bogey, 4, 45);
        create.world().moveSection(car, new Vec3(4, 0, 0), 40);
        create.idle(28);
        // Marks track x 8 to 12, the stretch that ends under the station.
        create.overlay().showOutline(PonderPalette.BLUE, "near", util.select().fromTo(util.grid().at(8, 1, 4), util.grid().at(12, 1, 4)), 55);
        text(create, util, station, "Near the stop: ratio drops early using track distance + inertia coast — not a sudden zero at the platform.", 100, PonderPalette.BLUE);
        // multiplyKineticSpeed scales the current speeds instead of setting them, so the order of
        // these calls fixes every later value.
        create.world().multiplyKineticSpeed(kinetic, 0.4f);
        create.effects().rotationSpeedIndicator(wheel);
        spinBogey(create, bogey, 2, 45);
        create.world().moveSection(car, new Vec3(3, 0, 0), 45);
        create.idle(30);
        text(create, util, box, "Curves ahead gently cap ratio. Smooth RPM ramps keep the drive stable.", 90, PonderPalette.WHITE);
        create.world().multiplyKineticSpeed(kinetic, 0.6f);
        create.idle(12);
        text(create, util, station, "If measured speed ≥ planned + 30 RPM while arriving, reverse scrub can arm — mild only.", 95, PonderPalette.RED);
        // A negative factor flips the rotation direction, hence the direction indicator instead of
        // a speed indicator.
        create.world().multiplyKineticSpeed(kinetic, -0.4f);
        create.effects().rotationDirectionIndicator(box);
        create.idle(18);
        // An explicit 0 rather than another factor, so the chain stops fully whatever the earlier
        // products were.
        create.world().setKineticSpeed(kinetic, 0.0f);
        setPowered(create, lamp, true);
        create.effects().indicateRedstone(box);
        create.idle(10);
        text(create, util, box, "Same overspeed threshold makes the gearbox itself emit redstone (wire lamps / brakes / alarms).", 95, PonderPalette.WHITE);
        text(create, util, box, "Goggles show input/output RPM, stress, station distance, brake window, and mode.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: loading a schedule into a track seeker, then the along-track search.
     * showAreaWithLiftedBogey splits out the bogey, which is the only lifted part. The seeker,
     * gearbox and wheel stay in the main section, which this scene never moves. Two station
     * previews mark the track cells under stA at x = 6 and stB at x = 10.
     */
    public static void trackSeekerSchedule(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "track_seeker_schedule", "Schedule and along-track search", 13);
        BlockPos seeker = util.grid().at(2, 3, 4);
        BlockPos box = util.grid().at(2, 2, 3);
        BlockPos bogey = util.grid().at(3, 2, 4);
        BlockPos wheel = util.grid().at(4, 3, 3);
        BlockPos stA = util.grid().at(6, 2, 5);
        BlockPos stB = util.grid().at(10, 2, 5);
        // input is the two blocks at x 2 and 3 on the y = 3, z = 3 row, and the wheel at x 4 is
        // the whole output, so kinetic, x 2 to 4, is their union; speeds go 24 on the input, then
        // 28 through all three.
        Selection input = util.select().fromTo(util.grid().at(2, 3, 3), util.grid().at(3, 3, 3));
        Selection output = util.select().position(wheel);
        Selection kinetic = util.select().fromTo(util.grid().at(2, 3, 3), wheel);
        showAreaWithLiftedBogey(create, util, util.select().fromTo(util.grid().at(1, 1, 3), util.grid().at(11, 3, 5)), bogey);
        create.idle(8);
        spinInputOnly(create, input, output, 24);
        create.idle(8);
        create.overlay().showControls(util.vector().topOf(seeker), Pointing.DOWN, 55).rightClick()
                .withItem(new ItemStack(ModItems.TRAIN_SCHEDULE.get()));
        text(create, util, seeker, "Open the seeker (or use a Train Schedule item) and insert a schedule with line name + stop list.", 95, PonderPalette.WHITE);
        spinThroughChain(create, kinetic, 28);
        create.effects().rotationSpeedIndicator(wheel);
        spinBogey(create, bogey, 2.5f, 40);
        create.idle(12);
        // The heavier line joins the seeker to the farther station, stB, while the outline covers
        // the track between them.
        create.overlay().showBigLine(PonderPalette.GREEN, util.vector().centerOf(seeker), util.vector().centerOf(stB), 70);
        create.overlay().showOutline(PonderPalette.BLUE, "path", util.select().fromTo(util.grid().at(2, 1, 4), util.grid().at(10, 1, 4)), 60);
        showStationTrackPreview(create, util, util.grid().at(6, 1, 4), stA);
        showStationTrackPreview(create, util, util.grid().at(10, 1, 4), stB);
        text(create, util, stB, "It scans from the Create / SimuRail track up to 5 blocks below, then walks connected track — curves count as length.", 105, PonderPalette.WHITE);
        text(create, util, stA, "Among legal approaches it picks the shortest path. Illegal against-arrow paths are skipped for the next legal one.", 100, PonderPalette.BLUE);
        text(create, util, seeker, "Goggles: line name + next station. Missing stop → Next: %s (station not found).", 90, PonderPalette.WHITE);
        text(create, util, stB, "Named Metro Rail Stations on that line become searchable targets — unnamed blocks stay invisible.", 95, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: the seeker's faces, with no kinetics or train. It reveals a patch 5 wide, 2 tall and
     * 3 deep, in which four blocks around the seeker show its faces: front lamp at +X, back lamp
     * at -X, lever on the north side (z = 3) and side lamp on the south (z = 5). By the end the
     * front lamp is off and the back and side lamps are on.
     */
    public static void trackSeekerFaces(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "track_seeker_faces", "Faces, redstone, halt", 9);
        BlockPos seeker = util.grid().at(4, 2, 4);
        BlockPos lampF = util.grid().at(5, 2, 4);
        BlockPos lampB = util.grid().at(3, 2, 4);
        BlockPos lever = util.grid().at(4, 2, 3);
        BlockPos lampSide = util.grid().at(4, 2, 5);
        create.world().showSection(util.select().fromTo(util.grid().at(2, 1, 3), util.grid().at(6, 2, 5)), Direction.DOWN);
        create.idle(8);
        text(create, util, seeker, "Front / back faces aim the train: toward the next stop while moving, both may signal while dwelling.", 100, PonderPalette.WHITE);
        setPowered(create, lampF, true);
        create.effects().indicateRedstone(lampF);
        create.idle(14);
        // Turns the camera 50 degrees about Y so the side faces, with the lever and side lamp,
        // come into view before the side-face caption.
        create.rotateCameraY(50);
        create.idle(12);
        text(create, util, seeker, "Wrench the four side faces: Output / Input / Off. Input power on a side → halt navigation.", 100, PonderPalette.BLUE);
        setPowered(create, lever, true);
        create.effects().indicateRedstone(lever);
        create.idle(12);
        text(create, util, seeker, "Output sides can drive doors, signals, or an Auto Door Manager while en-route or at the platform.", 95, PonderPalette.WHITE);
        setPowered(create, lampF, false);
        setPowered(create, lampB, true);
        setPowered(create, lampSide, true);
        create.effects().indicateRedstone(lampB);
        create.idle(14);
        text(create, util, lampB, "While dwelling, both ends can pulse — useful for dual-side platform door banks.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: a full arrival cycle. The train slides in, the station is powered, the platform door
     * opens and closes through the PSD helpers, the station is unpowered, and the train leaves.
     * Train offsets: it starts 2.5 west with the 0.25 lift, +5.5 leaves it 3 east of where it was
     * built, and the final +2.5 ends it 5.5 east.
     */
    public static void trackSeekerArrival(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "track_seeker_arrival", "Arrival cycle with platform doors", 15);
        Direction doorFacing = Direction.SOUTH;
        BlockPos seeker = util.grid().at(3, 4, 3);
        BlockPos bogey = util.grid().at(3, 2, 4);
        BlockPos wheel = util.grid().at(4, 4, 4);
        BlockPos station = util.grid().at(10, 3, 5);
        BlockPos mgr = util.grid().at(11, 3, 5);
        BlockPos door = util.grid().at(10, 3, 6);
        Selection track = util.select().fromTo(util.grid().at(1, 1, 4), util.grid().at(13, 1, 4));
        // platform spans x 9 to 11, y 3 to 4, z 5 to 7 and holds the station, the manager and the
        // door master at (10, 3, 6). x 9 and x 11 both lie in the range, so the door's 2x2 fits
        // whichever side rightOf(SOUTH) gives.
        Selection platform = util.select().fromTo(util.grid().at(9, 3, 5), util.grid().at(11, 4, 7));
        Selection train = util.select().fromTo(util.grid().at(2, 2, 3), util.grid().at(4, 4, 5));
        Selection input = util.select().fromTo(util.grid().at(2, 4, 4), util.grid().at(3, 4, 4));
        Selection output = util.select().position(wheel);
        Selection kinetic = util.select().fromTo(util.grid().at(2, 4, 4), wheel);
        create.world().showSection(track, Direction.DOWN);
        create.world().showSection(platform, Direction.DOWN);
        create.idle(6);
        ElementLink<WorldSectionElement> car = create.world().showIndependentSection(train, Direction.DOWN);
        // Combines the rail lift with the 2.5-block start offset in one instant move, like
        // autoGearboxDriving.
        create.world().moveSection(car, new Vec3(-2.5, 0.25, 0), 0);
        create.idle(8);
        spinInputOnly(create, input, output, 16);
        text(create, util, seeker, "Train approaches along Create / SimuRail track toward a named station.", 80, PonderPalette.WHITE);
        spinThroughChain(create, kinetic, 30);
        create.effects().rotationSpeedIndicator(wheel);
        spinBogey(create, bogey, 4, 45);
        // The 45-tick slide is followed by only a 35-tick idle, so the train is still moving for
        // the first 10 ticks of the station redstone step.
        create.world().moveSection(car, new Vec3(5.5, 0, 0), 45);
        create.idle(35);
        // Affects the station's look only if its state carries one of setPowered's properties.
        setPowered(create, station, true);
        create.effects().indicateRedstone(station);
        create.idle(8);
        text(create, util, station, "Legal approach locks the station — it emits redstone for door managers and signals.", 90, PonderPalette.BLUE);
        create.effects().indicateRedstone(mgr);
        create.overlay().showOutline(PonderPalette.GREEN, "psd", psdBox(util, door, doorFacing), 70);
        // Takes 32 ticks; the caption after it keeps the door open another 100 ticks before
        // animatePsdClose.
        animatePsdOpen(create, door, doorFacing);
        text(create, util, door, "Station output → Auto Door Manager (beside the station) → the bound Platform Screen Door slides open.", 100, PonderPalette.WHITE);
        animatePsdClose(create, door, doorFacing);
        // Power is cleared only after the door has closed, reversing the order in which the cycle
        // started.
        setPowered(create, station, false);
        create.idle(12);
        text(create, util, seeker, "After dwell the seeker advances the schedule pointer and seeks the next stop name.", 90, PonderPalette.MEDIUM);
        create.world().moveSection(car, new Vec3(2.5, 0, 0), 30);
        create.idle(26);
        create.markAsFinished();
    }

    /**
     * Scene: selecting the manager and then two doors with the bind wand. It changes no block
     * state and shows only outlines, clicks and link lines, with each door outlined over its full
     * 2x2 through psdBox.
     */
    public static void autoDoorManagerBind(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "auto_door_manager_bind", "Bind Platform Screen Doors", 13);
        Direction facing = Direction.SOUTH;
        BlockPos mgr = util.grid().at(2, 1, 4);
        BlockPos d1 = util.grid().at(5, 1, 2);
        BlockPos d2 = util.grid().at(9, 1, 2);
        create.world().showSection(util.select().fromTo(util.grid().at(2, 1, 2), util.grid().at(10, 2, 4)), Direction.DOWN);
        create.idle(8);
        create.overlay().showControls(util.vector().topOf(mgr), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.DOOR_BIND_WAND.get()));
        text(create, util, mgr, "Door Bind Wand: right-click this manager first to select it.", 80, PonderPalette.WHITE);
        create.overlay().showOutline(PonderPalette.BLUE, "d1", psdBox(util, d1, facing), 60);
        create.overlay().showOutline(PonderPalette.BLUE, "d2", psdBox(util, d2, facing), 60);
        create.overlay().showControls(util.vector().blockSurface(d1, Direction.UP), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.DOOR_BIND_WAND.get()));
        text(create, util, d1, "Then right-click each Platform Screen Door master (lower-left). The full 2×2 is registered as one door.", 105, PonderPalette.BLUE);
        create.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(mgr), util.vector().centerOf(d1), 50);
        create.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(mgr), util.vector().centerOf(d2), 50);
        create.idle(10);
        text(create, util, mgr, "Sneak + use the wand in air to clear selection. Unbind individual doors from the GUI.", 85, PonderPalette.RED);
        text(create, util, d2, "Outline tip: always select all four cells of a PSD — only the master holds the animated block entity.", 95, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: one redstone input opening two doors together. It repeats the steps of animatePsdOpen
     * and animatePsdClose inline: both doors switch before one shared 32-tick wait and both snap
     * afterwards, so they move in step. Calling the helpers once per door would start the second
     * door 32 ticks late.
     */
    public static void autoDoorManagerPower(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "auto_door_manager_power", "Open all bound doors", 13);
        Direction facing = Direction.SOUTH;
        BlockPos mgr = util.grid().at(2, 1, 4);
        BlockPos lever = util.grid().at(2, 1, 3);
        BlockPos d1 = util.grid().at(5, 1, 2);
        BlockPos d2 = util.grid().at(9, 1, 2);
        create.world().showSection(util.select().fromTo(util.grid().at(2, 1, 2), util.grid().at(10, 2, 4)), Direction.DOWN);
        create.idle(8);
        text(create, util, mgr, "Any strong redstone into the manager opens every bound door together.", 85, PonderPalette.WHITE);
        // The door changes below are scripted explicitly; they are not left to the lever.
        setPowered(create, lever, true);
        create.effects().indicateRedstone(mgr);
        create.overlay().showOutline(PonderPalette.GREEN, "a", psdBox(util, d1, facing), 70);
        create.overlay().showOutline(PonderPalette.GREEN, "b", psdBox(util, d2, facing), 70);
        openPsd(create, d1, facing);
        openPsd(create, d2, facing);
        create.idle(32);
        // Snapped only after the shared wait, mirroring the last step of animatePsdOpen for each
        // door.
        create.world().modifyBlockEntity(d1, PlatformScreenDoorBlockEntity.class, PlatformScreenDoorBlockEntity::forceOpenVisual);
        create.world().modifyBlockEntity(d2, PlatformScreenDoorBlockEntity.class, PlatformScreenDoorBlockEntity::forceOpenVisual);
        text(create, util, d1, "Typical link: Metro Rail Station or Track Seeker output → manager → platform doors.", 95, PonderPalette.BLUE);
        text(create, util, d2, "Doors are 2×2 twin leaves; they slide smoothly while powered and close when power drops.", 90, PonderPalette.WHITE);
        // The lever goes off before the doors start closing, so the power drop leads the slide.
        setPowered(create, lever, false);
        closePsd(create, d1, facing);
        closePsd(create, d2, facing);
        create.idle(32);
        create.world().modifyBlockEntity(d1, PlatformScreenDoorBlockEntity.class, PlatformScreenDoorBlockEntity::forceCloseVisual);
        create.world().modifyBlockEntity(d2, PlatformScreenDoorBlockEntity.class, PlatformScreenDoorBlockEntity::forceCloseVisual);
        text(create, util, mgr, "One manager can drive a whole platform side — bind every master cell along the edge.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: the door alone, with an open and close cycle through the helpers. psdBox is both the
     * revealed section and the outline, so only the four door cells appear; plate 9 is enough
     * because the footprint sits near x 3, z 2.
     */
    public static void platformScreenDoor(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "platform_screen_door", "Twin-leaf PSD multiblock", 9);
        Direction facing = Direction.SOUTH;
        BlockPos door = util.grid().at(3, 1, 2);
        Selection all = psdBox(util, door, facing);
        create.world().showSection(all, Direction.DOWN);
        create.idle(8);
        create.overlay().showOutline(PonderPalette.GREEN, "all", all, 70);
        text(create, util, door, "Platform Screen Doors occupy two blocks wide and two tall — four cells, one animated master.", 95, PonderPalette.WHITE);
        create.overlay().showOutline(PonderPalette.BLUE, "master", util.select().position(door), 55);
        text(create, util, door, "Master = lower + LEFT. The other three cells are invisible placeholders — do not break only one corner.", 105, PonderPalette.BLUE);
        animatePsdOpen(create, door, facing);
        text(create, util, door, "They do little alone: bind them to an Auto Door Manager, then power the manager.", 90, PonderPalette.WHITE);
        animatePsdClose(create, door, facing);
        text(create, util, door, "Place along the platform edge aligned with car doors; outline tools should cover the full 2×2 footprint.", 100, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: the lever edge driving the door. The lever turns on before animatePsdOpen and off
     * before animatePsdClose, so the power changes lead each slide. The revealed range, x 3 to 8,
     * y 1 to 2, z 2 to 3, holds the door, the lever at (7, 1, 2) and the manager at (7, 1, 3).
     */
    public static void platformScreenDoorMotion(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "platform_screen_door_motion", "Slide open and close", 11);
        Direction facing = Direction.SOUTH;
        BlockPos door = util.grid().at(3, 1, 2);
        BlockPos mgr = util.grid().at(7, 1, 3);
        BlockPos lever = util.grid().at(7, 1, 2);
        create.world().showSection(util.select().fromTo(util.grid().at(3, 1, 2), util.grid().at(8, 2, 3)), Direction.DOWN);
        create.idle(8);
        text(create, util, door, "On redstone edge the manager calls setOpen — leaves slide ±0.8125 blocks over 28 ticks.", 95, PonderPalette.WHITE);
        setPowered(create, lever, true);
        create.effects().indicateRedstone(mgr);
        animatePsdOpen(create, door, facing);
        text(create, util, door, "OPEN=true on all four cells; only the master block entity plays the leaf animation.", 95, PonderPalette.BLUE);
        setPowered(create, lever, false);
        animatePsdClose(create, door, facing);
        text(create, util, door, "Power loss reverses the slide. Collision follows progress so passengers can walk through mid-open.", 95, PonderPalette.WHITE);
        create.markAsFinished();
    }

    /**
     * Scene: paid entry through a two-block turnstile with a signal lamp. Only three single blocks
     * are revealed, left, right and lamp. The gate helpers derive the right half from facing
     * NORTH, and it must land on the same (5, 1, 3) as the local right, or the outline and the
     * STATUS changes would cover different blocks. Opening and closing take 12 ticks each, with
     * the lamp lit in between.
     */
    public static void gateEntrance(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "gate_entrance", "Paid entry", 9);
        // Replaces the 0.88 scale set by begin with 1.05, so the three-block layout fills more of
        // the view.
        create.scaleSceneView(1.05F);
        Direction facing = Direction.NORTH;
        BlockPos left = util.grid().at(4, 1, 3);
        BlockPos right = util.grid().at(5, 1, 3);
        BlockPos lamp = util.grid().at(3, 1, 3);
        Selection gateBoth = util.select().fromTo(left, right);
        create.world().showSection(util.select().position(left), Direction.DOWN);
        create.world().showSection(util.select().position(right), Direction.DOWN);
        create.world().showSection(util.select().position(lamp), Direction.DOWN);
        create.idle(8);
        // An 18-degree turn about Y so both halves and the lamp read from a slight angle.
        create.rotateCameraY(18);
        create.overlay().showOutline(PonderPalette.GREEN, "g", gateBoth, 70);
        text(create, util, left, "Full entry turnstile is two blocks wide (LEFT master + RIGHT). Hold a registered Metro Card and right-click LEFT.", 100, PonderPalette.WHITE);
        create.overlay().showControls(util.vector().topOf(left), Pointing.DOWN, 55).rightClick()
                .withItem(new ItemStack(ModItems.METRO_CARD.get()));
        animateGateOpen(create, left, facing);
        create.effects().indicateSuccess(left);
        setPowered(create, lamp, true);
        create.effects().indicateRedstone(lamp);
        create.idle(16);
        text(create, util, lamp, "On success the LEFT side pulses redstone — wire counters, doors, or station entry logic.", 95, PonderPalette.BLUE);
        text(create, util, left, "Link gate lines in Cloud Station Tool so fare and transfers match your map.", 90, PonderPalette.WHITE);
        animateGateClose(create, left, facing);
        // The lamp goes off only after the gate has been shown closed.
        setPowered(create, lamp, false);
        create.idle(8);
        text(create, util, right, "Cabinets + closed flaps are on both halves. Opening animates the BER doors from the LEFT master.", 100, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: the exit swipe. Its layout, camera, gate timing and lamp pulse repeat gateEntrance
     * step for step, and only the id, title and captions differ, so the two scenes match only
     * while they are edited together.
     */
    public static void gateExit(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "gate_exit", "Fare exit", 9);
        create.scaleSceneView(1.05F);
        Direction facing = Direction.NORTH;
        BlockPos left = util.grid().at(4, 1, 3);
        BlockPos right = util.grid().at(5, 1, 3);
        BlockPos lamp = util.grid().at(3, 1, 3);
        Selection gateBoth = util.select().fromTo(left, right);
        create.world().showSection(util.select().position(left), Direction.DOWN);
        create.world().showSection(util.select().position(right), Direction.DOWN);
        create.world().showSection(util.select().position(lamp), Direction.DOWN);
        create.idle(8);
        create.rotateCameraY(18);
        create.overlay().showOutline(PonderPalette.GREEN, "g", gateBoth, 70);
        text(create, util, left, "Exit turnstile (full 2-wide): swipe the same Metro Card to close the trip and deduct cloud fare.", 95, PonderPalette.WHITE);
        create.overlay().showControls(util.vector().topOf(left), Pointing.DOWN, 55).rightClick()
                .withItem(new ItemStack(ModItems.METRO_CARD.get()));
        animateGateOpen(create, left, facing);
        create.effects().indicateSuccess(left);
        setPowered(create, lamp, true);
        create.effects().indicateRedstone(lamp);
        create.idle(16);
        text(create, util, left, "Requires a prior entry on a linked gate line. Transfer links can waive or adjust hops.", 95, PonderPalette.BLUE);
        text(create, util, left, "Pair entrance + exit banks in Cloud Station Tool; keep line names consistent with schedules.", 90, PonderPalette.WHITE);
        animateGateClose(create, left, facing);
        setPowered(create, lamp, false);
        create.idle(8);
        text(create, util, right, "Master is LEFT; RIGHT is the paired half. Breaking one half collapses the whole gate.", 95, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: a single recharge block on a 7 by 7 plate at (3, 1, 3), with a card click, a success
     * indicator and three captions; no block state changes.
     */
    public static void rechargeBlock(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "recharge_block", "Top up balance", 7);
        BlockPos p = util.grid().at(3, 1, 3);
        create.world().showSection(util.select().position(p), Direction.DOWN);
        create.idle(8);
        create.overlay().showControls(util.vector().topOf(p), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.METRO_CARD.get()));
        text(create, util, p, "Right-click with a registered Metro Card, then pick 10 / 20 / 50 / 100.", 90, PonderPalette.WHITE);
        create.effects().indicateSuccess(p);
        create.idle(10);
        text(create, util, p, "Each yuan costs one emerald from your inventory — charge 50, pay 50 emeralds.", 90, PonderPalette.BLUE);
        text(create, util, p, "Unregistered cards must visit the Register Terminal first. Empty hand or other items cannot open this machine.", 95, PonderPalette.WHITE);
        create.markAsFinished();
    }

    /**
     * Same one-block layout and click-then-success sequence as rechargeBlock, with the terminal's
     * captions.
     */
    public static void registerTerminal(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "register_terminal", "Issue identities", 7);
        BlockPos p = util.grid().at(3, 1, 3);
        create.world().showSection(util.select().position(p), Direction.DOWN);
        create.idle(8);
        create.overlay().showControls(util.vector().topOf(p), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.METRO_CARD.get()));
        text(create, util, p, "Place an unbound Metro Card, type passenger name + 8-digit account, confirm.", 90, PonderPalette.WHITE);
        create.effects().indicateSuccess(p);
        create.idle(10);
        text(create, util, p, "After registration the card works at recharge machines, entrance/exit gates, and admin tools.", 95, PonderPalette.BLUE);
        text(create, util, p, "Each account number is unique server-wide — duplicates are rejected at the terminal.", 85, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * One-block scene with captions only: no click, effect or state change.
     */
    public static void userManage(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "user_manage_tool", "Account desk", 7);
        BlockPos p = util.grid().at(3, 1, 3);
        create.world().showSection(util.select().position(p), Direction.DOWN);
        create.idle(8);
        text(create, util, p, "Search cloud accounts: disable cheating cards, wipe lost accounts, or read ride history.", 95, PonderPalette.WHITE);
        text(create, util, p, "Disabled cards fail at gates until re-enabled. History helps audit fare disputes.", 90, PonderPalette.BLUE);
        text(create, util, p, "Ops tip: after a wipe, passengers must re-register a new card at the Register Terminal.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * The reveal is the cuboid from tool to board, so it also shows whatever stands between them
     * at (4, 1, 3); the blue line joins the two ends.
     */
    public static void cloudStationLines(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "cloud_station_lines", "Gate lines and transfers", 9);
        BlockPos tool = util.grid().at(3, 1, 3);
        BlockPos board = util.grid().at(5, 1, 3);
        create.world().showSection(util.select().fromTo(tool, board), Direction.DOWN);
        create.idle(8);
        text(create, util, tool, "Edit gate-line station order — this is the fare graph passengers walk in the city.", 90, PonderPalette.WHITE);
        create.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(tool), util.vector().centerOf(board), 70);
        text(create, util, board, "Create transfer pairs between lines, and link a gate line to a rail schedule line name.", 95, PonderPalette.BLUE);
        text(create, util, tool, "Rail stations + schedules use the rail line name; gates use the gate line — keep the link in sync.", 95, PonderPalette.WHITE);
        text(create, util, tool, "Mismatch here is the #1 reason seekers find a stop but fare gates reject the trip.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Captions-only one-block scene with the same layout as userManage.
     */
    public static void cloudStationMaintenance(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "cloud_station_maintenance", "Purge and settings", 7);
        BlockPos p = util.grid().at(3, 1, 3);
        create.world().showSection(util.select().position(p), Direction.DOWN);
        create.idle(8);
        text(create, util, p, "Cloud settings: default fare, gate reset delay, and purge stale rail-station rows.", 90, PonderPalette.WHITE);
        text(create, util, p, "After mass rebuilds, purge broken rail entries so seekers never chase ghost stops.", 95, PonderPalette.RED);
        text(create, util, p, "Gate reset delay controls how long STATUS=1 holds before the turnstile closes again.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * The revealed strip, x 2 to 8 at z = 4 and y 1 to 2, holds the board at (2, 1, 4) and the
     * seeker at (5, 2, 4); the green line joins the two and appears while the caption about moving
     * the schedule into the seeker plays.
     */
    public static void scheduleBoardEdit(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "train_schedule_board_edit", "Compose a run", 11);
        BlockPos board = util.grid().at(2, 1, 4);
        BlockPos seeker = util.grid().at(5, 2, 4);
        create.world().showSection(util.select().fromTo(util.grid().at(2, 1, 4), util.grid().at(8, 2, 4)), Direction.DOWN);
        create.idle(8);
        text(create, util, board, "Right-click to edit: run name, rail line name, ordered stops with dwell seconds.", 90, PonderPalette.WHITE);
        create.overlay().showControls(util.vector().topOf(board), Pointing.DOWN, 50).rightClick()
                .withItem(new ItemStack(ModItems.TRAIN_SCHEDULE.get()));
        create.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(board), util.vector().centerOf(seeker), 70);
        text(create, util, seeker, "Export / take a Train Schedule item and drop it into a Track Seeker inventory slot.", 95, PonderPalette.BLUE);
        text(create, util, board, "Stop names must match Metro Rail Station names on that line (forward/reverse platforms OK).", 95, PonderPalette.WHITE);
        text(create, util, board, "Line name on the schedule must match the rail line used when naming those stations.", 90, PonderPalette.MEDIUM);
        create.markAsFinished();
    }

    /**
     * Scene: a train visiting two stations and wrapping back. Track, board and the two station
     * blocks are static sections, and the train is one independent section. Moves along X are +3
     * to the first station, +4 to the second, then -7, so the train ends where it started after
     * the lift (3 + 4 - 7 = 0). Each move outlasts its idle (30 vs 24, 35 vs 28, 40 vs 32), so
     * each success indicator appears a few ticks before the train stops.
     */
    public static void scheduleBoardLoop(SceneBuilder scene, SceneBuildingUtil util) {
        CreateSceneBuilder create = begin(scene, util, "train_schedule_board_loop", "Looping service", 15);
        BlockPos board = util.grid().at(1, 3, 2);
        BlockPos seeker = util.grid().at(3, 4, 3);
        BlockPos stA = util.grid().at(6, 3, 5);
        BlockPos stB = util.grid().at(11, 3, 5);
        BlockPos coupler = util.grid().at(4, 3, 5);
        BlockPos gangway = util.grid().at(4, 3, 3);
        Selection track = util.select().fromTo(util.grid().at(1, 1, 4), util.grid().at(13, 1, 4));
        Selection train = util.select().fromTo(util.grid().at(2, 2, 3), util.grid().at(4, 4, 5));
        create.world().showSection(track, Direction.DOWN);
        create.world().showSection(util.select().position(board), Direction.DOWN);
        create.world().showSection(util.select().position(stA), Direction.DOWN);
        create.world().showSection(util.select().position(stB), Direction.DOWN);
        create.idle(6);
        ElementLink<WorldSectionElement> car = create.world().showIndependentSection(train, Direction.DOWN);
        // The same instant 0.25 lift that liftOnRails applies, passed directly.
        create.world().moveSection(car, BOGEY_RAIL_LIFT, 0);
        create.idle(8);
        // The coupler at (4, 3, 5) and the gangway at (4, 3, 3) lie inside the train selection, so
        // they ride with it and stay switched on for the whole run.
        setPowered(create, coupler, true);
        setPowered(create, gangway, true);
        create.idle(8);
        text(create, util, board, "After dwell at a stop, the seeker advances the schedule pointer and seeks the next name.", 95, PonderPalette.WHITE);
        create.world().moveSection(car, new Vec3(3, 0, 0), 30);
        create.idle(24);
        create.effects().indicateSuccess(stA);
        showStationTrackPreview(create, util, util.grid().at(6, 1, 4), stA);
        create.idle(8);
        create.world().moveSection(car, new Vec3(4, 0, 0), 35);
        create.idle(28);
        create.effects().indicateSuccess(stB);
        showStationTrackPreview(create, util, util.grid().at(11, 1, 4), stB);
        create.idle(8);
        text(create, util, seeker, "At the last stop it can wrap to the first — build out-and-back or circular services.", 95, PonderPalette.BLUE);
        // The 7-block return over 40 ticks brings the train back past both stations to its lifted
        // starting spot.
        create.world().moveSection(car, new Vec3(-7, 0, 0), 40);
        create.idle(32);
        text(create, util, board, "Dwell seconds on each stop control how long doors / station redstone stay active before departure.", 95, PonderPalette.MEDIUM);
        create.markAsFinished();
    }
}
