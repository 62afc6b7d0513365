/*
 * Registers the client-side chat commands /actor, /start [delay] and /stop that drive actor and
 * drone takes in a Flashback replay. Each command hands its work to the replay server's own
 * execution queue through onServer, which tells the user when no replay is open. /start checks
 * which mode is in setup, drone first, then actor, and queues that mode's countdown, with the
 * delay parsed by parseSeconds.
 */
package pdx.dev.fbactors.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.playback.ReplayServer;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import pdx.dev.fbactors.FlashbackActors;
import pdx.dev.fbactors.actor.ActorMode;
import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.fpv.DroneMode;

public final class ActorCommands {
    /** Offered as tab-completions; any other duration still works. */
    private static final String[] DELAY_SUGGESTIONS = { "3s", "5s", "10s", "30s", "1m" };

    /**
     * Used when /start is typed with no argument.
     */
    private static final int DEFAULT_DELAY_SECONDS = 3;

    /** Upper bound for a countdown: one day. */
    private static final int MAX_DELAY_SECONDS = 86_400;

    private ActorCommands() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(Compat.literal("actor")
                    .executes(ctx -> {
                        // Runs on the replay server's queue; without a viewer, setup is silently
                        // skipped.
                        onServer(ctx.getSource(), replay -> {
                            class_3222 viewer = FlashbackActors.viewerOf(replay);
                            if (viewer != null) {
                                ActorMode.enterSetup(replay, viewer);
                            }
                        });
                        return 1;
                    }));

            dispatcher.register(Compat.literal("start")
                    .executes(ctx -> {
                        start(ctx.getSource(), DEFAULT_DELAY_SECONDS);
                        return 1;
                    })
                    .then(Compat.argument("delay", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (String suggestion : DELAY_SUGGESTIONS) {
                                    builder.suggest(suggestion);
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String raw = StringArgumentType.getString(ctx, "delay");
                                int seconds = parseSeconds(raw);
                                if (seconds < 0) {
                                    // Returning 0 marks the command as failed, and no countdown is
                                    // queued.
                                    ctx.getSource().sendFeedback(class_2561.method_43470("Could not read a duration from \"" + raw + "\". Try 5, 5s, 5m or 5h."));
                                    return 0;
                                }
                                start(ctx.getSource(), seconds);
                                return 1;
                            })));

            dispatcher.register(Compat.literal("stop")
                    .executes(ctx -> {
                        onServer(ctx.getSource(), replay -> {
                            class_3222 viewer = FlashbackActors.viewerOf(replay);
                            if (viewer == null) {
                                return;
                            }
                            // A drone take in progress is finished in preference to an actor take.
                            if (DroneMode.isActive()) {
                                DroneMode.finish(replay, viewer);
                            } else {
                                FlashbackActors.finishTake(replay, viewer);
                            }
                        });
                        return 1;
                    }));
        });
    }

    /**
     * Start the countdown for whichever take is in setup.
     */
    private static void start(FabricClientCommandSource source, int seconds) {
        // The phase is read on the client thread before the countdown is queued, and the feedback
        // is sent at once, without waiting for the queued work to run.
        if (DroneMode.phase() == DroneMode.Phase.SETUP) {
            onServer(source, replay -> DroneMode.beginCountdown(seconds));
            source.sendFeedback(class_2561.method_43470("Recording in " + seconds + "s - fly the shot"));
            return;
        }
        if (ActorMode.phase() != ActorMode.Phase.SETUP) {
            source.sendFeedback(class_2561.method_43470("Not in a take setup. Start an actor take with /actor, or use the rows in the timeline."));
            return;
        }
        onServer(source, replay -> ActorMode.beginCountdown(seconds));
        source.sendFeedback(class_2561.method_43470("Recording in " + seconds + "s…"));
    }

    /**
     * With no replay open, the action never runs and the user is told why.
     */
    private static void onServer(FabricClientCommandSource source, Consumer<ReplayServer> action) {
        ReplayServer replay = Flashback.getReplayServer();
        if (replay == null) {
            source.sendFeedback(class_2561.method_43470("Not in a replay."));
            return;
        }
        replay.execute(() -> action.accept(replay));
    }

    /**
     * Bare numbers and an s suffix are seconds; m and h are minutes and hours.
     * Returns -1 on anything unreadable so the caller can say so.
     */
    public static int parseSeconds(String raw) {
        // Case is ignored, so "5M" is read like "5m".
        String text = raw.trim().toLowerCase();
        if (text.isEmpty()) {
            return -1;
        }
        int multiplier = 1;
        char last = text.charAt(text.length() - 1);
        // Strips one unit letter: "5m" becomes 5 * 60 = 300, and "2h" becomes 7200. A leftover
        // like "m" alone is an empty string and fails to parse.
        if (last == 's' || last == 'm' || last == 'h') {
            multiplier = switch (last) {
                case 'm' -> 60;
                case 'h' -> 3_600;
                default -> 1;
            };
            text = text.substring(0, text.length() - 1);
        }
        try {
            // The trim allows a space before the unit, as in "5 s". Text that is not a whole
            // number, or is too long for a long, falls into the catch and gives -1.
            long value = Long.parseLong(text.trim());
            // Negative values are refused, but "0" gives a zero-second countdown.
            if (value < 0) {
                return -1;
            }
            // Clamp to the maximum rather than reject.
            long seconds = value * multiplier;
            // For example, "48h" is 172800 seconds, which is clamped to 86400.
            return (int) Math.min(seconds, MAX_DELAY_SECONDS);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
