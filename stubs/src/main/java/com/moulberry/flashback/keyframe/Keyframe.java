// Stand-in for Flashback (Keyframe): a keyframe turns into the change it applies.
package com.moulberry.flashback.keyframe;

import com.moulberry.flashback.keyframe.change.KeyframeChange;

public abstract class Keyframe {
    public abstract KeyframeChange createChange();
}
