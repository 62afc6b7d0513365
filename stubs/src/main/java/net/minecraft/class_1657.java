// Stand-in for Minecraft (PlayerEntity): a living entity with a game profile and abilities.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public class_1656 method_31549() { return abilities; }

    public void method_7355() {
    }

    /**
     * Spectator and creative checks give a fixed false here, while Minecraft derives both from the
     * game mode.
     */
    public boolean method_7325() { return false; }

    public boolean method_7337() { return false; }

    public void method_43502(class_2561 message, boolean overlay) {
    }

    @Override
    public float method_5751() {
        return method_18376() == class_4050.CROUCHING ? 1.27f : 1.62f;
    }
}
