package pdx.dev.fbactors.actor;

import com.mojang.authlib.GameProfile;
import com.moulberry.flashback.FilePlayerSkin;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;

import java.nio.file.Files;
import java.nio.file.Path;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.compat.Compat;

/**
 * Skin and name plumbing for actor clones, through Flashback's per-player
 * skin and name overrides in {@code EditorState}, keyed by the take id.
 *
 * <p><b>The default skin.</b> A PNG at
 * {@code <flashback-data>/fbactors/default_skin.png} is applied to actors
 * that have no skin override of their own.
 */
public final class ActorSkins {
    private static final String DEFAULT_SKIN_FILE = "default_skin.png";

    private ActorSkins() { }

    public static Path defaultSkinPath() {
        return Flashback.getDataDirectory().resolve("fbactors").resolve(DEFAULT_SKIN_FILE);
    }

    /** Apply the default skin to {@code actor} unless it already has a skin of its own. */
    public static void applyDefault(Actor actor) {
        Path skin = defaultSkinPath();
        // Without the PNG nothing is applied.
        if (!Files.isRegularFile(skin)) return;
        EditorState editorState = EditorStateManager.getCurrent();
        if (editorState == null) return;
        // An entry in either override map counts as the actor's own skin.
        if (editorState.skinOverrideFromFile.containsKey(actor.take.id)
                || editorState.skinOverride.containsKey(actor.take.id)) {
            return; // already has its own skin
        }
        try {
            editorState.skinOverrideFromFile.put(actor.take.id, new FilePlayerSkin(skin.toString()));
        } catch (Exception e) {
            FlashbackActors.LOGGER.warn("Could not apply default actor skin", e);
        }
    }

    /** Give {@code actor} the skin of {@code profile}. */
    public static void applyProfile(Actor actor, GameProfile profile) {
        EditorState editorState = EditorStateManager.getCurrent();
        if (editorState == null) return;
        // The two skin maps are kept exclusive: setting one removes the actor's entry from the
        // other.
        editorState.skinOverrideFromFile.remove(actor.take.id);
        editorState.skinOverride.put(actor.take.id, profile);
        actor.take.skinName = Compat.profileName(profile);
        editorState.markDirty();
    }

    /** Give {@code actor} a skin PNG from {@code path}. */
    public static void applyFile(Actor actor, String path) {
        EditorState editorState = EditorStateManager.getCurrent();
        if (editorState == null || path == null || path.isBlank()) return;
        try {
            // As in applyProfile, the profile override is removed before the file one is set.
            editorState.skinOverride.remove(actor.take.id);
            editorState.skinOverrideFromFile.put(actor.take.id, new FilePlayerSkin(path.trim()));
            // A file skin has no profile name to record.
            actor.take.skinName = null;
            editorState.markDirty();
        } catch (Exception e) {
            FlashbackActors.LOGGER.warn("Could not apply actor skin from {}", path, e);
        }
    }

    /** Remove {@code actor}'s skin overrides. */
    public static void clear(Actor actor) {
        EditorState editorState = EditorStateManager.getCurrent();
        if (editorState == null) return;
        editorState.skinOverride.remove(actor.take.id);
        editorState.skinOverrideFromFile.remove(actor.take.id);
        actor.take.skinName = null;
        editorState.markDirty();
    }

    /** Set (or clear, when blank) the display-name override for {@code actor}. */
    public static void applyName(Actor actor, String name) {
        EditorState editorState = EditorStateManager.getCurrent();
        if (editorState == null) return;
        // Null or blank removes the override rather than storing an empty name.
        if (name == null || name.isBlank()) {
            editorState.nameOverride.remove(actor.take.id);
        } else {
            editorState.nameOverride.put(actor.take.id, name.trim());
        }
        editorState.markDirty();
    }
}
