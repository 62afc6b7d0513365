// Stand-in for Flashback (EditorStateManager): the editor state of the open replay.
package com.moulberry.flashback.state;

public final class EditorStateManager {
    private static EditorState current;

    private EditorStateManager() {}

    public static EditorState getCurrent() { return current; }

    public static void setCurrent(EditorState state) { current = state; }
}
