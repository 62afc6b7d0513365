/*
 * Passes the clear, file and name skin actions straight to ActorSkins. It also builds an ImGui
 * menu from the entries returned by method_2880 of the current handler, and the chosen profile
 * goes to ActorSkins.applyProfile. profiles drops the actor's own take id and blank names, sorts
 * the rest by name ignoring case and caps them at MAX_ENTRIES. With no handler, the menu shows a
 * disabled note and command does nothing.
 */
package pdx.dev.fbactors.ui;

import com.mojang.authlib.GameProfile;

import imgui.moulberry90.ImGui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import pdx.dev.fbactors.actor.Actor;
import pdx.dev.fbactors.actor.ActorSkins;
import pdx.dev.fbactors.compat.Compat;

/** Forwards actor-skin actions to ActorSkins and lists the replay's players. */
public final class ActorSkinBridge {
    /**
     * With 30 eligible players, only the first 24 in name order are listed.
     */
    private static final int MAX_ENTRIES = 24;

    private ActorSkinBridge() {}

    public static void clear(Actor actor) {
        ActorSkins.clear(actor);
    }

    public static void applyFile(Actor actor, String path) {
        ActorSkins.applyFile(actor, path);
    }

    public static void applyName(Actor actor, String name) {
        ActorSkins.applyName(actor, name);
    }

    public static void playerMenu(Actor actor) {
        List<GameProfile> profiles = profiles(actor);
        if (profiles.isEmpty()) {
            ImGui.textDisabled("No players in this replay");
            return;
        }
        // Labelled by name, applied with the player's full profile.
        for (int i = 0; i < profiles.size(); i++) {
            GameProfile profile = profiles.get(i);
            // ImGui hides the text after ##, so the index keeps IDs unique when two players share
            // a name.
            if (ImGui.menuItem(Compat.profileName(profile) + "##skin" + i)) {
                ActorSkins.applyProfile(actor, profile);
            }
        }
    }

    /** Sends a command through the current connection, if any. */
    public static void command(String command) {
        // The handler is looked up on every call and may be null.
        class_634 handler = class_310.method_1551().method_1562();
        if (handler != null) {
            handler.method_45730(command);
        }
    }

    private static List<GameProfile> profiles(Actor actor) {
        List<GameProfile> profiles = new ArrayList<>();
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) {
            return profiles;
        }
        for (class_640 entry : handler.method_2880()) {
            GameProfile profile = entry.method_2966();
            String name = Compat.profileName(profile);
            // Null and blank names are dropped here, so the sort below never compares a null name.
            if (Compat.profileId(profile).equals(actor.take.id) || name == null || name.isBlank()) {
                continue;
            }
            profiles.add(profile);
        }
        profiles.sort(Comparator.comparing(Compat::profileName, String.CASE_INSENSITIVE_ORDER));
        if (profiles.size() > MAX_ENTRIES) {
            // subList returns a view backed by the sorted list rather than a new list.
            return profiles.subList(0, MAX_ENTRIES);
        }
        return profiles;
    }
}
