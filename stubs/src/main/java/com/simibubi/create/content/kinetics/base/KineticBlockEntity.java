// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's KineticBlockEntity (speed, source, network, attach/detach).
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** Ticks between checks that the source still turns, as Create's default config. */
    private static final int VALIDATION_TICKS = 60;

    public @Nullable Long network;
    public @Nullable BlockPos source;
    public boolean updateSpeed = true;
    protected float speed;
    protected boolean overStressed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;
    private int validationCountdown;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void initialize() {
        // Create restores a loading network from its saved capacity, stress and size and joins it
        // without recomputing; this stub adds the block normally and resyncs.
        if (hasNetwork() && !level.isClientSide) getOrCreateNetwork().add(this);
        super.initialize();
    }

    @Override
    public void tick() {
        if (!level.isClientSide && updateSpeed) attachKinetics();
        super.tick();
        if (level.isClientSide) return;
        if (validationCountdown-- <= 0) {
            validationCountdown = VALIDATION_TICKS;
            validateKinetics();
        }
    }

    private void validateKinetics() {
        if (hasSource()) {
            if (!hasNetwork()) {
                removeSource();
                return;
            }
            if (!level.isLoaded(source)) return;
            BlockEntity be = level.getBlockEntity(source);
            if (!(be instanceof KineticBlockEntity sourceBe) || sourceBe.speed == 0) {
                removeSource();
                detachKinetics();
            }
            return;
        }
        if (speed != 0 && getGeneratedSpeed() == 0) speed = 0;
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public boolean isSource() {
        return false;
    }

    /** The stand-in's kinetic blocks put no stress on a network. */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    public void onSpeedChanged(float previousSpeed) {
        setChanged();
    }

    @Override
    public void remove() {
        if (level != null && !level.isClientSide) {
            if (hasNetwork()) getOrCreateNetwork().remove(this);
            detachKinetics();
        }
    }

    /** An unloading block leaves its network without stopping the blocks it drives. */
    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (hasNetwork() && level != null && !level.isClientSide) getOrCreateNetwork().remove(this);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Source and Network are stored as plain longs here, whereas Create nests the network id
        // with its stress, capacity and size in a compound tag.
        tag.putFloat("Speed", speed);
        if (hasSource()) tag.putLong("Source", source.asLong());
        if (hasNetwork()) tag.putLong("Network", network);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        source = tag.contains("Source") ? BlockPos.of(tag.getLong("Source")) : null;
        network = tag.contains("Network") ? tag.getLong("Network") : null;
        super.read(tag, registries, clientPacket);
    }

    public float getSpeed() {
        return overStressed ? 0 : getTheoreticalSpeed();
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean hasSource() {
        return source != null;
    }

    public void setSource(BlockPos source) {
        this.source = source;
        if (level == null || level.isClientSide) return;
        if (!(level.getBlockEntity(source) instanceof KineticBlockEntity sourceBe)) {
            removeSource();
            return;
        }
        setNetwork(sourceBe.network);
    }

    public void removeSource() {
        float prevSpeed = getSpeed();
        speed = 0;
        source = null;
        setNetwork(null);
        onSpeedChanged(prevSpeed);
    }

    public void setNetwork(@Nullable Long networkIn) {
        if (Objects.equals(network, networkIn)) return;
        if (network != null) getOrCreateNetwork().remove(this);
        network = networkIn;
        setChanged();
        if (networkIn == null) return;
        KineticNetwork net = getOrCreateNetwork();
        net.initialized = true;
        net.add(this);
    }

    public KineticNetwork getOrCreateNetwork() {
        return KineticNetwork.getOrCreate(this);
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        // Only the flag is set here; Create also stores the capacity, stress and size, ignores
        // overstress when its stress config turns it off, and on a change calls onSpeedChanged and
        // sends data.
        overStressed = maxStress < currentStress;
    }

    public void attachKinetics() {
        updateSpeed = false;
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    public void detachKinetics() {
        RotationPropagator.handleRemoved(level, worldPosition, this);
    }

    /** Stress impact lines only; the stand-in's blocks have none. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }
}
