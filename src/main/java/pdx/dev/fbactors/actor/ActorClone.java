package pdx.dev.fbactors.actor;

import com.mojang.authlib.GameProfile;
import com.moulberry.flashback.playback.ReplayServer;

import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2604;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8792;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorFrame;

/**
 * Builds and registers the live NPC player for an actor.
 */
public final class ActorClone {
    /** Starting point of the entity-id range reserved for actors. */
    private static final int ID_BLOCK_START = -981_000_000;
    /**
     * Ids count upward from the start and are never reused. The first spawn gets -981000000, the
     * next -980999999.
     */
    private static int nextId = ID_BLOCK_START;

    private ActorClone() {}

    /**
     * Synchronized so concurrent spawns never receive the same id.
     */
    private static synchronized int allocateId() {
        return nextId++;
    }

    /**
     * Creates and registers a clone for {@code profile}. Returns {@code null} on failure (logged).
     */
    public static @Nullable ActorClonePlayer spawn(
            ReplayServer replayServer,
            class_3218 world,
            GameProfile profile,
            ActorFrame start
    ) {
        // login cookie for the clone's profile
        class_8792 cookie = class_8792.method_53824(profile, false);

        ActorClonePlayer clone = new ActorClonePlayer(
                replayServer, world,
                cookie.comp_1959(), cookie.comp_1961()
        );

        // strip any real player sharing this UUID so we register exactly our clone
        @Nullable class_3222 existing = replayServer.method_3760().method_14602(clone.method_5667());
        // Any player already using this UUID is removed before registration, so only the clone
        // holds it.
        if (existing != null) existing.method_31472();
        int entityId = allocateId();

        // initial spawn state, applied to the clone from a spawn packet
        class_2604 spawnPacket = new class_2604(
                entityId, Compat.profileId(profile),
                start.x(), start.y(), start.z(),
                start.xRot(), start.yRot(),
                Compat.playerEntityType(), 0, class_243.field_1353,
                start.yHeadRot()
        );
        // Any entity already holding this id is removed, so the id refers only to the clone.
        @Nullable class_1297 oldEntity = world.method_8469(entityId);
        if (oldEntity != null) oldEntity.method_31472();

        class_2535 dummyConnection = Compat.silentConnection();
        // The spawn packet is applied before registration, so the clone is registered already at
        // the start frame's position and rotation.
        clone.method_31471(spawnPacket);
        try {
            // register the clone with the player list
            replayServer.method_3760().method_14570(dummyConnection, clone, cookie);
        } catch (Exception e) {
            FlashbackActors.LOGGER.error("Failed to spawn actor clone {}", Compat.profileName(profile), e);
            // On failure the allocated id is not reclaimed.
            return null;
        }

        clone.method_7336(class_1934.field_9220);
        clone.method_31549().field_7479 = false;
        clone.method_31549().field_7478 = false;

        clone.method_7355();

        // A clone already marked removed at this point is reported as a failure rather than
        // returned.
        if (clone.method_31481()) {
            FlashbackActors.LOGGER.error("Actor clone {} was removed while spawning", Compat.profileName(profile));
            return null;
        }

        return clone;
    }
}
