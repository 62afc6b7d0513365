// Stand-in for Flashback (EditorState): skin and name overrides, and scenes under a read/write lock.
package com.moulberry.flashback.state;

import com.mojang.authlib.GameProfile;
import com.moulberry.flashback.FilePlayerSkin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.StampedLock;

public class EditorState {
    public final Map<UUID, GameProfile> skinOverride = new HashMap<>();
    public final Map<UUID, FilePlayerSkin> skinOverrideFromFile = new HashMap<>();
    public final Map<UUID, String> nameOverride = new HashMap<>();
    /**
     * Holds a single scene, where Flashback's editor state keeps a list of scenes.
     */
    private final EditorScene scene = new EditorScene();
    private final StampedLock lock = new StampedLock();
    private boolean dirty;

    public long acquireRead() { return lock.readLock(); }

    public long acquireWrite() { return lock.writeLock(); }

    public void release(long stamp) { lock.unlock(stamp); }

    public EditorScene getCurrentScene(long stamp) {
        if (!lock.validate(stamp)) throw new IllegalStateException("The editor state is not locked");
        return scene;
    }

    public void markDirty() { dirty = true; }
}
