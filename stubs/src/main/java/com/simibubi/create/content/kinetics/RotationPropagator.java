// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's RotationPropagator, passing speed between shafts that face each other.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class RotationPropagator {
    /** Create's default maximum rotation speed; faster links break the block. */
    private static final float MAX_SPEED = 256;

    /** Factor from one block to its neighbour: both need shafts facing each other. */
    private static float getRotationSpeedModifier(KineticBlockEntity from, KineticBlockEntity to) {
        // Only face-adjacent shafts link here, unlike Create, which also connects cogwheels side
        // by side, large and small cogs diagonally, and belts and chain drives through their own
        // connections.
        BlockState stateFrom = from.getBlockState();
        BlockState stateTo = to.getBlockState();
        if (!(stateFrom.getBlock() instanceof IRotate defFrom) || !(stateTo.getBlock() instanceof IRotate defTo)) return 0;
        BlockPos diff = to.getBlockPos().subtract(from.getBlockPos());
        if (Math.abs(diff.getX()) + Math.abs(diff.getY()) + Math.abs(diff.getZ()) != 1) return 0;
        Direction direction = Direction.getNearest(diff.getX(), diff.getY(), diff.getZ());
        Level level = from.getLevel();
        if (!defFrom.hasShaftTowards(level, from.getBlockPos(), stateFrom, direction)
                || !defTo.hasShaftTowards(level, to.getBlockPos(), stateTo, direction.getOpposite())) return 0;
        float axisModifier = getAxisModifier(to, direction.getOpposite());
        if (axisModifier != 0) axisModifier = 1 / axisModifier;
        return getAxisModifier(from, direction) * axisModifier;
    }

    private static float getAxisModifier(KineticBlockEntity be, Direction direction) {
        // Only split shafts change the factor in this stub; in Create, gearboxes also reverse the
        // direction on some faces.
        if (!(be.hasSource() || be.isSource()) || !(be instanceof SplitShaftBlockEntity split)) return 1;
        return split.getRotationSpeedModifier(direction);
    }

    private static float getConveyedSpeed(KineticBlockEntity from, KineticBlockEntity to) {
        return from.getTheoreticalSpeed() * getRotationSpeedModifier(from, to);
    }

    public static boolean isConnected(KineticBlockEntity from, KineticBlockEntity to) {
        return getRotationSpeedModifier(from, to) != 0;
    }

    public static void handleAdded(Level level, BlockPos pos, KineticBlockEntity added) {
        if (level.isClientSide || !level.isLoaded(pos)) return;
        propagateNewSource(added);
    }

    /** Hands speed to slower neighbours, or takes it from a faster one. */
    private static void propagateNewSource(KineticBlockEntity current) {
        BlockPos pos = current.getBlockPos();
        Level level = current.getLevel();
        for (KineticBlockEntity neighbour : getConnectedNeighbours(current)) {
            float speedOfCurrent = current.getTheoreticalSpeed();
            float speedOfNeighbour = neighbour.getTheoreticalSpeed();
            float newSpeed = getConveyedSpeed(current, neighbour);
            float oppositeSpeed = getConveyedSpeed(neighbour, current);
            if (newSpeed == 0 && oppositeSpeed == 0) continue;

            boolean incompatible = Math.signum(newSpeed) != Math.signum(speedOfNeighbour) && newSpeed != 0 && speedOfNeighbour != 0;
            boolean tooFast = Math.abs(newSpeed) > MAX_SPEED || Math.abs(oppositeSpeed) > MAX_SPEED;
            if (tooFast || incompatible) {
                level.destroyBlock(pos, true);
                return;
            }
            // Neighbour faster: it becomes our source.
            if (Math.abs(oppositeSpeed) > Math.abs(speedOfCurrent)) {
                passSpeed(neighbour, current);
                return;
            }
            // Current faster: overpower the neighbour's tree, but never our own network.
            if (Math.abs(newSpeed) >= Math.abs(speedOfNeighbour)) {
                if (!current.hasNetwork() || current.network.equals(neighbour.network)) {
                    float epsilon = Math.abs(speedOfNeighbour) / 256f / 256f;
                    if (Math.abs(newSpeed) > Math.abs(speedOfNeighbour) + epsilon) level.destroyBlock(pos, true);
                    continue;
                }
                if (current.hasSource() && current.source.equals(neighbour.getBlockPos())) current.removeSource();
                passSpeed(current, neighbour);
            }
        }
    }

    /** Makes {@code from} the source of {@code to}, which then passes the speed on to its own neighbours. */
    private static void passSpeed(KineticBlockEntity from, KineticBlockEntity to) {
        float prevSpeed = to.getSpeed();
        to.setSource(from.getBlockPos());
        to.setSpeed(getConveyedSpeed(from, to));
        to.onSpeedChanged(prevSpeed);
        to.sendData();
        propagateNewSource(to);
    }

    public static void handleRemoved(Level level, BlockPos pos, KineticBlockEntity removed) {
        if (level.isClientSide || removed == null || removed.getTheoreticalSpeed() == 0) return;
        for (Direction d : Direction.values()) {
            if (level.getBlockEntity(pos.relative(d)) instanceof KineticBlockEntity neighbour
                    && neighbour.getBlockState().getBlock() instanceof IRotate
                    && pos.equals(neighbour.source)) {
                propagateMissingSource(neighbour);
            }
        }
    }

    /** Stops every block fed through the lost source, then lets another source fill the gap. */
    private static void propagateMissingSource(KineticBlockEntity update) {
        Level level = update.getLevel();
        List<KineticBlockEntity> potentialNewSources = new ArrayList<>();
        LinkedList<BlockPos> frontier = new LinkedList<>();
        frontier.add(update.getBlockPos());
        BlockPos missingSource = update.source;
        while (!frontier.isEmpty()) {
            BlockPos pos = frontier.removeFirst();
            if (!(level.getBlockEntity(pos) instanceof KineticBlockEntity current)) continue;
            current.removeSource();
            current.sendData();
            for (KineticBlockEntity neighbour : getConnectedNeighbours(current)) {
                if (neighbour.getBlockPos().equals(missingSource) || !neighbour.hasSource()) continue;
                if (!neighbour.source.equals(pos)) {
                    potentialNewSources.add(neighbour);
                    continue;
                }
                if (neighbour.isSource()) potentialNewSources.add(neighbour);
                frontier.add(neighbour.getBlockPos());
            }
        }
        for (KineticBlockEntity newSource : potentialNewSources) {
            if (newSource.hasSource() || newSource.isSource()) {
                propagateNewSource(newSource);
                return;
            }
        }
    }

    private static List<KineticBlockEntity> getConnectedNeighbours(KineticBlockEntity be) {
        List<KineticBlockEntity> neighbours = new ArrayList<>();
        Level level = be.getLevel();
        // Only the six faces are searched, unlike Create, which also checks diagonal cog positions
        // and custom connection targets.
        for (Direction d : Direction.values()) {
            BlockPos pos = be.getBlockPos().relative(d);
            if (!level.isLoaded(pos)) continue;
            if (level.getBlockEntity(pos) instanceof KineticBlockEntity neighbour
                    && neighbour.getBlockState().getBlock() instanceof IRotate
                    && (isConnected(be, neighbour) || isConnected(neighbour, be))) {
                neighbours.add(neighbour);
            }
        }
        return neighbours;
    }
}
