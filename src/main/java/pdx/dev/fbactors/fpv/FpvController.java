package pdx.dev.fbactors.fpv;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.keyframe.impl.CameraKeyframe;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.state.EditorScene;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;
import com.moulberry.flashback.state.KeyframeTrack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flies a drone camera through a Flashback replay and converts the flown path into {@link CameraKeyframe}s
 * on the scene's drone keyframe track.
 *
 * The camera follows the player's mouse look and is moved with W/A/S/D, Space (up) and Shift/Ctrl (down).
 * While recording, one sample is stored per replay tick (a re-visited tick overwrites its sample). Editor state
 * mutations triggered from outside are dispatched via {@link ReplayServer#execute(Runnable)}.
 */
public final class FpvController {

    /**
     * Also used by runOnReplay to log a failed task, so drone action errors show up under this
     * logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("fbactors/dronecam");
    private static final FpvConfig CFG = new FpvConfig();

    // Session state.
    private static boolean lastActive = false;
    private static volatile boolean homed = false;
    private static volatile long cachedWindowHandle = 0L;
    // Display-only summary of the most recent conversion.
    private static volatile int lastWrittenCount = -1;
    /**
     * Stays 0 until the first conversion, so lastWriteAgeMs() is then time since the epoch; check
     * lastWrittenCount() for -1 first.
     */
    private static volatile long lastWriteMillis = 0L;

    // Drone state.
    private static double px, py, pz;                              // flown camera position
    /**
     * Matches what mouseLook() builds for a player yaw and pitch of zero, so the camera faces +Z
     * before the first look update.
     */
    private static final Quaternionf ATTITUDE = new Quaternionf().rotationY((float) Math.PI);

    // Drone session buffer: replay tick -> recorded flown position (a re-visited tick overwrites its sample).
    private static final ConcurrentSkipListMap<Integer, Sample> SAMPLES = new ConcurrentSkipListMap<>();
    /**
     * Dedup key for sampling; -1 lets the next non-negative tick be stored.
     */
    private static volatile int lastSampleTick = -1;
    /**
     * -1 means there is no previous frame, so the next frameTick moves the camera by zero.
     */
    private static volatile long lastFrameNanos = -1L;

    private FpvController() {}

    public static FpvConfig cfg() { return CFG; }

    /**
     * Homing is cleared so the camera snaps back to the player on the next active frame.
     */
    public static void load() { CFG.load(); homed = false; }

    public static void save() { CFG.save(); }

    /** True when a replay is running, its scene has a drone track, and drone mode is active. */
    public static boolean active() {
        ReplayServer server = Flashback.getReplayServer();
        return server != null && droneTrackInScene() != null && DroneMode.isActive();
    }

    /** Samples recorded during the current session. */
    public static int recordedTickCount() { return SAMPLES.size(); }

    /** True while drone mode is in its recording phase. */
    public static boolean isRecording() { return DroneMode.phase() == DroneMode.Phase.RECORDING; }

    /** Keyframes written by the most recent conversion; -1 when nothing has been written yet. */
    public static int lastWrittenCount() { return lastWrittenCount; }

    /** Milliseconds since the most recent conversion. */
    public static long lastWriteAgeMs() { return System.currentTimeMillis() - lastWriteMillis; }

    /** Reset the session buffer, homing, window handle and frame timing. */
    public static void beginSetup() {
        SAMPLES.clear();
        lastSampleTick = -1;
        homed = false;
        cachedWindowHandle = 0L;
        lastFrameNanos = -1L;
    }

    /** Reset the cached window handle and the sample dedup tick at the start of a recording. */
    public static void startRecording() {
        cachedWindowHandle = 0L;
        lastSampleTick = -1;
    }

    /** Convert the recorded flight, record the written count + timestamp for display, and return the count. */
    public static int convertAndReturn() {
        int written = convertRecordedPath();
        lastWrittenCount = written;
        lastWriteMillis = System.currentTimeMillis();
        return written;
    }

    /** Append a fresh drone track to the current scene if one is not already present. */
    public static void ensureDroneTrack() {
        EditorState state = EditorStateManager.getCurrent();
        if (state == null) {
            return;
        }
        // Write lock is held while the scene is checked and changed, and released in finally even
        // on the early returns.
        long s = state.acquireWrite();
        try {
            EditorScene scene = state.getCurrentScene(s);
            if (scene == null || droneTrackOf(scene) != null) {
                return;
            }
            KeyframeTrack drone = new KeyframeTrack(DroneKeyframeType.INSTANCE);
            drone.customName = "Drone";
            scene.keyframeTracks.add(drone);
            state.markDirty();
        } finally {
            state.release(s);
        }
    }

    /** Convert the drone recording into editor keyframes on the replay thread and record the written count for display. */
    public static void convertDroneRecording() {
        // Same work as convertAndReturn(), but deferred to the replay thread; if there is no
        // replay server nothing happens.
        runOnReplay(FpvController::doConvert);
    }

    /** Wipe the drone recording — the live session buffer and the scene's drone keyframes — via the replay thread. */
    public static void clearDroneRecording() {
        runOnReplay(() -> {
            SAMPLES.clear();
            lastSampleTick = -1;
            clearDroneKeyframes();
        });
    }

    private static void doConvert() {
        int written = convertRecordedPath();
        lastWrittenCount = written;
        lastWriteMillis = System.currentTimeMillis();
    }

    private static void runOnReplay(Runnable task) {
        ReplayServer server = Flashback.getReplayServer();
        // Without a replay server the task is dropped silently, not queued.
        if (server == null) {
            return;
        }
        server.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("Drone action failed", t);
            }
        });
    }

    /** Per-frame update: capture input, fly the camera, and (every new replay tick while recording) store a sample. */
    public static void frameTick(double dt, @Nullable Object camera) {
        ReplayServer server = Flashback.getReplayServer();
        if (server == null) {
            // No replay: reset the session so a future replay re-homes cleanly.
            SAMPLES.clear();
            lastSampleTick = -1;
            homed = false;
            lastFrameNanos = -1L;
            return;
        }

        boolean isActive = active();
        // Turning drone mode on or off forces a re-home and a fresh window handle lookup.
        if (isActive != lastActive) { homed = false; cachedWindowHandle = 0L; lastActive = isActive; }
        if (!isActive) return;

        if (!homed) homeFromPlayer();
        // Homing needs mc.field_1724; until it is non-null, no movement or sampling happens.
        if (!homed) return;

        long nowNanos = System.nanoTime();
        // Frame time is clamped to [0, 0.1] s so a stall cannot teleport the camera; a 250 ms
        // hitch moves camSpeed × 0.1.
        double delta = lastFrameNanos < 0 ? 0.0 : Math.min(Math.max((nowNanos - lastFrameNanos) / 1_000_000_000.0, 0.0), 0.1);
        lastFrameNanos = nowNanos;

        mouseLook();

        // GLFW key polling.
        long window = glfwWindowHandle();
        double yaw = Math.toRadians(lookYawDeg());
        // Yaw 0 flies toward +Z with right toward -X; at yaw 90 forward is -X and right is -Z.
        float fwdX = (float) -Math.sin(yaw), fwdZ = (float) Math.cos(yaw);
        float rightX = (float) -Math.cos(yaw), rightZ = (float) -Math.sin(yaw);
        boolean w = glfwKey(window, GLFW.GLFW_KEY_W) != 0, s = glfwKey(window, GLFW.GLFW_KEY_S) != 0;
        boolean a = glfwKey(window, GLFW.GLFW_KEY_A) != 0, d = glfwKey(window, GLFW.GLFW_KEY_D) != 0;
        boolean up = glfwKey(window, GLFW.GLFW_KEY_SPACE) != 0;
        boolean down = glfwKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) != 0 || glfwKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) != 0;
        double spd = CFG.camSpeed * delta;
        double mx = 0, my = 0, mz = 0;
        if (w) { mx += fwdX * spd; mz += fwdZ * spd; }
        if (s) { mx -= fwdX * spd; mz -= fwdZ * spd; }
        if (d) { mx += rightX * spd; mz += rightZ * spd; }
        if (a) { mx -= rightX * spd; mz -= rightZ * spd; }
        if (up) { my += spd; }
        if (down) { my -= spd; }
        px += mx; py += my; pz += mz;

        int tick = server.getReplayTick();
        // One sample per tick: frames on the same tick keep the first position, and a tick
        // re-entered later overwrites its sample. Negative ticks are never stored.
        if (DroneMode.phase() == DroneMode.Phase.RECORDING && tick != lastSampleTick && tick >= 0) {
            SAMPLES.put(tick, new Sample(px, py, pz));
            lastSampleTick = tick;
        }
    }

    public static Quaternionf viewQuaternion() { return ATTITUDE; }

    // Camera world position.
    public static double cameraX() { return px; }
    public static double cameraY() { return py; }
    public static double cameraZ() { return pz; }

    /**
     * Build the editor {@link CameraKeyframe} spline from the recorded drone samples and replace the scene's
     * drone track keyframes.
     * @return the number of keyframes written, or 0 when the recording is too short or there is no drone track.
     */
    public static int convertRecordedPath() {
        // A path needs at least two points to derive headings.
        if (SAMPLES.size() < 2) return 0;

        // Min spacing between kept keyframes, in ticks.
        final int minGap = 4;
        List<Integer> ticks = new ArrayList<>(SAMPLES.navigableKeySet());
        List<Integer> keptTicks = new ArrayList<>();
        // Starting minGap before the first tick guarantees it is kept; ticks 10, 11, 12, 14, 15
        // keep 10 and 14.
        int lastKept = ticks.get(0) - minGap;
        for (int tick : ticks) {
            if (tick - lastKept >= minGap) { keptTicks.add(tick); lastKept = tick; }
        }
        if (keptTicks.size() < 2) return 0;

        int n = keptTicks.size();
        double[] vx = new double[n], vy = new double[n], vz = new double[n];
        for (int i = 0; i < n; i++) {
            Sample s = SAMPLES.get(keptTicks.get(i));
            // A key taken above can vanish if the buffer is cleared meanwhile; then the track is
            // left untouched.
            if (s == null) return 0;
            vx[i] = s.x(); vy[i] = s.y(); vz[i] = s.z();
        }
        // Smooth positions with a moving average.
        smooth(vx); smooth(vy); smooth(vz);

        float[] yaws = new float[n], pitches = new float[n], rolls = new float[n];
        for (int i = 0; i < n; i++) {
            // Central difference, one-sided at the two ends.
            int p = Math.max(0, i - 1), q = Math.min(n - 1, i + 1);
            double dx = vx[q] - vx[p], dy = vy[q] - vy[p], dz = vz[q] - vz[p];
            // Full 3D chord length, so dy / chord is the sine of the climb angle.
            double chord = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Near-stationary points reuse the previous heading; a stationary first point keeps 0,
            // 0, 0.
            if (chord < 1.0E-4) {
                if (i > 0) { yaws[i] = yaws[i - 1]; pitches[i] = pitches[i - 1]; rolls[i] = rolls[i - 1]; }
                continue;
            }
            // Same yaw convention as lookYawDeg(), so recorded headings match how the drone was
            // steered.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // A positive pitch looks down, so a climb gives a negative one, as mouseLook() negates.
            float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -dy / chord))));
            yaws[i] = yaw; pitches[i] = pitch;
            // auto-bank: roll proportional to the heading change rate
            if (i > 0) {
                // Wrapping keeps a crossing of ±180 small: 170 then -170 gives 20, not -340.
                float dYaw = wrapDegrees(yaw - yaws[i - 1]);
                if (dYaw != 0f) {
                    int dt = Math.max(1, keptTicks.get(i) - keptTicks.get(i - 1));
                    // Degrees per 20 ticks; 12° over 4 ticks gives 60, a roll of 18 × bankStrength
                    // before the ±60 clamp.
                    double yawRate = dYaw * 20.0 / dt;
                    float roll = (float) (yawRate * 0.3 * CFG.bankStrength);
                    rolls[i] = Math.max(-60f, Math.min(60f, roll));
                }
            }
        }

        EditorState state = EditorStateManager.getCurrent();
        if (state == null) return 0;
        long s = state.acquireWrite();
        int written;
        try {
            EditorScene scene = state.getCurrentScene(s);
            KeyframeTrack track = scene == null ? null : droneTrackOf(scene);
            // Returning here keeps the recorded samples, so conversion can be retried once a drone
            // track exists.
            if (track == null) return 0;
            if (track.customName == null || track.customName.isBlank()) track.customName = "Drone path";
            // Existing drone keyframes are replaced, not merged.
            track.keyframesByTick.clear();
            for (int i = 0; i < n; i++) {
                int tick = keptTicks.get(i);
                track.keyframesByTick.put(tick, new CameraKeyframe(new Vector3d(vx[i], vy[i], vz[i]), yaws[i], pitches[i], rolls[i]));
            }
            written = n;
            state.markDirty();
        } finally {
            state.release(s);
        }
        // Clear the buffer and reset homing so the next session re-homes.
        SAMPLES.clear();
        lastSampleTick = -1;
        homed = false;
        cachedWindowHandle = 0L;
        return written;
    }

    private static @Nullable KeyframeTrack droneTrackInScene() {
        EditorState state = EditorStateManager.getCurrent();
        if (state == null) return null;
        long s = state.acquireRead();
        try {
            EditorScene scene = state.getCurrentScene(s);
            return scene == null ? null : droneTrackOf(scene);
        } finally {
            state.release(s);
        }
    }

    private static @Nullable KeyframeTrack droneTrackOf(EditorScene scene) {
        for (KeyframeTrack t : scene.keyframeTracks) {
            if (t.keyframeType instanceof DroneKeyframeType) return t;
        }
        return null;
    }

    private static void clearDroneKeyframes() {
        EditorState state = EditorStateManager.getCurrent();
        if (state == null) return;
        long s = state.acquireWrite();
        try {
            EditorScene scene = state.getCurrentScene(s);
            KeyframeTrack track = scene == null ? null : droneTrackOf(scene);
            if (track == null) return;
            track.keyframesByTick.clear();
            state.markDirty();
        } finally {
            state.release(s);
        }
    }

    /**
     * Two passes of a 5-wide moving average, narrower near the ends; [0,0,10,0,0] becomes
     * [3.33,2.5,2,2.5,3.33] after one pass, so endpoints shift as well.
     */
    private static void smooth(double[] values) {
        int n = values.length;
        for (int pass = 0; pass < 2; pass++) {
            double[] out = new double[n];
            for (int i = 0; i < n; i++) {
                double sum = 0; int count = 0;
                for (int k = Math.max(0, i - 2); k <= Math.min(n - 1, i + 2); k++) { sum += values[k]; count++; }
                out[i] = sum / count;
            }
            System.arraycopy(out, 0, values, 0, n);
        }
    }

    /**
     * Result lies in [-180, 180); Java % keeps the sign, so 190 gives -170 and -340 gives 20.
     */
    private static float wrapDegrees(float deg) {
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        else if (deg < -180f) deg += 360f;
        return deg;
    }

    /** Captured drone sample: recorded flown camera position. */
    private record Sample(double x, double y, double z) {}

    // ── GLFW key polling ───

    private static int glfwKey(long window, int key) {
        // A zero handle reports every key as released, so the camera can still turn but not move.
        return window == 0L ? 0 : (GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS ? 1 : 0);
    }

    /** Resolve the GLFW window handle to poll keys on, caching it until reset. */
    private static long glfwWindowHandle() {
        if (cachedWindowHandle != 0L) return cachedWindowHandle;
        // Current-context first, then reflective Window lookup as fallback.
        long ctx = GLFW.glfwGetCurrentContext();
        // Tries the current GL context first; a non-zero result is cached until a reset clears it.
        if (ctx != 0L) return (cachedWindowHandle = ctx);
        Object window = class_310.method_1551().method_22683();
        // Names are tried in order; the first declared no-arg method that exists is used.
        for (String name : new String[]{"handle", "getHandle", "getWindow"}) {
            try {
                Method m = window.getClass().getDeclaredMethod(name);
                m.setAccessible(true);
                return (cachedWindowHandle = (Long) m.invoke(window));
            } catch (ReflectiveOperationException ignored) {}
        }
        // Caching 0 leaves the cache empty, so the lookup runs again on the next frame.
        return (cachedWindowHandle = 0L); // unresolved: no key input
    }

    // ── mouse look + homing ─────────────────────────────────────────────────────────────

    /** Mirror the player's live look rotation into the camera attitude. */
    private static void mouseLook() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // The π offset makes a player yaw of 0 face +Z, matching ATTITUDE's initial value.
        float yaw = (float) Math.PI - (float) Math.toRadians(mc.field_1724.method_36454());
        float pitch = -(float) Math.toRadians(mc.field_1724.method_36455());
        ATTITUDE.set(new Quaternionf().rotationYXZ(yaw, pitch, 0f));
    }

    /** The yaw (degrees) the camera flies along: the drone's own facing. */
    private static float lookYawDeg() {
        Vector3f facing = new Vector3f(0f, 0f, -1f).rotate(ATTITUDE);
        // Round-trips to the player's yaw while pitch is inside ±90°: yaw 90 gives facing (-1, 0,
        // 0), hence 90°.
        return (float) Math.toDegrees(Math.atan2(-facing.x, facing.z));
    }

    /** Home the flown camera at the player's eye position and facing. */
    private static void homeFromPlayer() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        px = mc.field_1724.method_23317();
        py = mc.field_1724.method_23318() + mc.field_1724.method_5751();
        pz = mc.field_1724.method_23321();
        mouseLook();
        // Re-homing lets the current tick be sampled again from the new position.
        lastSampleTick = -1;
        homed = true;
    }

}
