// Stand-in for Minecraft (DefaultedRegistry): entries by id, with a default for unknown ids.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7922<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final String defaultId;

    public class_7922(String defaultId) {
        this.defaultId = defaultId;
    }

    public <V extends T> V register(String id, V value) {
        class_2960 key = class_2960.method_60654(id);
        byId.put(key, value);
        ids.put(value, key);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /** The entry for an id, or the default entry when there is none. */
    public T method_10223(class_2960 id) {
        T value = byId.get(id);
        return value != null ? value : byId.get(class_2960.method_60654(defaultId));
    }
}
