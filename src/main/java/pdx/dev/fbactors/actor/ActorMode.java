package pdx.dev.fbactors.actor;

import com.moulberry.flashback.playback.ReplayPlayer;
import com.moulberry.flashback.playback.ReplayServer;

import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.take.ActorTake;

/**
 * The Actor Mode flow: SETUP, COUNTDOWN, RECORDING, back to IDLE.
 *
 * <ul>
 *   <li>{@link #enterSetup}     — engages Actor Mode.</li>
 *   <li>{@link #beginCountdown} — starts the countdown out of SETUP.</li>
 *   <li>{@link #tick}           — advances the flow once per replay tick.</li>
 *   <li>{@link #finish}         — ends Actor Mode; returns the take.</li>
 *   <li>{@link #isActive}       — is any phase other than IDLE running?</li>
 *   <li>{@link #phase}          — current {@link Phase}.</li>
 * </ul>
 */
public final class ActorMode {

    public enum Phase { IDLE, SETUP, COUNTDOWN, RECORDING }

    private static volatile Phase phase = Phase.IDLE;
    private static int countdownTicks = 0;
    private static int lastShownSecond = -1;

    private ActorMode() {}

    public static Phase phase() { return phase; }

    /** True during any phase other than IDLE. */
    public static boolean isActive() { return phase != Phase.IDLE; }

    /** True when the camera should be left alone — during any active phase. */
    public static boolean suppressesCamera() { return phase != Phase.IDLE; }

    // ── Entry points ─────────────────────────────────────────────────────────

    /**
     * Engage Actor Mode (SETUP). Pauses the timeline, frees the camera, puts
     * the viewer into CREATIVE (not flying), and shows a short setup prompt
     * on the action bar.
     */
    public static void enterSetup(ReplayServer replay, class_3222 viewer) {
        // Nothing checks the current phase, so SETUP can be entered from any phase.
        phase = Phase.SETUP;
        // The timeline stays paused through SETUP and COUNTDOWN; only the end of the countdown
        // resumes it.
        replay.replayPaused = true;
        detachCamera(viewer);
        viewer.method_7336(class_1934.field_9220);
        viewer.method_31549().field_7479 = false;
        viewer.method_7355();
        actionBar(viewer, "Actor setup: gear up, then /start");
        FlashbackActors.LOGGER.info("Actor setup at tick {}", replay.getReplayTick());
    }

    /**
     * Start a countdown then begin recording. Returns false outside SETUP.
     *
     * @param seconds countdown length; anything below 1 second still waits a single tick.
     */
    public static boolean beginCountdown(int seconds) {
        if (phase != Phase.SETUP) return false;
        // At 20 ticks per second, 3 seconds gives 60 ticks; 0 or a negative value gives 1.
        countdownTicks = Math.max(1, seconds * 20);
        // Reset so the first countdown tick always shows its number.
        lastShownSecond = -1;
        phase = Phase.COUNTDOWN;
        return true;
    }

    private static void detachCamera(class_3222 viewer) {
        viewer.method_14224(null);
        if (viewer instanceof ReplayPlayer rpp) {
            rpp.spectatingUuid = null;
            rpp.spectatingUuidTickCount = 0;
            rpp.forceRespectateTickCount = 0;
        }
    }

    /**
     * End Actor Mode: stop the recorder (saving the take), return to IDLE,
     * pause the timeline, and restore the viewer to SPECTATOR with the title
     * cleared. Returns the saved {@code ActorTake} or null if no recording
     * was active.
     */
    @Nullable
    public static ActorTake finish(ReplayServer replay, class_3222 viewer) {
        // The recorder stops first so the take is saved before the phase leaves RECORDING. This
        // works from any phase and yields null when nothing was recording.
        ActorTake take = FlashbackActors.RECORDER.stop();
        clearTitles(viewer);
        phase = Phase.IDLE;
        countdownTicks = 0;
        lastShownSecond = -1;
        replay.replayPaused = true;
        viewer.method_7336(class_1934.field_9219);
        actionBar(viewer, take == null ? "Actor mode cancelled" : "Take saved");
        return take;
    }

    // ── Per-tick ─────────────────────────────────────────────────────────────

    /** Advance the flow one replay tick. */
    public static void tick(ReplayServer replay, class_3222 viewer, int replayTick) {
        // Keep the camera detached from any spectated player.
        if (viewer instanceof ReplayPlayer rpp && rpp.spectatingUuid != null) detachCamera(viewer);

        switch (phase) {
            case COUNTDOWN -> {
                countdownTicks--;
                // Rounds the remaining time up: 59 ticks left shows 3, 40 shows 2, and 1 shows 1.
                int second = (countdownTicks + 19) / 20; // ceil
                // The last tick's "Action" is shown once, below.
                if (second > 0 && second != lastShownSecond) {
                    lastShownSecond = second;
                    countdown(viewer, second);
                }
                if (countdownTicks <= 0) {
                    phase = Phase.RECORDING;
                    countdown(viewer, 0); // shows "Action"
                    viewer.method_7336(class_1934.field_9215);
                    // Recording starts from this replay tick; the timeline resumes only
                    // afterwards.
                    FlashbackActors.RECORDER.start(viewer, replayTick, nextName());
                    replay.replayPaused = false;
                    FlashbackActors.LOGGER.info("Recording actor take from tick {}", replayTick);
                }
            }
            case RECORDING -> FlashbackActors.RECORDER.sample(viewer, replayTick);
            default -> { /* SETUP / IDLE: nothing per tick */ }
        }
    }

    /**
     * Counts existing actors, so the take in progress gets the next number. After a removal, a
     * number can repeat.
     */
    private static String nextName() { return "Actor " + (FlashbackActors.ACTORS.actors().size() + 1); }

    // ── Display (action bar and title packets) ───────────────────────────────

    private static void actionBar(class_3222 viewer, String text) {
        viewer.method_43502(class_2561.method_43470(text), true);
    }

    /** @param second 1..n for numbers, 0 for the "Action" flash. */
    private static void countdown(class_3222 viewer, int second) {
        // Zero or below switches every part of the title to the "Action" variant.
        boolean action = second <= 0;
        viewer.field_13987.method_14364(new class_5905(0, action ? 14 : 16, action ? 8 : 4));
        viewer.field_13987.method_14364(new class_5904(class_2561.method_43470(action ? "Action" : String.valueOf(second))));
        viewer.field_13987.method_14364(new class_5903(class_2561.method_43470(action ? nextName() : "Take starts in")));
        viewer.method_37908().method_60511(null, viewer.method_23317(), viewer.method_23318(), viewer.method_23321(),
                action ? class_3417.field_14622 : class_3417.field_15204, class_3419.field_15250, 0.7f, action ? 1.5f : 1.0f);
    }

    private static void clearTitles(class_3222 viewer) {
        viewer.field_13987.method_14364(new class_5888(true));
    }
}
