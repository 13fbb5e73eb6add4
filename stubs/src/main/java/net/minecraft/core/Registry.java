// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): a registry of ids to values, with block/item tags bound by hand or read from the classpath.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private final Map<TagKey<T>, Set<String>> tagFiles = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** Stand-in: drops an entry, so a host restarted in the same JVM can register again. */
    public void unregister(ResourceLocation id) {
        T value = byId.remove(id);
        if (value != null) ids.remove(value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }

    public java.util.stream.Stream<T> stream() {
        return byId.values().stream();
    }

    /** Stand-in: puts a value into a tag (real tags come from data packs). */
    public void bindTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(value);
    }

    /** Bound by hand, or named in the tag's files, data/<ns>/tags/<registry>/<path>.json on the classpath. */
    public boolean isInTag(TagKey<T> tag, T value) {
        ResourceLocation id = getKey(value);
        return tags.getOrDefault(tag, Set.of()).contains(value)
                || id != null && tagFiles.computeIfAbsent(tag, this::readTagFiles).contains(id.toString());
    }

    private Set<String> readTagFiles(TagKey<T> tag) {
        Set<String> values = new HashSet<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            for (URL file : Collections.list(Registry.class.getClassLoader().getResources(path))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    // Only the strings in each file's values array are gathered, merged across
                    // every copy on the classpath and cached per tag; unlike vanilla, a "#"
                    // reference to another tag is kept as a literal and never expanded, an object
                    // entry fails getAsString, and replace is ignored.
                    JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
