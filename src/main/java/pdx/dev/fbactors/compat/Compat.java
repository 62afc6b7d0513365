package pdx.dev.fbactors.compat;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.moulberry.flashback.FilePlayerSkin;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1044;
import net.minecraft.class_1068;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2777;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3675;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_7648;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.fx.FxKinds;

/**
 * Wrappers around the Minecraft and Flashback APIs the mod uses.
 */
public final class Compat {

    /**
     * Static helpers only; never instantiated.
     */
    private Compat() {}

    // ── Rendering ───────────────────────────────────────────────────────────────

    /** The texture id backing a player's skin, or 0. */
    public static long headTexture(UUID playerId) {
        // A null skin short-circuits to 0 before any texture lookup.
        class_2960 skin = skinTexture(playerId);
        if (skin == null) return 0L;
        class_1044 texture = class_310.method_1551().method_1531().method_4619(skin);
        // Also 0 when the lookup finds no texture for the skin id, so callers get 0 in both
        // missing cases.
        return texture != null ? texture.method_4624() : 0L;
    }

    /** Nearest-filtering hook; a no-op here. */
    public static void sampleNearest(long textureId) {
    }

    /**
     * The skin texture for {@code playerId}: the loaded client player's skin if
     * there is one, else a Flashback editor skin override (from file, then from a
     * profile), else the default skin for the UUID.
     */
    @Nullable
    private static class_2960 skinTexture(UUID playerId) {
        // A loaded player always wins, so editor overrides apply only to players not currently in
        // the client level.
        class_638 level = class_310.method_1551().field_1687;
        if (level != null) {
            class_1657 player = level.method_18470(playerId);
            if (player instanceof class_742 client) {
                return client.method_52814().comp_1626();
            }
        }

        // Reached only when there is no client level or it holds no such player.
        EditorState state = EditorStateManager.getCurrent();
        if (state != null) {
            // The file override is checked before the profile override, so a player with both gets
            // the file skin.
            FilePlayerSkin fromFile = state.skinOverrideFromFile.get(playerId);
            if (fromFile != null) {
                return fromFile.getSkin().comp_1626();
            }
            GameProfile gameProfile = state.skinOverride.get(playerId);
            if (gameProfile != null) {
                // Cache one entry per player, rebuilt only when the GameProfile instance changes.
                class_640 info = OVERRIDE_PROFILES.get(playerId);
                // The check is by reference: an equal but newly built GameProfile still replaces
                // the cached entry.
                if (info == null || info.method_2966() != gameProfile) {
                    info = new class_640(gameProfile, false);
                    OVERRIDE_PROFILES.put(playerId, info);
                }
                return info.method_52810().comp_1626();
            }
        }

        // The last fallback depends only on the UUID, so the same id always gets the same default
        // skin.
        return class_1068.method_4648(playerId).comp_1626();
    }

    /** One cached override skin entry per player — see {@link #skinTexture}. */
    private static final Map<UUID, class_640> OVERRIDE_PROFILES = new HashMap<>();

    // ── Input ───────────────────────────────────────────────────────────────────

    /** Register a key binding under the mod's actors category, then return it. */
    public static class_304 registerKey(String modId, String translationKey, int key) {
        // The category is derived from modId; for modId "fbactors" it is
        // "key.categories.fbactors.actors".
        return KeyBindingHelper.registerKeyBinding(new class_304(
                translationKey,
                class_3675.class_307.field_1668,
                key,
                "key.categories." + modId + ".actors"));
    }

    // ── Client commands ─────────────────────────────────────────────────────────

    /** Start a client-side command literal: {@code ClientCommandManager.literal(name)}. */
    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return ClientCommandManager.literal(name);
    }

    /** A required client-command argument: {@code ClientCommandManager.argument(name, type)}. */
    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(
            String name, ArgumentType<T> type) {
        return ClientCommandManager.argument(name, type);
    }

    // ── Entities ────────────────────────────────────────────────────────────────

    /** The player entity type. */
    public static class_1299<?> playerEntityType() {
        return class_1299.field_6097;
    }

    // ── GameProfile ─────────────────────────────────────────────────────────────

    /** The profile name. */
    public static String profileName(GameProfile profile) {
        return profile.getName();
    }

    /** The profile UUID. */
    public static UUID profileId(GameProfile profile) {
        return profile.getId();
    }

    /**
     * Resolve an entity by UUID in {@code level}, then in every other level of the
     * server. {@code null} when no level has it.
     */
    public static @Nullable class_1297 entityByUuid(class_3218 level, UUID uuid) {
        // The given level is searched first, so its match wins over one in another level with the
        // same UUID.
        class_1297 resolved = level.method_14190(uuid);
        if (resolved != null) return resolved;
        MinecraftServer server = level.method_8503();
        // With no server, only the given level is searched.
        if (server != null) {
            // Levels are tried in the server's iteration order and the first match is returned.
            for (class_3218 other : server.method_3738()) {
                resolved = other.method_14190(uuid);
                if (resolved != null) return resolved;
            }
        }
        return null;
    }

    /** Move {@code entity} to {@code (x, y, z)} with the given yaw and pitch. */
    public static void snapTo(class_1297 entity, double x, double y, double z, float yRot, float xRot) {
        entity.method_5808(x, y, z, yRot, xRot);
    }

    /** Interpolation-cancel hook; a no-op here. */
    public static void cancelInterpolation(class_1297 entity) {
    }

    /** The packet carrying the entity's current position and look. */
    public static class_2596<?> positionSyncPacket(class_1297 entity) {
        return new class_2777(entity);
    }

    /**
     * A client-bound connection attached to an {@code EmbeddedChannel}, whose
     * outgoing sends are dropped.
     */
    public static class_2535 silentConnection() {
        class_2535 conn = new class_2535(class_2598.field_11941) {
            // The empty override is what drops outgoing sends: nothing passed to it is written
            // anywhere.
            @Override
            public void method_52906(class_2596<?> packet, @Nullable class_7648 listener, boolean flush) {}

            // Inbound messages are cast to packets before being handed on; any other message type
            // throws ClassCastException.
            protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
                super.method_10770(ctx, (class_2596<?>) msg);
            }
        };
        // Netty's EmbeddedChannel adds conn to its pipeline and activates the channel, so the
        // connection is bound to a channel without a real socket.
        new EmbeddedChannel(conn);
        return conn;
    }

    // ── World / items / world effects / sounds ──────────────────────────────────

    /**
     * The dimension key for a dimension id; a null or unparsable id falls back to
     * the overworld.
     */
    public static class_5321<class_1937> dimensionKey(@Nullable String dimensionId) {
        // A null id goes straight to the overworld; a non-null id is parsed as given.
        class_2960 id = class_2960.method_12829(dimensionId == null ? "minecraft:overworld" : dimensionId);
        // An unparsable id yields null from the parse, for example a string with characters not
        // allowed in ids, and falls back to the overworld.
        if (id == null) id = class_2960.method_60654("minecraft:overworld");
        return class_5321.method_29179(class_7924.field_41223, id);
    }

    /** The dimension id of a level, null-safe: the inverse of {@link #dimensionKey}. */
    public static String dimensionId(@Nullable class_3218 level) {
        return level == null ? "minecraft:overworld" : level.method_27983().method_29177().toString();
    }

    /** The registered id of an item, or "" for an empty stack. */
    public static String itemId(class_1799 stack) {
        // A null stack is treated like an empty one and gives "".
        if (stack == null || stack.method_7960()) return "";
        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        return key == null ? "" : key.toString();
    }

    /**
     * Rebuild an item stack from a registered id + count (the inverse of
     * {@link #itemId}). Null, empty, unparsable, unknown or air ids yield the
     * empty stack; the count is at least 1.
     */
    public static class_1799 itemStack(@Nullable String itemId, int count) {
        // Each rejected case returns the shared empty stack rather than a new instance.
        if (itemId == null || itemId.isEmpty()) return class_1799.field_8037;
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(id);
        // Air counts as no item, so an air id round-trips to the empty stack like "" does.
        if (item == null || item == class_1802.field_8162) return class_1799.field_8037;
        // Zero or negative counts become 1: itemStack(id, 0) and itemStack(id, -5) both give a
        // count of 1.
        return new class_1799(item, Math.max(1, count));
    }

    /** Spawn a cosmetic lightning bolt at the given point, server-side. */
    public static void spawnLightning(class_3218 level, double x, double y, double z) {
        class_1538 bolt = new class_1538(class_1299.field_6112, level);
        // Position and flag are set before method_8649, so the bolt enters the level already
        // placed.
        bolt.method_5814(x, y, z);
        bolt.method_29498(true); // cosmetic only
        level.method_8649(bolt);
    }

    /** Spawn a falling anvil at the given point, server-side; the factory adds it to the level. */
    public static void spawnAnvil(class_3218 level, double x, double y, double z) {
        class_1540.method_40005(
                level, class_2338.method_49637(x, y, z), class_2246.field_10535.method_9564());
    }

    /** A particle burst at the given point. */
    public static void burst(class_3218 level, FxKinds.Burst burst, double x, double y, double z,
                              int count, double speed) {
        // A switch expression over the enum with no default must be exhaustive, so adding a Burst
        // constant does not compile until it is mapped here.
        class_2394 particle = switch (burst) {
            case POOF     -> class_2398.field_11203;
            case EXPLODE  -> class_2398.field_11236;
            case LAVA     -> class_2398.field_11239;
            case WITHER   -> class_2398.field_11216;
            case HIT      -> class_2398.field_11208;
            case BUBBLE   -> class_2398.field_11247;
            case INSTANT  -> class_2398.field_11213;
            case ENDROD   -> class_2398.field_11207;
        };
        level.method_14199(particle, x, y, z, count, 0.0, 0.3, 0.0, speed);
    }

    /** A positioned one-shot sound at the given point. */
    public static void sound(class_3218 level, FxKinds.Ambient ambient, double x, double y, double z) {
        // Exhaustive like the particle switch: every new Ambient constant needs a sound here.
        class_3414 sound = switch (ambient) {
            case THUNDER  -> class_3417.field_14865;
            // This constant is not a class_3414 itself; comp_349() yields one.
            case EXPLODE  -> class_3417.field_15152.comp_349();
            case FIRE     -> class_3417.field_14993;
            case WITHER   -> class_3417.field_15163;
            case HURT     -> class_3417.field_15115;
            case DROWN    -> class_3417.field_15205;
            case POISON   -> class_3417.field_19149;
            case TELEPORT -> class_3417.field_14879;
        };
        level.method_43128(null, x, y, z, sound, class_3419.field_15248, 1.0f, 1.0f);
    }
}
