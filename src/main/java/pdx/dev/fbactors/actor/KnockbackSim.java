/*
 * Simulates a hit actor's knockback on its clone player and returns the result as an ActorRecovery
 * that plays back from the hit tick. simulate snaps the clone to the take's pose at the hit tick,
 * launches it away from the hit, steps it through a flight phase and a short stagger, and then,
 * unless the hit was fatal, walks it along a found path back to where the take currently has the
 * body. The walk ends with a blend onto the live pose. Every phase appends one Sample per tick to
 * a shared list, so sample i stands for tick hitTick + i. Because of that, take.frameAt(hitTick +
 * samples.size()) is always the frame for the next sample to be added. The clone is borrowed for
 * the run and put back afterwards.
 */
package pdx.dev.fbactors.actor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

import pdx.dev.fbactors.compat.Compat;
import pdx.dev.fbactors.take.ActorFrame;
import pdx.dev.fbactors.take.ActorRecovery;
import pdx.dev.fbactors.take.ActorTake;

/**
 * Projects the body forward while it is airborne (the knockback arc) and walks
 * it home, handing back the whole thing as one canned recovery to play back.
 */
public final class KnockbackSim {
    /**
     * Upper bound on flight samples if the clone never reports landing.
     */
    private static final int MAX_FLIGHT_TICKS = 40;

    /** Settle onto the ground with the hitstun wobble before walking off. */
    private static final int STAGGER_TICKS = 5;

    /**
     * Caps the walk home at 200 loop passes, even if the body never comes within rejoin distance.
     */
    private static final int MAX_WALK_TICKS = 200;

    /** Ticks spent blending onto the take's live pose. */
    private static final int BLEND_TICKS = 8;

    /**
     * Push grows with damage until capped: at 6 damage it is 0.40 + 6 * 0.052 = 0.712, and from
     * about 10 damage on it stays at 0.92.
     */
    private static final double BASE_KNOCKBACK = 0.40;
    private static final double KNOCKBACK_PER_DAMAGE = 0.052;
    private static final double MAX_KNOCKBACK = 0.92;

    /**
     * Lift works the same way: at 6 damage it is 0.34 + 0.072 = 0.412, and past 0.44 it is capped.
     */
    private static final double BASE_LIFT = 0.34;
    private static final double LIFT_PER_DAMAGE = 0.012;
    private static final double MAX_LIFT = 0.44;

    /** Ramps up and slows as it reaches the viewer's approach, never snapping. */
    private static final double RETURN_SPEED = 0.21;
    /**
     * Acceleration takes seven ticks to reach full speed, and within SLOW_RADIUS of the final
     * target the walk brakes, never going below a quarter of RETURN_SPEED.
     */
    private static final int ACCEL_TICKS = 7;
    private static final double SLOW_RADIUS = 1.8;
    private static final double MIN_SPEED_FACTOR = 0.25;
    /**
     * Most degrees the facing may turn in one tick, both in the stagger and on the walk.
     */
    private static final float TURN_RATE = 13f;
    private static final double REJOIN_DISTANCE = 0.55;
    /**
     * A waypoint counts as reached within half a block, measured horizontally only.
     */
    private static final double WAYPOINT_RADIUS = 0.5;

    /**
     * Clamp for the flight pitch, in degrees either way.
     */
    private static final float MAX_TILT = 22f;

    /**
     * One tick of the recovery: position plus facing.
     */
    private record Sample(double x, double y, double z, float yaw, float pitch) {}

    private KnockbackSim() {
    }

    /**
     * Simulate from {@code hitTick} and return the canned recovery. Leaves the
     * clone back at its original position. {@code null} means there is nothing to play.
     */
    @Nullable
    public static ActorRecovery simulate(class_3218 level, ActorClonePlayer clone, ActorTake take, int hitTick, double dirX, double dirZ, float damage, boolean fatal) {
        // With no recorded frame at the hit tick, there is no pose to start from.
        ActorFrame origin = take.frameAt(hitTick);
        if (origin == null) {
            return null;
        }
        // Only the horizontal direction matters, and it is normalised. A near-zero vector has no
        // direction, so there is nothing to simulate.
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (length < 1.0e-4) {
            return null;
        }
        double nx = dirX / length;
        double nz = dirZ / length;

        // Work from the recorded pose, and remember where the clone was so it
        // can be put back afterwards.
        class_243 saved = clone.method_19538();
        // Velocity is saved as well and zeroed for the run, so that the clone's own motion doesn't
        // leak into the arc.
        class_243 savedDelta = clone.method_18798();
        Compat.snapTo(clone, origin.x(), origin.y(), origin.z(), origin.yRot(), origin.xRot());
        clone.method_18799(class_243.field_1353);
        clone.method_24830(true);

        // Faces back along the push direction, toward the side the hit came from.
        float attacker = yawTowards(-nx, -nz);
        float facing = origin.yRot();
        List<Sample> samples = new ArrayList<>();

        // Sample 0 is the unchanged pose at hitTick.
        samples.add(new Sample(origin.x(), origin.y(), origin.z(), facing, origin.xRot()));

        // While airborne the facing is held and the pitch tilts with vertical speed.
        launch(clone, nx, nz, damage);

        // The landing check is skipped for the first three ticks so the launch can lift off a
        // ground that still reads as touched. The loop therefore records at least four flight
        // samples, and no more than 40.
        for (int i = 0; i < MAX_FLIGHT_TICKS; i++) {
            clone.method_6091(class_243.field_1353);
            // Pitch follows vertical speed: falling at 0.2 gives 0.2 * 55 = 11 degrees, and rising
            // at 0.5 would give -27.5, which clamps to -22.
            float tilt = (float) class_3532.method_15350(-clone.method_18798().field_1351 * 55.0, -MAX_TILT, MAX_TILT);
            samples.add(new Sample(clone.method_23317(), clone.method_23318(), clone.method_23321(), facing, tilt));
            if (i > 2 && clone.method_24828()) {
                break;
            }
        }

        // After touching down, turn toward the attacker while the last of the
        // recoil tilt bleeds out.
        for (int i = 0; i < STAGGER_TICKS; i++) {
            clone.method_6091(class_243.field_1353);
            facing = turn(facing, attacker, TURN_RATE);
            // The tilt eases linearly to zero: 7.04 degrees on the first stagger tick, then 5.28,
            // 3.52 and 1.76, and 0 on the last.
            float settle = 8.8f * (1.0f - (i + 1.0f) / STAGGER_TICKS);
            samples.add(new Sample(clone.method_23317(), clone.method_23318(), clone.method_23321(), facing, settle));
        }

        // A fatal hit ends at the end of the stagger, with no walk and no blend.
        if (!fatal) {
            walkHome(level, clone, take, hitTick, samples, facing);
        }

        // Put the clone back where it was.
        Compat.snapTo(clone, saved.field_1352, saved.field_1351, saved.field_1350, origin.yRot(), origin.xRot());
        clone.method_18799(savedDelta);
        return toRecovery(hitTick, samples);
    }

    /**
     * Scales push and lift by one minus the clone's attribute value read here. With that value at
     * 1 or more, push is not positive and the velocity is left untouched.
     */
    private static void launch(ActorClonePlayer clone, double nx, double nz, float damage) {
        double resistance = clone.method_45325(class_5134.field_23718);
        double push = Math.min(MAX_KNOCKBACK, BASE_KNOCKBACK + damage * KNOCKBACK_PER_DAMAGE);
        double lift = Math.min(MAX_LIFT, BASE_LIFT + damage * LIFT_PER_DAMAGE);
        push *= 1.0 - resistance;
        lift *= 1.0 - resistance;
        if (push <= 0) {
            return;
        }
        class_243 current = clone.method_18798();

        // Existing horizontal velocity is halved and the push added. Lift is applied only when the
        // clone is on the ground, and there it comes to min(lift, vy/2 + lift); in the air the
        // vertical speed is kept.
        clone.method_18800(current.field_1352 / 2.0 + nx * push, clone.method_24828() ? Math.min(lift, current.field_1351 / 2.0 + lift) : current.field_1351, current.field_1350 / 2.0 + nz * push);
    }

    private static void walkHome(class_3218 level, ActorClonePlayer clone, ActorTake take, int hitTick, List<Sample> samples, float facing) {
        // Route toward where the take has the body once the stagger is over.
        ActorFrame aim = take.frameAt(hitTick + samples.size());
        // With no frame past the stagger there is no target, so no walk or blend samples are
        // added.
        if (aim == null) {
            return;
        }
        List<double[]> waypoints = route(level, clone, aim);
        float yaw = facing;
        int waypoint = 0;
        int walked = 0;

        for (int tick = 0; tick < MAX_WALK_TICKS; tick++) {
            ActorFrame live = take.frameAt(hitTick + samples.size());
            if (live == null) {
                break;
            }
            // The walk heads for each waypoint in turn, and after the last one it chases the
            // take's live position, which changes every tick.
            boolean onRoute = waypoint < waypoints.size();
            double[] target = onRoute ? waypoints.get(waypoint) : new double[] { live.x(), live.y(), live.z() };
            double dx = target[0] - clone.method_23317();
            double dz = target[2] - clone.method_23321();
            double flat = Math.sqrt(dx * dx + dz * dz);

            // Reaching a waypoint uses up a loop pass but adds no sample, so the next pass still
            // aims at the same frame.
            if (onRoute && flat < WAYPOINT_RADIUS) {
                waypoint++;
                continue;
            }
            // Pad the distance while waypoints remain, so the walk doesn't brake
            // at each intermediate one.
            double remaining = onRoute ? flat + 2.0 : flat;

            // For example, on the first walk tick accel is 1/7 ≈ 0.14; with 0.9 left to the final
            // target, brake is 0.5. Their product 0.07 is raised to the 0.25 floor, giving a speed
            // of 0.0525.
            double accel = Math.min(1.0, (walked + 1.0) / ACCEL_TICKS);
            double brake = Math.min(1.0, remaining / SLOW_RADIUS);
            double speed = RETURN_SPEED * Math.max(MIN_SPEED_FACTOR, accel * brake);

            // Vertical velocity is kept so that gravity and steps still apply; only the horizontal
            // direction is steered.
            if (flat > 1.0e-4) {
                yaw = turn(yaw, yawTowards(dx, dz), TURN_RATE);
                class_243 delta = clone.method_18798();
                clone.method_18800(dx / flat * speed, delta.field_1351, dz / flat * speed);
            }
            clone.method_6091(class_243.field_1353);
            walked++;

            samples.add(new Sample(clone.method_23317(), clone.method_23318(), clone.method_23321(), yaw, 0f));
            // The rejoin check runs only once the route is used up.
            if (onRoute) {
                continue;
            }

            double gapX = live.x() - clone.method_23317();
            double gapY = live.y() - clone.method_23318();
            double gapZ = live.z() - clone.method_23321();
            // Rejoining uses the full 3D distance, with a threshold of 0.55 blocks.
            if (gapX * gapX + gapY * gapY + gapZ * gapZ < REJOIN_DISTANCE * REJOIN_DISTANCE) {
                break;
            }
        }

        // Runs whether the loop ended by rejoining, at the cap, or because the take ran out.
        blendHome(take, hitTick, samples, clone.method_23317(), clone.method_23318(), clone.method_23321(), yaw);
    }

    /**
     * Whatever the walk finished with, end on the live position and facing.
     */
    private static void blendHome(ActorTake take, int hitTick, List<Sample> samples, double fromX, double fromY, double fromZ, float fromYaw) {
        // Since t reaches 1 on the last step, the final sample equals the live frame exactly,
        // unless the take ends first.
        for (int i = 1; i <= BLEND_TICKS; i++) {
            ActorFrame live = take.frameAt(hitTick + samples.size());
            if (live == null) {
                return;
            }
            double t = smooth((double) i / BLEND_TICKS);
            // The yaw blends over the shortest wrapped angle, and the pitch eases from 0 up to the
            // live pitch.
            float yaw = fromYaw + (float) (class_3532.method_15393(live.yRot() - fromYaw) * t);
            float pitch = (float) (live.xRot() * t);

            samples.add(new Sample(
                    class_3532.method_16436(t, fromX, live.x()),
                    class_3532.method_16436(t, fromY, live.y()),
                    class_3532.method_16436(t, fromZ, live.z()),
                    yaw,
                    pitch
            ));
        }
    }

    private static List<double[]> route(class_3218 level, ActorClonePlayer clone, ActorFrame aim) {
        List<double[]> waypoints = new ArrayList<>();
        List<class_2338> found = ActorPath.find(level, class_2338.method_49637(clone.method_23317(), clone.method_23318(), clone.method_23321()), class_2338.method_49637(aim.x(), aim.y(), aim.z()));
        // A path shorter than two blocks gives no waypoints, and the walk then heads straight for
        // the live position.
        if (found == null || found.size() < 2) {
            return waypoints;
        }
        for (class_2338 step : ActorPath.smooth(level, found)) {
            // Waypoints sit at block centres horizontally, at the block's base height.
            waypoints.add(new double[] { step.method_10263() + 0.5, step.method_10264(), step.method_10260() + 0.5 });
        }
        return waypoints;
    }

    private static float yawTowards(double dx, double dz) {
        // Yaw 0 faces +z, and dx = 1 with dz = 0 gives -90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float turn(float current, float target, float maxStep) {
        // Turns along the shorter way: from 170 toward -170 the wrapped delta is 20, which is
        // clamped to 13, giving 183.
        float delta = class_3532.method_15393(target - current);
        return current + class_3532.method_15363(delta, -maxStep, maxStep);
    }

    private static double smooth(double t) {
        // Smoothstep: 0.25 maps to 0.15625, 0.5 to 0.5, and 1 to 1.
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Splits the samples into parallel arrays, where index i is tick startTick + i.
     */
    private static ActorRecovery toRecovery(int startTick, List<Sample> samples) {
        int n = samples.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        double[] zs = new double[n];
        float[] yaws = new float[n];
        float[] pitches = new float[n];

        for (int i = 0; i < n; i++) {
            Sample sample = samples.get(i);
            xs[i] = sample.x();
            ys[i] = sample.y();
            zs[i] = sample.z();
            yaws[i] = sample.yaw();
            pitches[i] = sample.pitch();
        }
        return new ActorRecovery(startTick, xs, ys, zs, yaws, pitches);
    }
}
