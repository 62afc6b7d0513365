// Stand-in for Flashback (KeyframeTrack): a track's type, custom name and keyframes by tick.
package com.moulberry.flashback.state;

import com.moulberry.flashback.keyframe.Keyframe;
import com.moulberry.flashback.keyframe.KeyframeType;

import java.util.TreeMap;

public class KeyframeTrack {
    public final KeyframeType<?> keyframeType;
    public final TreeMap<Integer, Keyframe> keyframesByTick = new TreeMap<>();
    public String customName;

    public KeyframeTrack(KeyframeType<?> keyframeType) {
        this.keyframeType = keyframeType;
    }

    public String displayName() {
        return customName != null ? customName : keyframeType.name();
    }
}
