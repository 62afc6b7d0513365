// Stand-in for Minecraft (RegistryKey): a registry id plus an entry id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 method_29177) {
    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 value) {
        return new class_5321<>(registry.method_29177(), value);
    }

    @Override
    public String toString() {
        return registry + " / " + method_29177;
    }
}
