// Stand-in for Flashback (KeyframeChange): what a keyframe does to the game when played.
package com.moulberry.flashback.keyframe.change;

import com.moulberry.flashback.keyframe.handler.MinecraftKeyframeHandler;

public interface KeyframeChange {
    void apply(MinecraftKeyframeHandler handler);
}
