// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's TrackBlock, a straight track piece whose entity holds curves.
package com.simibubi.create.content.trains.track;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.graph.TrackNodeLocation.DiscoveredLocation;
import com.simibubi.create.foundation.block.IBE;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TrackBlock extends Block implements ITrackBlock, IBE<TrackBlockEntity> {
    public static final EnumProperty<TrackShape> SHAPE = EnumProperty.create("shape", TrackShape.class);

    public TrackBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SHAPE, TrackShape.ZO));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public List<Vec3> getTrackAxes(BlockGetter world, BlockPos pos, BlockState state) {
        // Each shape in this stub yields one flat axis, while Create's track shapes also include
        // slopes, diagonals and crossings with two axes.
        return state.getValue(SHAPE).getAxes();
    }

    /** Adds the curve starts of this block's bezier connections to the straight ends. */
    @Override
    public Collection<DiscoveredLocation> getConnected(BlockGetter world, BlockPos pos, BlockState state, boolean linear,
            @Nullable TrackNodeLocation connectedTo) {
        Collection<DiscoveredLocation> list = ITrackBlock.super.getConnected(world, pos, state, linear, connectedTo);
        if (linear || !(world.getBlockEntity(pos) instanceof TrackBlockEntity be)) return list;
        for (BezierConnection bc : be.getConnections().values()) {
            ITrackBlock.addToListIfConnected(connectedTo, list, bc.starts::get, null, bc, ITrackBlock.dimensionOf(world));
        }
        return list;
    }

    @Override
    public Class<TrackBlockEntity> getBlockEntityClass() {
        return TrackBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TrackBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.TRACK;
    }
}
