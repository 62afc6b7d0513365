// Stand-in for Flashback (KeyframeRegistry): the registered keyframe types.
package com.moulberry.flashback.keyframe;

import java.util.ArrayList;
import java.util.List;

public final class KeyframeRegistry {
    private static final List<KeyframeType<?>> TYPES = new ArrayList<>();

    private KeyframeRegistry() {}

    public static void register(KeyframeType<?> type) {
        TYPES.add(type);
        // Prints each registration, which Flashback's registry does not.
        System.out.println("[flashback] keyframe type " + type.id() + " (" + type.name() + ")");
    }

    public static List<KeyframeType<?>> getTypes() { return TYPES; }
}
