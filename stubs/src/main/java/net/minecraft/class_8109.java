// Stand-in for Minecraft (DamageSources).
package net.minecraft;

public class class_8109 {
    private final class_1282 generic = new class_1282("generic");

    public class_1282 method_48830() { return generic; }
}
