package pdx.dev.fbactors.fpv;

import com.moulberry.flashback.playback.ReplayServer;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

import pdx.dev.fbactors.FlashbackActors;

/**
 * The drone take flow: setup with the replay paused, a countdown started by
 * {@code /start}, recording with the replay running, then finish.
 */
public final class DroneMode {

    public enum Phase {
        IDLE,        // nothing armed
        SETUP,       // replay paused; fly the rig, /start begins the countdown
        COUNTDOWN,   // seconds shown as titles, then recording
        RECORDING,   // the take is being recorded
    }

    /**
     * Volatile so other threads see phase changes; the counters are read only by this flow.
     */
    private static volatile Phase phase = Phase.IDLE;
    private static int countdownTicks = 0;
    private static int lastShownSecond = -1;

    private DroneMode() {}

    public static Phase phase() { return phase; }

    /** True from setup until the take is finished. */
    public static boolean isActive() { return phase != Phase.IDLE; }

    /** Whether Flashback's own camera is suppressed: true in every non-idle phase. */
    public static boolean suppressesCamera() { return phase != Phase.IDLE; }

    /**
     * Enter setup: pause the replay, begin FPV setup and show the take title.
     */
    public static void enterSetup(ReplayServer replay, class_3222 viewer) {
        phase = Phase.SETUP;
        replay.replayPaused = true;
        FpvController.beginSetup();
        title(viewer, "Drone take", "Get ready, then /start");
        actionBar(viewer, "Drone take: fly us through the shot, then /start when ready");
        FlashbackActors.LOGGER.info("Drone setup at tick {}", replay.getReplayTick());
    }

    /**
     * Begin the countdown. Returns false unless in setup.
     */
    public static boolean beginCountdown(int seconds) {
        if (phase != Phase.SETUP) return false;
        // Three seconds gives 60 ticks. Zero or negative seconds give 1 tick, so recording starts
        // on the next tick.
        countdownTicks = Math.max(1, seconds * 20);
        // Reset so that the first tick always shows its second.
        lastShownSecond = -1;
        phase = Phase.COUNTDOWN;
        return true;
    }

    /** Advances the countdown; recording starts when it runs out. */
    public static void tick(ReplayServer replay, class_3222 viewer, int replayTick) {
        // Ticks outside the countdown do nothing, so this is safe to call every tick.
        if (phase != Phase.COUNTDOWN) return;
        countdownTicks--;
        // seconds remaining, rounded up
        int second = (countdownTicks + 19) / 20;
        // The last tick's title is shown once, below, as recording starts.
        if (second > 0 && second != lastShownSecond) {
            lastShownSecond = second;
            countdown(viewer, second);
        }
        if (countdownTicks <= 0) {
            phase = Phase.RECORDING;
            countdown(viewer, 0);
            FpvController.startRecording();
            // Unpaused only after recording has started, so the take covers the replay from this
            // tick on.
            replay.replayPaused = false; // the replay runs while recording
            FlashbackActors.LOGGER.info("Recording drone take from tick {}", replayTick);
        }
    }

    /**
     * End the take: convert the recording if one was running, return to idle and
     * pause the replay. Returns the number written, 0 if nothing was recorded.
     */
    public static int finish(ReplayServer replay, class_3222 viewer) {
        // Captured before the phase is reset below. Finishing from setup or countdown converts
        // nothing and counts as cancelled.
        boolean wasRecording = phase == Phase.RECORDING;
        clearTitles(viewer);
        int written = wasRecording ? FpvController.convertAndReturn() : 0;
        phase = Phase.IDLE;
        countdownTicks = 0;
        lastShownSecond = -1;
        // Always paused on finish, whatever phase the take ended in.
        replay.replayPaused = true;
        actionBar(viewer, written > 0 ? "Drone shot saved" : "Drone take cancelled");
        return written;
    }

    // --- hud title ---

    private static void title(class_3222 viewer, String main, String sub) {
        viewer.field_13987.method_14364(new class_5905(5, 60, 10));
        viewer.field_13987.method_14364(new class_5904(class_2561.method_43470(main)));
        viewer.field_13987.method_14364(new class_5903(class_2561.method_43470(sub)));
        viewer.method_37908().method_60511(null, viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                class_3417.field_15204,
                class_3419.field_15250, 0.7f, 1.0f);
    }

    private static void countdown(class_3222 viewer, int second) {
        boolean go = second <= 0;
        viewer.field_13987.method_14364(new class_5905(0, go ? 14 : 16, go ? 8 : 4));
        viewer.field_13987.method_14364(new class_5904(
                class_2561.method_43470(go ? "Drone" : String.valueOf(second))));
        viewer.field_13987.method_14364(new class_5903(
                class_2561.method_43470(go ? "Recording" : "Take starts in")));
        viewer.method_37908().method_60511(null, viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                go ? class_3417.field_14622 : class_3417.field_15204,
                class_3419.field_15250, 0.7f, go ? 1.5f : 1.0f);
    }

    private static void actionBar(class_3222 viewer, String text) {
        viewer.method_43502(class_2561.method_43470(text), true);
    }

    private static void clearTitles(class_3222 viewer) {
        viewer.field_13987.method_14364(new class_5888(true));
    }
}
