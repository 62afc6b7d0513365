// Stand-in for Minecraft (RegistryKeys): the keys of the registries the mod names.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<Object> field_41223 =
            new class_5321<>(class_2960.method_60654("minecraft:root"), class_2960.method_60654("minecraft:dimension"));

    private class_7924() {}
}
