// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): compound NBT tag.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    /** Stand-in: a number, string, UUID or long array under its tag type; never changed, so copies share it. */
    private record Value(byte getId, Object data) implements Tag {
        @Override
        public Tag copy() {
            return this;
        }
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    @Nullable
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putInt(String key, int v) { tags.put(key, new Value(TAG_INT, v)); }
    public void putLong(String key, long v) { tags.put(key, new Value(TAG_LONG, v)); }
    public void putFloat(String key, float v) { tags.put(key, new Value(TAG_FLOAT, v)); }
    public void putDouble(String key, double v) { tags.put(key, new Value(TAG_DOUBLE, v)); }
    public void putString(String key, String v) { tags.put(key, new Value(TAG_STRING, v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, new Value(TAG_BYTE, (byte) (v ? 1 : 0))); }
    /**
     * The array is copied in here and getLongArray builds a fresh one, while vanilla's long array
     * tag holds and returns the caller's array itself, so later edits to it show through there but
     * not here.
     */
    public void putLongArray(String key, long[] v) { tags.put(key, new Value(TAG_LONG_ARRAY, Arrays.stream(v).boxed().toList())); }
    public void putUUID(String key, UUID id) { tags.put(key, new Value(TAG_INT_ARRAY, id)); }

    public boolean hasUUID(String key) {
        return data(key) instanceof UUID;
    }

    public UUID getUUID(String key) {
        return (UUID) data(key);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        // The type must match exactly, so vanilla's 99 for any numeric type never matches here.
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    @Nullable
    private Object data(String key) {
        return tags.get(key) instanceof Value v ? v.data() : null;
    }

    private Number num(String key) {
        return data(key) instanceof Number n ? n : 0;
    }

    public int getInt(String key) { return num(key).intValue(); }
    public long getLong(String key) { return num(key).longValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public double getDouble(String key) { return num(key).doubleValue(); }
    public boolean getBoolean(String key) { return num(key).byteValue() != 0; }

    public String getString(String key) {
        return data(key) instanceof String s ? s : "";
    }

    public long[] getLongArray(String key) {
        return data(key) instanceof List<?> l ? l.stream().mapToLong(n -> (Long) n).toArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // This prints the map of records rather than vanilla's SNBT text.
        return tags.toString();
    }
}
