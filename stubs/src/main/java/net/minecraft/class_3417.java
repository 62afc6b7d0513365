// Stand-in for Minecraft (SoundEvents): the sounds the mod plays, named for what they are used for.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14865 = of("thunder");
    public static final class_6880<class_3414> field_15152 = new class_6880<>(of("explode"));
    public static final class_3414 field_14993 = of("fire");
    public static final class_3414 field_15163 = of("wither");
    public static final class_3414 field_15115 = of("player.hurt");
    public static final class_3414 field_15205 = of("player.drown");
    public static final class_3414 field_19149 = of("poison");
    public static final class_3414 field_14879 = of("teleport");
    public static final class_3414 field_14904 = of("player.death");
    public static final class_3414 field_14622 = of("cue.go");
    public static final class_3414 field_15204 = of("cue.tick");

    private class_3417() {}

    /**
     * Ids are short names made here, not the sound ids Minecraft registers.
     */
    private static class_3414 of(String name) {
        return new class_3414(class_2960.method_60654("minecraft:" + name));
    }
}
