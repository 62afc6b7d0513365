// Stand-in for Flashback (KeyframeType): a kind of keyframe track.
package com.moulberry.flashback.keyframe;

import com.moulberry.flashback.keyframe.change.KeyframeChange;

public interface KeyframeType<T extends Keyframe> {
    String name();

    String id();

    T createDirect();

    KeyframeCreatePopup<T> createPopup();

    Class<? extends KeyframeChange> keyframeChangeType();

    /** Builds a keyframe from a popup; null while the popup is still open. */
    interface KeyframeCreatePopup<T extends Keyframe> {
        T render();
    }
}
