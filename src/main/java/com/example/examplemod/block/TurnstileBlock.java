/*
 * Behaviour shared by entrance and exit turnstiles that occupy two cells: a LEFT half, which holds
 * the block entity and logic, and a RIGHT half placed beside it. Placement, breaking and neighbour
 * updates keep the pair matched, and the right half mirrors the left half's STATUS. Using a metro
 * card or single-line ticket on either half sends the swipe to MetroCloudData through the left
 * half's block entity. Success starts the opening animation and sets STATUS 1; failure sets STATUS
 * 2, which a scheduled tick later clears to 0. Outline and collision shapes follow the block
 * entity's open progress, and while the passage is open the left half gives redstone power to one
 * side.
 */
package com.example.examplemod.block;

import com.example.examplemod.MetroCardItem;
import com.example.examplemod.Metrocard;
import com.example.examplemod.ModBlockEntities;
import com.example.examplemod.SingleLineTicketItem;
import com.example.examplemod.block.entity.TurnstileBlockEntity;
import com.example.examplemod.cloud.MetroCloudData;
import com.example.examplemod.compat.DriveByWireCompat;
import com.example.examplemod.menu.CloudStationMenu;
import com.example.examplemod.network.payload.SyncLineGroupsPayload;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public abstract class TurnstileBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * 1 after a successful swipe, 2 after a rejected one, and 0 when idle or closed again.
     */
    public static final IntegerProperty STATUS = IntegerProperty.create("status", 0, 2);
    public static final EnumProperty<GatePart> PART = EnumProperty.create("part", GatePart.class);

    protected TurnstileBlock(BlockBehaviour.Properties properties) {
        // The gate never counts as a redstone conductor, whatever the subclass's properties say.
        super(properties.isRedstoneConductor((state, level, pos) -> false));
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STATUS, 0)
                .setValue(PART, GatePart.LEFT));
    }

    @Override
    protected abstract MapCodec<? extends TurnstileBlock> codec();

    protected abstract boolean isEntranceGate();

    /**
     * For example, a player looking north places a gate with FACING south, so its right half goes
     * one block west.
     */
    public static Direction rightOf(Direction facing) {
        return facing.getClockWise();
    }

    /**
     * Left returns pos + rightOf(facing), right returns pos − rightOf(facing), so each half finds
     * the other from its own state alone.
     */
    public static BlockPos otherHalfPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(PART) == GatePart.LEFT
                ? pos.relative(rightOf(facing))
                : pos.relative(rightOf(facing).getOpposite());
    }

    /** 双格闸机逻辑控制中心：左半。 */
    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        return state.getValue(PART) == GatePart.LEFT ? pos : otherHalfPos(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The gate faces back toward the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos leftPos = context.getClickedPos();
        BlockPos rightPos = leftPos.relative(rightOf(facing));
        Level level = context.getLevel();
        // Returning null cancels placement when the cell needed for the right half is occupied or
        // outside the world border.
        if (level.getBlockState(rightPos).canBeReplaced(context)
                && level.getWorldBorder().isWithinBounds(rightPos)) {
            return this.defaultBlockState()
                    .setValue(FACING, facing)
                    .setValue(STATUS, 0)
                    .setValue(PART, GatePart.LEFT);
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && state.getValue(PART) == GatePart.LEFT) {
            BlockPos rightPos = otherHalfPos(pos, state);
            // The right half reuses the left half's state, including FACING, and only PART
            // changes; flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(rightPos, state.setValue(PART, GatePart.RIGHT), 3);
        }
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos) {
        // Reacts only to changes in the paired cell; any other neighbour falls through to the
        // default handling.
        if (neighborPos.equals(otherHalfPos(pos, state))) {
            // Short-circuiting matters here: FACING and PART are read only after is(this) holds,
            // because reading them from another block's state would throw. A missing, turned or
            // same-part partner turns this half into air.
            if (!neighborState.is(this)
                    || neighborState.getValue(FACING) != state.getValue(FACING)
                    || neighborState.getValue(PART) == state.getValue(PART)) {
                return Blocks.AIR.defaultBlockState();
            }
            // The right half copies the left half's STATUS, so it stays in step even when only the
            // master was set.
            if (state.getValue(PART) == GatePart.RIGHT) {
                return state.setValue(STATUS, neighborState.getValue(STATUS));
            }
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide) {
            BlockPos otherPos = otherHalfPos(pos, state);
            BlockState otherState = level.getBlockState(otherPos);
            if (otherState.is(this)) {
                // Breaking the right half drops the pair's one item from the left half it takes along.
                if (otherState.getValue(PART) == GatePart.LEFT) {
                    dropResources(otherState, level, otherPos, level.getBlockEntity(otherPos));
                }
                // Flag 35 is 3 plus drop suppression, and event 2001 plays the break particles and
                // sound for the removed half.
                level.setBlock(otherPos, Blocks.AIR.defaultBlockState(), 35);
                level.levelEvent(player, 2001, otherPos, Block.getId(otherState));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return gateShape(state, level, pos, false);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return gateShape(state, level, pos, true);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return gateShape(state, level, pos, false);
    }

    private VoxelShape gateShape(BlockState state, BlockGetter level, BlockPos pos, boolean collision) {
        // Both halves read progress from the master's block entity; without one, STATUS 1 falls
        // back to fully open and 0 or 2 to closed.
        BlockPos masterPos = masterPos(pos, state);
        float openProgress = 0f;
        if (level.getBlockEntity(masterPos) instanceof TurnstileBlockEntity turnstile) {
            openProgress = turnstile.getOpenProgress();
        } else if (state.getValue(STATUS) == 1) {
            openProgress = 1f;
        }
        return BlockShapes.gate(state.getValue(FACING), openProgress, state.getValue(PART), collision);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Only the left half has drops, so a broken pair gives one item.
        if (state.getValue(PART) != GatePart.LEFT) {
            return List.of();
        }
        return super.getDrops(state, params);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STATUS, PART);
    }

    private static Direction getLeftOutputDirection(BlockState state) {
        // Power goes out on the side counter-clockwise of FACING, which is west for a north-facing
        // gate.
        return state.getValue(FACING).getCounterClockWise();
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return state.getValue(PART) == GatePart.LEFT;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (state.getValue(PART) != GatePart.LEFT) {
            return 0;
        }
        // The direction argument points from the querying neighbour toward this block, so its
        // opposite matching outDir means the neighbour is on the output side; only that neighbour
        // receives 15, and only while the block entity reports the passage open.
        if (level.getBlockEntity(pos) instanceof TurnstileBlockEntity turnstile && turnstile.isPassageOpen()) {
            Direction outDir = getLeftOutputDirection(state);
            return direction.getOpposite() == outDir ? 15 : 0;
        }
        return 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Returning the same value as a direct signal strongly powers the block on the output side
        // as well.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // Any other item falls through to normal block interaction.
        if (!(stack.getItem() instanceof MetroCardItem) && !(stack.getItem() instanceof SingleLineTicketItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        BlockPos masterPos = masterPos(pos, state);
        BlockState masterState = level.getBlockState(masterPos);
        // Fails if the master cell no longer holds this block, as with a pair left half-broken.
        if (!masterState.is(this)) {
            return ItemInteractionResult.FAIL;
        }

        // The client reports success without judging the swipe; the server decides the result.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }

        if (level instanceof ServerLevel serverLevel) {
            if (!(level.getBlockEntity(masterPos) instanceof TurnstileBlockEntity turnstile)) {
                return ItemInteractionResult.FAIL;
            }

            try {
                MetroCloudData cloud = MetroCloudData.get(serverLevel);
                boolean singleLineTicket = stack.getItem() instanceof SingleLineTicketItem;
                // Tickets go through SingleLineTicketItem for both directions; cards use the
                // entrance or exit handler of the cloud data, chosen by isEntranceGate(). Each
                // path gets the station, line and portal data stored on the master's block entity.
                MetroCloudData.TurnstileSwipeResult result = singleLineTicket
                        ? SingleLineTicketItem.handleGate(cloud, stack, turnstile.getStationName(),
                        turnstile.getLineName(), turnstile.isMultiPortal(), turnstile.getPortalName(),
                        isEntranceGate())
                        : (isEntranceGate()
                        ? cloud.handleEntranceSwipe(serverLevel, stack, turnstile.getStationName(),
                        turnstile.getLineName(), turnstile.isMultiPortal(), turnstile.getPortalName())
                        : cloud.handleExitSwipe(serverLevel, stack, turnstile.getStationName(),
                        turnstile.getLineName(), turnstile.isMultiPortal(), turnstile.getPortalName()));

                if (result.success()) {
                    // Opened first, so the neighbours notified by STATUS 1 already read the power.
                    turnstile.beginOpen();
                    setGateStatus(level, masterPos, masterState, 1);
                    if (isEntranceGate()) {
                        player.displayClientMessage(Component.translatable(
                                "message.metrocard.gate.entrance_ok", turnstile.getStationName()), true);
                    } else if (singleLineTicket) {
                        player.displayClientMessage(Component.translatable(
                                "message.metrocard.gate.ticket_exit_ok", turnstile.getStationName()), true);
                    } else {
                        player.displayClientMessage(Component.translatable(
                                "message.metrocard.gate.exit_ok",
                                result.stationCount(),
                                result.fare()), true);
                    }
                } else {
                    // Stops any opening or open animation so a rejected swipe never leaves the
                    // flaps visibly open.
                    if (turnstile.getPhase() != TurnstileBlockEntity.Phase.IDLE
                            || turnstile.getOpenProgress() > 0.001f) {
                        turnstile.forceCloseVisual();
                    }
                    setGateStatus(level, masterPos, masterState, 2);
                    player.displayClientMessage(Component.translatable(
                            "message.metrocard.gate.error." + result.errorKey()), true);
                    // The tick resets STATUS 2 to 0 after the configured delay; if a successful
                    // swipe sets STATUS 1 first, that tick does nothing.
                    level.scheduleTick(masterPos, this, MetroCloudData.get(serverLevel).getGateResetDelayTicks());
                }
            } catch (Exception e) {
                // Any exception is logged, and the player gets a generic error message instead of
                // the interaction failing.
                Metrocard.LOGGER.error("闸机刷卡处理失败", e);
                player.displayClientMessage(Component.translatable("message.metrocard.gate.error.internal"), true);
            }

            // Card or ticket use on the server counts as handled even after a rejection or an
            // exception.
            return ItemInteractionResult.CONSUME;
        }

        return ItemInteractionResult.FAIL;
    }

    /**
     * Sets the master, then the right half if it is still present, then updates redstone
     * neighbours. Setting the master with flag 3 also triggers the right half's updateShape copy.
     */
    protected void setGateStatus(Level level, BlockPos masterPos, BlockState masterState, int status) {
        BlockState newMaster = masterState.setValue(STATUS, status);
        level.setBlock(masterPos, newMaster, 3);
        BlockPos rightPos = otherHalfPos(masterPos, newMaster);
        BlockState rightState = level.getBlockState(rightPos);
        if (rightState.is(this)) {
            level.setBlock(rightPos, rightState.setValue(STATUS, status), 3);
        }
        updateRedstoneNeighbors(level, masterPos);
    }

    protected void updateRedstoneNeighbors(Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, this);
        // Notifies the six adjacent cells as well as the gate itself, so blocks reached through
        // the strongly powered output neighbour also recheck their input.
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            level.updateNeighborsAt(neighborPos, this);
            level.updateNeighborsAt(neighborPos, level.getBlockState(neighborPos).getBlock());
        }
        // The compat hook runs after the vanilla neighbour updates.
        DriveByWireCompat.pushWorldSource(level, pos);
    }

    /**
     * When STATUS is already 0, only neighbour updates run, so redstone readers still see the
     * passage close.
     */
    public void finishClose(Level level, BlockPos masterPos, BlockState masterState) {
        if (masterState.getValue(STATUS) != 0) {
            setGateStatus(level, masterPos, masterState, 0);
        } else {
            updateRedstoneNeighbors(level, masterPos);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Runs from the reset delay scheduled in useItemOn, and only on a left half still in the
        // error status.
        if (state.getValue(PART) == GatePart.LEFT && state.getValue(STATUS) == 2) {
            setGateStatus(level, pos, state, 0);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the master half has a block entity, so only it ticks, with separate client and
        // server logic.
        if (state.getValue(PART) != GatePart.LEFT) {
            return null;
        }
        return createTickerHelper(type, ModBlockEntities.TURNSTILE.get(),
                level.isClientSide
                        ? (l, p, s, be) -> TurnstileBlockEntity.clientTick(l, p, s, be)
                        : (l, p, s, be) -> TurnstileBlockEntity.serverTick(l, p, s, be));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Registration runs once per pair, on the server, from the left half.
        if (state.getValue(PART) != GatePart.LEFT || level.isClientSide()) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof TurnstileBlockEntity turnstile) {
            turnstile.setEntrance(isEntranceGate());
            if (level instanceof ServerLevel serverLevel) {
                MetroCloudData.get(serverLevel).registerTurnstile(
                        serverLevel.dimension(), pos, turnstile.getStationName(), turnstile.getLineName());
            }
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Replacing the state with one of the same block (such as the STATUS changes in
        // setGateStatus) must not unregister the gate, so those cases, right halves and clients go
        // straight to the default removal.
        if (state.getValue(PART) != GatePart.LEFT || state.is(newState.getBlock()) || level.isClientSide()) {
            super.onRemove(state, level, pos, newState, movedByPiston);
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            MetroCloudData cloud = MetroCloudData.get(serverLevel);
            // Menus are refreshed only when unregistering reports a change: each player with a
            // CloudStationMenu open gets the new line groups.
            if (cloud.unregisterTurnstile(serverLevel.dimension(), pos)) {
                SyncLineGroupsPayload payload = new SyncLineGroupsPayload(cloud.getLineGroups());
                for (ServerPlayer player : serverLevel.players()) {
                    if (player.containerMenu instanceof CloudStationMenu) {
                        PacketDistributor.sendToPlayer(player, payload);
                    }
                }
            }
        }
        // Default removal also runs on this path, after the cloud data has been updated.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The right half has no block entity; the left half's entity gets the subclass's entrance
        // flag when created.
        if (state.getValue(PART) != GatePart.LEFT) {
            return null;
        }
        TurnstileBlockEntity entity = new TurnstileBlockEntity(pos, state);
        entity.setEntrance(isEntranceGate());
        return entity;
    }
}
