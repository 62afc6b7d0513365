// Stand-in for Flashback (ReplayPlayer): the player watching a replay, and whom it spectates.
package com.moulberry.flashback.playback;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

public class ReplayPlayer extends net.minecraft.class_3222 {
    public UUID spectatingUuid;
    public int spectatingUuidTickCount;
    public int forceRespectateTickCount;

    public ReplayPlayer(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(server, world, profile, options);
    }
}
