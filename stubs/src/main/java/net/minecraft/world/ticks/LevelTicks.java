// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): scheduled ticks of a level, run in trigger-time order.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    private record Key(BlockPos pos, Object type) {
    }

    private record Scheduled<T>(BlockPos pos, T type, long triggerTick, long subTick) {
    }

    private final Map<Key, Scheduled<T>> pending = new LinkedHashMap<>();
    private long subTick;

    /** A tick already pending for this position and type is kept, as in the host. */
    public void schedule(BlockPos pos, T type, long triggerTick) {
        pending.putIfAbsent(new Key(pos.immutable(), type), new Scheduled<>(pos.immutable(), type, triggerTick, subTick++));
    }

    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        List<Scheduled<T>> due = new ArrayList<>();
        for (Scheduled<T> s : pending.values()) {
            if (s.triggerTick() <= gameTime) due.add(s);
        }
        due.sort(Comparator.comparingLong(Scheduled<T>::triggerTick).thenComparingLong(Scheduled::subTick));
        for (Scheduled<T> s : due) pending.remove(new Key(s.pos(), s.type()));
        for (Scheduled<T> s : due) runner.accept(s.pos(), s.type());
    }
}
