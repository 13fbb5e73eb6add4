// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Create's KineticNetwork, the blocks turning together with their stress and capacity.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class KineticNetwork {
    /** The networks of each level by id, as Create's torque propagator keeps them. */
    private static final Map<Level, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();

    public final Long id;
    public boolean initialized;
    public final Map<KineticBlockEntity, Float> sources = new HashMap<>();
    public final Map<KineticBlockEntity, Float> members = new HashMap<>();
    private float currentCapacity;
    private float currentStress;

    public KineticNetwork(Long id) {
        this.id = id;
    }

    public static KineticNetwork getOrCreate(KineticBlockEntity be) {
        return NETWORKS.computeIfAbsent(be.getLevel(), l -> new HashMap<>()).computeIfAbsent(be.network, KineticNetwork::new);
    }

    public void add(KineticBlockEntity be) {
        if (members.containsKey(be)) return;
        if (be.isSource()) sources.put(be, be.calculateAddedStressCapacity());
        members.put(be, be.calculateStressApplied());
        sync();
    }

    public void remove(KineticBlockEntity be) {
        if (!members.containsKey(be)) return;
        sources.remove(be);
        members.remove(be);
        be.updateFromNetwork(0, 0, 0);
        if (members.isEmpty()) {
            NETWORKS.getOrDefault(be.getLevel(), new HashMap<>()).remove(id);
            return;
        }
        sync();
    }

    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        sources.put(be, capacity);
        updateCapacity();
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        updateStress();
    }

    /** Capacity scales with each source's generated speed, as in Create. */
    public void updateCapacity() {
        float capacity = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : sources.entrySet()) {
            capacity += e.getValue() * Math.abs(e.getKey().getGeneratedSpeed());
        }
        if (capacity != currentCapacity) {
            currentCapacity = capacity;
            sync();
        }
    }

    public void updateStress() {
        float stress = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : members.entrySet()) {
            stress += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        }
        if (stress != currentStress) {
            currentStress = stress;
            sync();
        }
    }

    private void sync() {
        for (KineticBlockEntity be : members.keySet()) {
            // The size passed counts only loaded members, unlike Create, which also counts members
            // restored from save but not yet loaded.
            be.updateFromNetwork(currentCapacity, currentStress, members.size());
        }
    }
}
