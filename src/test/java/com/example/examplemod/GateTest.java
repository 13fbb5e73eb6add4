/*
 * Drives the turnstile gates as a player would: each test starts a host, places and names gates
 * with the shared helpers, then swipes tickets, breaks halves or reopens the name screen. Results
 * are read from block states, the turnstile block entity, redstone signals beside the gate, the
 * action bar and the cloud data's line groups, and timing is counted in ticks against the cloud's
 * gate reset delay.
 */
package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.cloud;
import static com.example.examplemod.CloudTestSupport.gate;
import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.swipe;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.GatePart;
import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.block.TurnstileBlock;
import com.example.examplemod.block.entity.AutoDoorManagerBlockEntity;
import com.example.examplemod.block.entity.TurnstileBlockEntity;
import com.example.examplemod.cloud.LineStationEntry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class GateTest {
    private Host host;
    private ServerPlayer p;
    private ServerLevel level;

    /**
     * Runs before every test, so each one builds its gates on a host, player and level obtained
     * afresh.
     */
    @BeforeEach
    void start() {
        host = Host.start(Metrocard.class);
        p = host.player("Ann");
        level = host.level();
    }

    /**
     * Flattens the stations of every line group named line, in group order, into their names; no
     * matching group gives an empty list.
     */
    private List<String> stations(String line) {
        return cloud(host).getLineGroups().stream().filter(g -> g.lineName().equals(line))
                .flatMap(g -> g.stations().stream()).map(LineStationEntry::name).toList();
    }

    /**
     * getValue throws if the block at pos has no STATUS property, so pos must hold a gate half.
     */
    private int status(BlockPos pos) {
        return level.getBlockState(pos).getValue(TurnstileBlock.STATUS);
    }

    @Test
    void namedGateOpensPowersItsLeftSideAndClosesAfterTheResetDelay() {
        BlockPos left = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        assertEquals(GatePart.RIGHT, level.getBlockState(left.east()).getValue(TurnstileBlock.PART));
        assertEquals(List.of("A"), stations("1"));
        // A door manager beside the LEFT half only sees power through its neighbour update.
        BlockPos door = place(host, p, ModBlocks.PLATFORM_SCREEN_DOOR.get(), new BlockPos(-6, 0, 4));
        // The manager sits at x -1, west of the left half, and is bound to the door at (-6, 0, 4)
        // directly through its block entity.
        BlockPos manager = place(host, p, ModBlocks.AUTO_DOOR_MANAGER.get(), left.west());
        ((AutoDoorManagerBlockEntity) level.getBlockEntity(manager)).bindDoor(door);

        assertEquals(t("message.metrocard.gate.entrance_ok", "A"),
                swipe(host, p, left, SingleLineTicketItem.create("1", "A", "1", "B", 2)));
        assertEquals(15, level.getBestNeighborSignal(manager));
        assertTrue(level.getBlockState(door).getValue(PlatformScreenDoorBlock.OPEN));
        // One tick short of the reset delay the gate is still fully open and the right half still
        // shows STATUS 1.
        host.tick(cloud(host).getGateResetDelayTicks() - 1);
        assertEquals(1f, ((TurnstileBlockEntity) level.getBlockEntity(left)).getOpenProgress());
        assertEquals(1, status(left.east()));

        // The final tick of the delay cuts the signal, shuts the bound door and returns the right
        // half to STATUS 0.
        host.tick(1);
        assertEquals(0, level.getBestNeighborSignal(manager));
        assertFalse(level.getBlockState(door).getValue(PlatformScreenDoorBlock.OPEN));
        assertEquals(0, status(left.east()));
        host.tick(20);
        assertEquals(TurnstileBlockEntity.Phase.IDLE, ((TurnstileBlockEntity) level.getBlockEntity(left)).getPhase());
    }

    @Test
    void refusedSwipeShowsItsErrorAndLeavesTheGateShut() {
        BlockPos unnamed = gate(host, p, ModBlocks.GATE_EXIT.get(), 6, "", "1", "");
        assertEquals(t("message.metrocard.station_name.empty"), host.actionBar(p));
        assertEquals(t("message.metrocard.gate.error.unregistered_station"),
                swipe(host, p, unnamed, SingleLineTicketItem.create("1", "A", "1", "B", 2)));
        BlockPos left = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        // The ticket's station arguments are swapped from the one accepted in the first test,
        // which gives ticket_wrong_entry.
        assertEquals(t("message.metrocard.gate.error.ticket_wrong_entry"),
                swipe(host, p, left, SingleLineTicketItem.create("1", "B", "1", "A", 2)));
        // A refusal sets STATUS 2 on the left half without opening it or powering its west
        // neighbour, and the full reset delay returns it to 0.
        assertEquals(2, status(left));
        assertEquals(0, level.getBestNeighborSignal(left.west()));
        assertEquals(0f, ((TurnstileBlockEntity) level.getBlockEntity(left)).getOpenProgress());
        host.tick(cloud(host).getGateResetDelayTicks());
        assertEquals(0, status(left));
    }

    @Test
    void breakingEitherHalfRemovesBothGivesOneGateAndUnregistersTheStation() {
        BlockPos a = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        BlockPos b = gate(host, p, ModBlocks.GATE_EXIT.get(), 3, "B", "1", "");
        host.breakBlock(p, a.east());
        assertTrue(level.getBlockState(a).isAir());
        assertTrue(level.getBlockState(a.east()).isAir());
        assertEquals(List.of("B"), stations("1"));
        host.breakBlock(p, b);
        assertTrue(level.getBlockState(b.east()).isAir());
        // Drops pile up over the whole test, so exactly one item per gate, in break order, means
        // the second half of each gate dropped nothing.
        assertEquals(List.of(ModBlocks.GATE_ENTRANCE_ITEM.get(), ModBlocks.GATE_EXIT_ITEM.get()),
                level.drops.stream().map(ItemStack::getItem).toList());
    }

    @Test
    void renamingAGateMovesItToTheNewStation() {
        BlockPos pos = gate(host, p, ModBlocks.GATE_ENTRANCE.get(), 0, "A", "1", "");
        // Reopens the name screen of the registered gate; the key press and the typed Z must leave
        // the saved name as Z.
        host.use(p, pos, Direction.UP);
        host.key(p, 259);
        host.type(p, "Z");
        host.clickButton(p, t("gui.metrocard.station_name.save"));
        assertEquals("Z", ((TurnstileBlockEntity) level.getBlockEntity(pos)).getStationName());
        assertEquals(List.of("Z"), stations("1"));
    }
}
