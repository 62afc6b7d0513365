// Stand-in for Minecraft (AbstractClientPlayerEntity): a player in the client world, with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** The skin of this player's list entry, or the default skin for its UUID. */
    public class_8685 method_52814() {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler != null) {
            for (class_640 entry : handler.method_2880()) {
                if (entry.method_2966().getId().equals(method_5667())) return entry.method_52810();
            }
        }
        return class_1068.method_4648(method_5667());
    }
}
