// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Ponder's Selection, a set of scene positions.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public class Selection implements Iterable<BlockPos>, Predicate<BlockPos> {
    private final Set<BlockPos> positions;
    private final String description;

    public Selection(String description, Set<BlockPos> positions) {
        this.description = description;
        this.positions = positions;
    }

    public Selection substract(Selection other) {
        Set<BlockPos> set = new LinkedHashSet<>(positions);
        set.removeAll(other.positions);
        return new Selection(description + "-" + other.description, set);
    }

    @Override
    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }

    @Override
    public String toString() {
        return description;
    }
}
