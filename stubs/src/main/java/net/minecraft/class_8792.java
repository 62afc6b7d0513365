// Stand-in for Minecraft (ConnectedClientData): the profile and options a player joins with.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile comp_1959, class_8791 comp_1961) {
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        return new class_8792(profile, class_8791.method_53821());
    }
}
