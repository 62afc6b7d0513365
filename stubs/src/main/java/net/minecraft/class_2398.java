// Stand-in for Minecraft (ParticleTypes): the particles the mod shows.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11203 = new class_2394("poof");
    public static final class_2394 field_11236 = new class_2394("explosion");
    public static final class_2394 field_11239 = new class_2394("lava");
    public static final class_2394 field_11216 = new class_2394("wither smoke");
    public static final class_2394 field_11208 = new class_2394("crit");
    public static final class_2394 field_11247 = new class_2394("bubble");
    public static final class_2394 field_11213 = new class_2394("instant effect");
    public static final class_2394 field_11207 = new class_2394("end rod");

    private class_2398() {}
}
