/*
 * Places a 2×2 sliding glass door as four block states that share FACING and OPEN, with HALF and
 * PART giving each cell's place relative to the lower-left master. Placement checks that all four
 * cells are free and inside the world border, then setPlacedBy fills in the other three on the
 * server. masterPos maps any cell back to the master, which setOpen, updateShape and the collision
 * shape all rely on. setOpen writes OPEN to the four cells and hands the target to the master's
 * block entity, whose open progress drives the sliding collision box.
 */
package com.example.examplemod.block;

import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.block.entity.PlatformScreenDoorBlockEntity;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A 2×2 platform screen door placed as one. The lower-left cell is the master that holds the
 * animated block entity; the other three cells are placeholders. OPEN is set on all four cells.
 */
public class PlatformScreenDoorBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() hands it back.
     */
    public static final MapCodec<PlatformScreenDoorBlock> CODEC = simpleCodec(PlatformScreenDoorBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * LEFT marks the master's column and RIGHT the column one step toward rightOf(FACING); HALF
     * picks the row.
     */
    public static final EnumProperty<GatePart> PART = EnumProperty.create("part", GatePart.class);

    public PlatformScreenDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is the closed master cell, and getStateForPlacement changes only FACING, so
        // the placed block is always the master and the other cells are derived from it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(HALF, DoubleBlockHalf.LOWER).setValue(PART, GatePart.LEFT));
    }

    /**
     * noOcclusion keeps the glass panels from hiding the faces of neighbouring blocks.
     */
    public static BlockBehaviour.Properties defaultProperties() {
        return BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().sound(SoundType.GLASS);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /** The right-hand side of a door facing this way, as seen by the player who placed it. */
    public static Direction rightOf(Direction facing) {
        // Example: a player looking north places a door facing south, and
        // getCounterClockWise(SOUTH) is EAST, which is that player's right.
        return facing.getCounterClockWise();
    }

    public static boolean isMaster(BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && state.getValue(PART) == GatePart.LEFT;
    }

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Example: the upper RIGHT cell of a south-facing door at (5,65,0) steps down to (5,64,0),
        // then one step west (the opposite of rightOf(SOUTH)) to the master at (4,64,0).
        BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        return state.getValue(PART) == GatePart.RIGHT ? lower.relative(rightOf(state.getValue(FACING)).getOpposite()) : lower;
    }

    /** The four cells: master, its right neighbour, and the two above them. */
    private static List<BlockPos> cells(BlockPos master, Direction facing) {
        // The order is master, right, upper master, upper right, matching the cells setPlacedBy
        // writes.
        BlockPos right = master.relative(rightOf(facing));
        return List.of(master, right, master.above(), right.above());
    }

    /** Sets OPEN on the four cells of the door whose master is at {@code master} and drives its animation. */
    public static void setOpen(Level level, BlockPos master, boolean open) {
        BlockState state = level.getBlockState(master);
        // A position that no longer holds a door master, such as a stale binding after the door
        // was broken, is ignored.
        if (!(state.getBlock() instanceof PlatformScreenDoorBlock) || !isMaster(state)) {
            return;
        }
        for (BlockPos p : cells(master, state.getValue(FACING))) {
            BlockState s = level.getBlockState(p);
            // Cells that are no longer part of a door are skipped, and so are cells already at the
            // target, so repeated calls send no extra block updates.
            if (s.getBlock() instanceof PlatformScreenDoorBlock && s.getValue(OPEN) != open) {
                level.setBlock(p, s.setValue(OPEN, open), Block.UPDATE_ALL);
            }
        }
        // OPEN only records the target; the block entity moves the leaves toward it over time, and
        // collision follows that progress.
        if (level.getBlockEntity(master) instanceof PlatformScreenDoorBlockEntity door) {
            door.setDesiredOpen(open);
        }
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The door faces the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        Level level = context.getLevel();
        // The clicked position becomes the master; one blocked cell or one cell past the world
        // border returns null and cancels the placement.
        for (BlockPos p : cells(context.getClickedPos(), facing)) {
            if (!level.getBlockState(p).canBeReplaced(context) || !level.getWorldBorder().isWithinBounds(p)) {
                return null;
            }
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The three extra cells are written on the server only and reach clients through the block
        // updates.
        if (level.isClientSide) {
            return;
        }
        // Each extra cell is copied from the master state, so FACING and OPEN match across all
        // four.
        BlockPos right = pos.relative(rightOf(state.getValue(FACING)));
        level.setBlock(right, state.setValue(PART, GatePart.RIGHT), Block.UPDATE_ALL);
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        level.setBlock(right.above(), state.setValue(HALF, DoubleBlockHalf.UPPER).setValue(PART, GatePart.RIGHT),
                Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A cell whose partner in the 2×2 is gone becomes air, so breaking one cell removes all four.
        BlockPos master = masterPos(pos, state);
        // A neighbour inside this door's 2×2 that isn't a same-facing door cell resolving to the
        // same master turns this cell into air. Breaking one cell removes its adjacent partners,
        // and their updates then clear the diagonal cell.
        if (cells(master, state.getValue(FACING)).contains(neighborPos)
                && !(neighborState.is(this) && neighborState.getValue(FACING) == state.getValue(FACING)
                && masterPos(neighborPos, neighborState).equals(master))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Only the master drops anything, so breaking the whole door yields one item's worth of
        // loot.
        return isMaster(state) ? super.getDrops(state, params) : List.of();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The other three cells draw nothing themselves.
        return isMaster(state) ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline always uses progress 0, so it shows the closed panel whatever the door's
        // state.
        return leaf(state, 0F);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Progress comes from the master's block entity; without one it falls back to OPEN as
        // fully open (1) or fully closed (0).
        float progress = level.getBlockEntity(masterPos(pos, state)) instanceof PlatformScreenDoorBlockEntity door
                ? door.getOpenProgress() : (state.getValue(OPEN) ? 1F : 0F);
        return leaf(state, progress);
    }

    /** The leaf in this cell: a 2-px panel that slides 13 px away from the middle seam as the door opens. */
    private static VoxelShape leaf(BlockState state, float progress) {
        Direction right = rightOf(state.getValue(FACING));
        Direction seam = state.getValue(PART) == GatePart.LEFT ? right : right.getOpposite();
        // w is the panel's length along the seam axis: 16 px at progress 0, 9.5 at 0.5, and 16 ×
        // 0.1875 = 3 at 1.
        double w = 16.0 * (1.0 - 0.8125 * progress);
        // The panel stays pinned to the side away from the seam. With the seam on the positive
        // side it spans 0..w, otherwise 16−w..16.
        double lo = seam.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.0 : 16.0 - w;
        // A seam along X gives a panel running along X that is 2 px thick in Z (7..9); otherwise
        // the axes swap.
        return seam.getAxis() == Direction.Axis.X
                ? Block.box(lo, 0, 7, lo + w, 16, 9)
                : Block.box(7, 0, lo, 9, 16, lo + w);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered, or setting them in the default state would fail.
        builder.add(FACING, OPEN, HALF, PART);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master gets a block entity.
        return isMaster(state) ? new PlatformScreenDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper yields a ticker only for the registered door entity type, and client
        // and server each get their own tick method.
        return createTickerHelper(type, ModBlockEntities.PLATFORM_SCREEN_DOOR.get(),
                level.isClientSide ? PlatformScreenDoorBlockEntity::clientTick : PlatformScreenDoorBlockEntity::serverTick);
    }
}
