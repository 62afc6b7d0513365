// Stand-in for Minecraft (PlayerListEntry): a player of the connection's list, with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        this.profile = profile;
    }

    public GameProfile method_2966() { return profile; }

    /** No skin server here: a profile's skin is the default one for its UUID. */
    public class_8685 method_52810() {
        return class_1068.method_4648(profile.getId());
    }
}
