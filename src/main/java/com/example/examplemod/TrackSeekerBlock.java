/*
 * Hosts a TrackSeekerBlockEntity that the server ticks. It holds the inserted schedule, each side
 * face's mode and the powering state. Use is routed by the held item: a schedule swaps into the
 * block entity, a wrench on a side face cycles that face's mode, and the automation connector
 * skips the menu. Other items and an empty hand open the menu. getSignal reads the same block
 * entity to give 15 or 0 per face, and onRemove drops the stored schedule when the block is
 * broken. FACING maps absolute faces to seeker sides.
 */
package com.example.examplemod;

import com.example.examplemod.block.FaceIoMode;
import com.example.examplemod.block.ModEntityBlock;
import com.example.examplemod.block.SeekerSide;
import com.example.examplemod.block.entity.TrackSeekerBlockEntity;
import com.example.examplemod.menu.TrackSeekerMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Rides on a train and seeks the next stop of its schedule along the track below. Its front faces the
 * train's forward direction. Use with a Train Schedule inserts it; a wrench on a side face cycles
 * that face; otherwise use opens its screen.
 */
public class TrackSeekerBlock extends ModEntityBlock {
    public static final MapCodec<TrackSeekerBlock> CODEC = simpleCodec(TrackSeekerBlock::new);
    /**
     * SeekerSide.fromAbsolute turns an absolute face into a side relative to this front. Changing
     * FACING changes which world face each side lands on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public TrackSeekerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public static BlockBehaviour.Properties defaultProperties() {
        // noOcclusion stops the block from hiding the faces of neighbouring blocks.
        return BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike ModFacingBlock, the front takes the placer's look direction itself, not its
        // opposite. A player looking the way the train travels sets the front forward.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrackSeekerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, createTickerHelper attaches serverTick only to
        // the TRACK_SEEKER block entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.TRACK_SEEKER.get(), TrackSeekerBlockEntity::serverTick);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always true, so neighbours query getSignal. Whether power is given is decided per face
        // there.
        return true;
    }

    /**
     * An OUTPUT face gives power on arrival (isPoweringToward), and while travelling when it is the
     * front or back face pointing toward the next stop.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof TrackSeekerBlockEntity seeker)) {
            return 0;
        }
        // The opposite of direction is taken as this block's own face toward the asking neighbour.
        // That face is compared with the toward face and mapped to a side.
        Direction face = direction.getOpposite();
        SeekerSide side = SeekerSide.fromAbsolute(state.getValue(FACING), face);
        // Travel output needs all four conditions: the seeker is powering, this face is the one
        // toward the next stop, the face maps to a side, and that side is set to OUTPUT. A null
        // side from fromAbsolute never gives travel output.
        boolean toward = seeker.isPowering() && face == seeker.getTowardFace()
                && side != null && seeker.getFaceMode(side) == FaceIoMode.OUTPUT;
        // Either condition gives full strength 15. There is no level between 0 and 15.
        return toward || seeker.isPoweringToward(face) ? 15 : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Without the expected block entity, every item falls through to default handling.
        if (!(level.getBlockEntity(pos) instanceof TrackSeekerBlockEntity seeker)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.getItem() instanceof TrainScheduleItem) {
            // The swap happens only on the server. The client just reports success.
            if (!level.isClientSide) {
                // A schedule already inside goes back to the player.
                ItemStack old = seeker.getScheduleStack();
                seeker.setScheduleStack(stack);
                // Exactly one schedule leaves the hand, even if the held stack holds more.
                stack.shrink(1);
                // If the inventory has no room for the old schedule, it is dropped at the player
                // instead of being lost.
                if (!old.isEmpty() && !player.addItem(old)) {
                    player.drop(old, false);
                }
                player.displayClientMessage(Component.translatable("message.metrocard.track_seeker.schedule_inserted",
                        seeker.getSchedule().lineName(), seeker.getSchedule().nextDestinationName()), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // The side comes from the clicked face. When fromAbsolute gives null, the wrench branch is
        // skipped and the click falls through like any other item.
        SeekerSide side = SeekerSide.fromAbsolute(state.getValue(FACING), hitResult.getDirection());
        if (ModWrench.isWrench(stack) && side != null) {
            if (!level.isClientSide) {
                // Each wrench click advances the mode once, and the message reports the mode after
                // the change.
                seeker.cycleFaceMode(side);
                player.displayClientMessage(Component.translatable("message.metrocard.track_seeker.face",
                        Component.translatable("gui.metrocard.track_seeker.side." + side.getSerializedName()),
                        Component.translatable("gui.metrocard.track_seeker.mode." + seeker.getFaceMode(side).getSerializedName())), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // The Automation Connector selects this seeker through its own useOn, so the menu must not open.
        if (stack.getItem() instanceof AutomationConnectorItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Passing on lets useWithoutItem run, which opens the seeker menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The menu opens only on the server, and only when the block entity is present.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof TrackSeekerBlockEntity seeker) {
            TrackSeekerMenu.open(serverPlayer, seeker);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Breaking the seeker drops the schedule inside it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block check skips the drop when the block is only changing state, such as FACING,
        // and is still this block. Only a real replacement drops the schedule.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TrackSeekerBlockEntity seeker
                && !seeker.getScheduleStack().isEmpty()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), seeker.getScheduleStack());
        }
        // super runs after the drop so that the block entity can still be read above. In
        // BaseEntityBlock it is super that removes the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
