// Stand-in for Flashback (EditorScene): a scene's keyframe tracks.
package com.moulberry.flashback.state;

import java.util.ArrayList;
import java.util.List;

public class EditorScene {
    public final List<KeyframeTrack> keyframeTracks = new ArrayList<>();
}
