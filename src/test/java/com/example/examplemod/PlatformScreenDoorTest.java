/*
 * Tests platform screen doors with an auto door manager and the bind wand. JUnit builds a new
 * instance per test, so the field initialisers give each test its own host, a manager at (0, 0, 4)
 * with a lever spot west of it, and doors placed at x 2, 5 and 8. A door covers its placed cell,
 * the cell west of it and the two above, and motion is read from open progress, the OPEN state and
 * collision width.
 */
package com.example.examplemod;

import static com.example.examplemod.CloudTestSupport.place;
import static com.example.examplemod.CloudTestSupport.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.PlatformScreenDoorBlock;
import com.example.examplemod.block.entity.PlatformScreenDoorBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;
import standin.Host;

class PlatformScreenDoorTest {
    private final Host host = Host.start(Metrocard.class);
    private final ServerPlayer p = host.player("steve");
    /**
     * Initialisers run in textual order, so host and p exist before place and door use them.
     */
    private final BlockPos manager = place(host, p, ModBlocks.AUTO_DOOR_MANAGER.get(), new BlockPos(0, 0, 4));
    private final BlockPos lever = manager.west();
    private final BlockPos d1 = door(2);
    private final BlockPos d2 = door(5);
    private final BlockPos loose = door(8);

    private BlockPos door(int x) {
        return place(host, p, ModBlocks.PLATFORM_SCREEN_DOOR.get(), new BlockPos(x, 0, 0));
    }

    private void click(ItemStack hand, BlockPos pos) {
        p.setItemInHand(InteractionHand.MAIN_HAND, hand);
        host.use(p, pos, Direction.UP);
    }

    private void pullLever() {
        click(ItemStack.EMPTY, lever);
    }

    private float progress(BlockPos master) {
        return ((PlatformScreenDoorBlockEntity) host.level().getBlockEntity(master)).getOpenProgress();
    }

    private boolean open(BlockPos cell) {
        return host.level().getBlockState(cell).getValue(PlatformScreenDoorBlock.OPEN);
    }

    /** Width of a cell's collision leaf across the doorway (the door faces north, so along x). */
    private double leaf(BlockPos cell) {
        // A closed cell's leaf spans the full 1.0 along x and an open one 0.1875, as the first
        // test checks.
        VoxelShape shape = host.level().getBlockState(cell).getCollisionShape(host.level(), cell);
        return shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X);
    }

    private void bindBoth() {
        ItemStack wand = new ItemStack(ModItems.DOOR_BIND_WAND.get());
        // The manager click selects it; each later door click binds that door to it.
        click(wand, manager);
        click(wand, d1);
        click(wand, d2.above().west()); // any cell binds its master
        // The message reports the master's coordinates, d2, even though a different cell was
        // clicked.
        assertEquals(t("message.metrocard.door_wand.bound", d2.getX(), d2.getY(), d2.getZ()), host.actionBar(p));
    }

    @Test
    void boundDoorsSlideOpenWithPowerAndCloseWithoutIt() {
        host.level().setBlock(lever, Blocks.LEVER.defaultBlockState(), 3);
        bindBoth();
        assertEquals(1.0, leaf(d1.above()), 1e-6);
        // With power the doors take 28 or 29 ticks to open: below 1 after 27 ticks, exactly 1
        // after 29.
        pullLever();
        host.tick(27);
        assertTrue(progress(d1) > 0.9F && progress(d1) < 1F);
        host.tick(2);
        assertEquals(1F, progress(d1));
        assertEquals(1F, progress(d2));
        assertTrue(open(d1) && open(d1.above()) && open(d2.west()) && open(d2.west().above()));
        assertEquals(0.1875, leaf(d1.above()), 1e-6);
        // The door at x 8 was never bound, so the lever leaves it shut.
        assertEquals(0F, progress(loose));
        assertTrue(!open(loose));
        pullLever();
        // Removing power brings them fully back to 0 within 29 ticks.
        host.tick(29);
        assertEquals(0F, progress(d1));
        assertTrue(!open(d2.west().above()));
    }

    @Test
    void doorsFollowAManagerPlacedByPowerUntilItIsBroken() {
        // The redstone block sits next to (0, 0, 10), so the second manager is powered before any
        // door is bound to it.
        host.level().setBlock(new BlockPos(0, 0, 9), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        BlockPos powered = place(host, p, ModBlocks.AUTO_DOOR_MANAGER.get(), new BlockPos(0, 0, 10));
        ItemStack wand = new ItemStack(ModItems.DOOR_BIND_WAND.get());
        click(wand, powered);
        click(wand, d1);
        host.tick(30);
        assertEquals(1F, progress(d1));
        // With the manager broken, d1 closes within 30 ticks.
        host.breakBlock(p, powered);
        host.tick(30);
        assertEquals(0F, progress(d1));
    }

    @Test
    void unbindingInTheScreenLeavesTheDoorShut() {
        host.level().setBlock(lever, Blocks.LEVER.defaultBlockState(), 3);
        bindBoth();
        click(ItemStack.EMPTY, manager);
        // The unbind button's label carries d1's coordinates, so d1 alone is unbound and d2 still
        // opens with the lever.
        host.clickButton(p, t("gui.metrocard.auto_door_manager.unbind", d1.getX(), d1.getY(), d1.getZ()));
        host.key(p, 256);
        pullLever();
        host.tick(30);
        assertEquals(0F, progress(d1));
        assertEquals(1F, progress(d2));
    }

    @Test
    void aDoorClickedWithoutASelectedManagerBindsNothing() {
        ItemStack wand = new ItemStack(ModItems.DOOR_BIND_WAND.get());
        click(wand, d1);
        assertEquals(t("message.metrocard.door_wand.no_manager"), host.actionBar(p));
        click(wand, manager);
        // Using the wand in the air while sneaking clears the selected manager, so the next door
        // click finds none.
        p.setShiftKeyDown(true);
        host.useItem(p);
        p.setShiftKeyDown(false);
        click(wand, d1);
        assertEquals(t("message.metrocard.door_wand.no_manager"), host.actionBar(p));
        // Powering the manager directly still opens nothing, so d1 stayed unbound.
        host.level().setBlock(lever, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(30);
        assertEquals(0F, progress(d1));
    }

    @Test
    void breakingOneCellRemovesTheWholeDoorAndGivesOneDoor() {
        // Breaking the top cell removes all four cells of door d1.
        host.breakBlock(p, d1.above());
        for (BlockPos cell : new BlockPos[] {d1, d1.west(), d1.above(), d1.west().above()}) {
            assertTrue(host.level().getBlockState(cell).isAir(), cell.toString());
        }
        host.breakBlock(p, d2);
        // Two broken doors give exactly two door items, none for the extra cells.
        assertEquals(List.of(ModBlocks.PLATFORM_SCREEN_DOOR_ITEM.get(), ModBlocks.PLATFORM_SCREEN_DOOR_ITEM.get()),
                host.level().drops.stream().map(ItemStack::getItem).toList());
    }
}
