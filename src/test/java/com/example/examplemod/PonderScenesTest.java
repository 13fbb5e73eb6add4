/*
 * Checks the Ponder scenes registered when the mod starts with "create": each scene plays in the
 * level at its own origin, with any doors or gate it expects placed beforehand, and must finish
 * with those doors shut and the gate's right half at STATUS 0.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.block.TurnstileBlock;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;
import standin.Host;

class PonderScenesTest {
    private final Host host = Host.start(Metrocard.class, "create");
    private final ServerPlayer p = host.player("steve");

    @Test
    void withoutCreateNoSceneIsRegistered() {
        // A second start without "create" must leave the Ponder index with no components.
        Host.start(Metrocard.class);
        assertTrue(PonderIndex.components().isEmpty());
    }

    /** Places a block from its item, the player looking along yRot (0 south, 180 north). */
    private void put(ItemLike block, BlockPos pos, float yRot) {
        p.setYRot(yRot);
        host.place(p, new ItemStack(block), pos, Direction.UP);
    }

    @Test
    void everySceneRegisteredWithCreatePlaysToItsEndOnTheModsBlocks() {
        Set<String> played = new TreeSet<>();
        int x = 0;
        for (ResourceLocation component : PonderIndex.components()) {
            for (PonderScene scene : PonderIndex.scenesFor(component)) {
                // x grows by 32 before use, so the first origin is (32, 10, 0) and each next one
                // is 32 further along x.
                BlockPos o = new BlockPos(x += 32, 10, 0);
                // Scenes that move doors get them placed in advance at fixed offsets from the
                // origin; other scenes get none.
                List<BlockPos> doors = switch (scene.getId().getPath()) {
                    case "platform_screen_door", "platform_screen_door_motion" -> List.of(o.offset(3, 1, 2));
                    case "auto_door_manager_power" -> List.of(o.offset(5, 1, 2), o.offset(9, 1, 2));
                    case "track_seeker_arrival" -> List.of(o.offset(10, 3, 6));
                    default -> List.of();
                };
                // yRot 180 has the player facing north while each door is placed.
                doors.forEach(d -> put(ModBlocks.PLATFORM_SCREEN_DOOR.get(), d, 180));
                BlockPos gate = o.offset(4, 1, 3);
                if (scene.getId().getPath().startsWith("gate_")) {
                    // gate_entrance gets an entrance gate and any other gate_ scene an exit gate,
                    // at the origin plus (4, 1, 3), facing south.
                    put(scene.getId().getPath().equals("gate_entrance") ? ModBlocks.GATE_ENTRANCE.get() : ModBlocks.GATE_EXIT.get(), gate, 0);
                }
                scene.applyTo(host.level(), o);
                assertTrue(scene.isFinished(), scene.getId().toString());
                for (BlockPos d : doors) {
                    // The door's upper cell east of its placed position must end closed.
                    assertFalse(host.level().getBlockState(d.east().above()).getValue(PlatformScreenDoorBlock.OPEN));
                }
                if (scene.getId().getPath().startsWith("gate_")) {
                    assertEquals(0, host.level().getBlockState(gate.east()).getValue(TurnstileBlock.STATUS));
                }
                played.add(scene.getId().getPath());
            }
        }
        // Paths go into a TreeSet, so the 18 counts distinct scene paths across all components.
        assertEquals(18, played.size());
    }
}
