/*
 * Checks FpvController's conversion of a recorded flight into drone keyframes, and FpvConfig's
 * loading of its settings file. The first test reaches into FpvController's private static SAMPLES
 * map and its nested Sample class by reflection to plant samples tick by tick, then runs
 * convertRecordedPath against an EditorState made current through EditorStateManager, first
 * without and then with a drone track. The second writes raw settings files into a temporary game
 * directory and loads each into a fresh FpvConfig.
 */
package pdx.dev.fbactors.fpv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.keyframe.impl.CameraKeyframe;
import com.moulberry.flashback.state.EditorState;
import com.moulberry.flashback.state.EditorStateManager;
import com.moulberry.flashback.state.KeyframeTrack;

import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FpvRulesTest {
    @TempDir
    Path gameDir;

    @Test
    @SuppressWarnings("unchecked")
    void recordedPathBecomesSpacedSmoothedBankedKeyframes() throws Exception {
        // SAMPLES is static, so what the test plants stays in FpvController across calls until a
        // conversion consumes it.
        Field field = FpvController.class.getDeclaredField("SAMPLES");
        field.setAccessible(true);
        Map<Integer, Object> samples = (Map<Integer, Object>) field.get(null);
        // Sample takes three doubles, filled as x, y and z in the loop below.
        Constructor<?> sample = Class.forName(FpvController.class.getName() + "$Sample")
                .getDeclaredConstructor(double.class, double.class, double.class);
        sample.setAccessible(true);
        // a left-hand arc flown at 2.5 degrees a tick through yaw 180, ticks 0..32 without 4;
        // y is 12 on tick 9 only, and 100 on the dropped tick 10
        double x = 0, z = 0;
        // Each tick steps 0.5 blocks along a heading that grows by 2.5 degrees, from 140 at tick 0
        // to 220 at tick 32, so the path bends the same way throughout.
        for (int t = 0; t <= 32; t++) {
            double yaw = Math.toRadians(140 + 2.5 * t);
            x -= Math.sin(yaw) * 0.5;
            z += Math.cos(yaw) * 0.5;
            // Dropping tick 4 leaves 32 of the 33 ticks 0..32, the count recordedTickCount reports
            // before conversion.
            if (t != 4) samples.put(t, sample.newInstance(x, t == 9 ? 12.0 : t == 10 ? 100.0 : 0.0, z));
        }
        EditorState state = new EditorState();
        EditorStateManager.setCurrent(state);
        // no drone track yet: nothing written, the recording stays for a later try
        assertEquals(0, FpvController.convertRecordedPath());
        assertEquals(32, FpvController.recordedTickCount());

        // The track is added under a write stamp that is released right after; convertRecordedPath
        // then has a drone track to fill.
        KeyframeTrack track = new KeyframeTrack(DroneKeyframeType.INSTANCE);
        long stamp = state.acquireWrite();
        state.getCurrentScene(stamp).keyframeTracks.add(track);
        state.release(stamp);
        // Eight keyframes are written and the recording is emptied; tick 10 is not among the
        // expected ticks, so its y of 100 never reaches a keyframe.
        assertEquals(8, FpvController.convertRecordedPath());
        assertEquals(0, FpvController.recordedTickCount());
        assertEquals(List.of(0, 5, 9, 13, 17, 21, 25, 29), List.copyOf(track.keyframesByTick.keySet()));
        // y [0, 0, 12, 0, 0, 0, 0, 0] after two passes of the moving average
        double[] y = track.keyframesByTick.values().stream().mapToDouble(k -> ((CameraKeyframe) k).position.y).toArray();
        // The expected values fit a window of two either side, cut short at the ends: pass one
        // gives [4, 3, 2.4, 2.4, 2.4, 0, 0, 0], and pass two gives (4 + 3 + 2.4) / 3 = 47/15 at
        // index 0 and 14.2 / 5 = 2.84 at index 2.
        assertEquals(47 / 15.0, y[0], 1e-9);
        assertEquals(2.84, y[2], 1e-9);
        // Index 4 averages 2.4, 2.4, 2.4, 0 and 0 to 1.44; index 7 sees only zeros after pass one.
        assertEquals(1.44, y[4], 1e-9);
        assertEquals(0, y[7], 1e-9);
        // headings from 169.8 through 180 to -170.5; the turn banks the same way all along (3 to 7
        // degrees), also from 179.9 to -177.4
        for (int tick : List.of(5, 9, 13, 17, 21, 25, 29)) {
            CameraKeyframe k = (CameraKeyframe) track.keyframesByTick.get(tick);
            assertTrue(Math.abs(k.yaw) > 165 && k.roll > 3 && k.roll < 7, k.toString());
        }
        // past tick 9 the path sinks, so the camera looks down: a positive pitch
        assertTrue(((CameraKeyframe) track.keyframesByTick.get(13)).pitch > 0, track.keyframesByTick.toString());
    }

    /**
     * Writes the magic and version, then the enabled flag, camSpeed, turnSpeed and bankStrength in
     * that order, read back below as true, 30, 200 and 0.5.
     */
    private static void write(int magic, int version) throws Exception {
        // The temporary game directory starts empty, so the parent folders are made first.
        Files.createDirectories(FpvConfig.path().getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(FpvConfig.path()))) {
            out.writeInt(magic);
            out.writeInt(version);
            out.writeBoolean(true);
            out.writeFloat(30f);
            out.writeFloat(200f);
            out.writeFloat(0.5f);
        }
    }

    @Test
    void configRefusesAnotherKindOfFileOrANewerVersion() throws Exception {
        // The class_310 is built over the temporary directory before any FpvConfig.path() call.
        new class_310(gameDir.toFile(), new class_1041(0));
        int magic = 0x44524E31;
        // One file has a different magic with version 1, the other the right magic with version 2;
        // both leave the defaults of 14 and 90 in place.
        for (int[] refused : new int[][] {{0x54414B45, 1}, {magic, 2}}) {
            write(refused[0], refused[1]);
            FpvConfig cfg = new FpvConfig();
            cfg.load();
            assertEquals(14f, cfg.camSpeed);
            assertEquals(90f, cfg.turnSpeed);
        }
        // With the right magic and version 1, all four stored values replace the defaults.
        write(magic, 1);
        FpvConfig cfg = new FpvConfig();
        cfg.load();
        assertEquals(30f, cfg.camSpeed);
        assertEquals(200f, cfg.turnSpeed);
        assertEquals(0.5f, cfg.bankStrength);
        assertTrue(cfg.enabled);
    }
}
