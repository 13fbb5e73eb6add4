// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a state: an owner with one value per property.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) {
        return values.containsKey(p);
    }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(p, v);
        S s = table.get(next);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + owner + ", it is not an allowed value");
        return s;
    }

    public <T extends Comparable<T>> S cycle(Property<T> p) {
        Iterator<T> it = p.getPossibleValues().iterator();
        T cur = getValue(p);
        while (it.hasNext()) {
            if (it.next().equals(cur)) break;
        }
        return setValue(p, it.hasNext() ? it.next() : p.getPossibleValues().iterator().next());
    }

    @Override
    public String toString() {
        // Prints the value map's own toString, braces and hash order included, whereas Minecraft
        // writes the values in square brackets.
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
