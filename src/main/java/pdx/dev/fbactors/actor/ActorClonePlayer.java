package pdx.dev.fbactors.actor;

import com.mojang.authlib.GameProfile;
import com.moulberry.flashback.playback.FlashbackFakePlayer;

import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import pdx.dev.fbactors.take.ActorFrame;

/**
 * The server-side NPC clone of an actor: a Flashback fake player whose tick is reduced to a
 * minimum, since it is positioned from recorded frames rather than by physics.
 */
public class ActorClonePlayer extends FlashbackFakePlayer {
    private static final int FLAG_FALL_FLYING = 7;

    public ActorClonePlayer(
            MinecraftServer server,
            class_3218 world,
            GameProfile profile,
            class_8791 clientOptions
    ) {
        super(server, world, profile, clientOptions);
    }

    /**
     * Only method_6119 runs; everything else the parent tick would do is skipped.
     */
    @Override
    public void method_5773() {
        // intentionally minimal: the clone is positioned from recorded frames by the manager, not physics
        method_6119();
    }

    @Override
    public void method_14226() {}

    @Override
    public boolean method_7325() {
        return false;
    }

    @Override
    public boolean method_7337() {
        return true;
    }

    /** Applies a recorded pose state so animation (swimming/sneaking/etc.) reflects the take. */
    public void applyPoseState(ActorFrame frame) {
        class_4050[] poses = class_4050.values();
        int p = frame.pose();
        // An out-of-range pose index, for example -1, falls back to class_4050.field_18076 instead
        // of throwing.
        this.method_18380(p >= 0 && p < poses.length ? poses[p] : class_4050.field_18076);
        this.method_5660(frame.sneaking());
        this.method_5728(frame.sprinting());
        // entity flag bit 7 = fall-flying (elytra)
        this.method_5729(FLAG_FALL_FLYING, frame.fallFlying());
        this.method_24830(frame.onGround());
    }
}
