// Stand-in for Flashback (FlashbackFakePlayer): a server player with no client behind it.
package com.moulberry.flashback.playback;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3218;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

public class FlashbackFakePlayer extends net.minecraft.class_3222 {
    public FlashbackFakePlayer(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(server, world, profile, options);
    }
}
