/*
 * Fixes ActorTake's death, health and recovery lookups on takes built in memory. Hits, deaths and
 * recoveries are added out of tick order on purpose, and the expected answers do not depend on
 * list order.
 */
package pdx.dev.fbactors.take;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ActorTakeDeathRulesTest {
    private static ActorTake take() {
        return new ActorTake(UUID.randomUUID(), "Bob", "minecraft:overworld", 0);
    }

    /**
     * All three coordinate arrays have the given length, so span(10, 20) covers ticks 10 to 29.
     */
    private static ActorRecovery span(int start, int length) {
        return new ActorRecovery(start, new double[length], new double[length], new double[length]);
    }

    @Test
    void deathTickIsTheFirstHitThatEmptiesHealthOrTheEarliestAuthoredDeath() {
        ActorTake take = take();
        // With neither hits nor deaths, deathTick gives -1.
        assertEquals(-1, take.deathTick());
        // listed out of order: 12 at 40 and 8 at 55 reach exactly zero at 55, the 5 at 70 comes after
        take.hits.add(new ActorHit(70, 5f, 0, 1));
        take.hits.add(new ActorHit(55, 8f, 0, 1));
        take.hits.add(new ActorHit(40, 12f, 0, 1));
        assertEquals(55, take.deathTick());
        take.deaths.add(new ActorDeath(90, ActorDeath.Kind.TNT));
        take.deaths.add(new ActorDeath(50, ActorDeath.Kind.VOID));
        // The authored death at 50 comes before the hit death at 55 and wins; the one at 90
        // changes nothing.
        assertEquals(50, take.deathTick());

        ActorTake authoredOnly = take();
        // 19.5 leaves 0.5 health, so hits never kill here and the authored death at 30 decides
        // alone.
        authoredOnly.hits.add(new ActorHit(5, 19.5f, 0, 1));
        authoredOnly.deaths.add(new ActorDeath(30, ActorDeath.Kind.ARROW));
        assertEquals(30, authoredOnly.deathTick());
        // deathAt matches the exact tick only; 29 gives null.
        assertEquals(ActorDeath.Kind.ARROW, authoredOnly.deathAt(30).kind());
        assertNull(authoredOnly.deathAt(29));
    }

    @Test
    void healthCountsHitsAtOrBeforeTheTickAndStopsAtZero() {
        ActorTake take = take();
        take.hits.add(new ActorHit(20, 16f, 0, 1));
        take.hits.add(new ActorHit(10, 6f, 0, 1));
        // Health starts at 20 before any hit; 20 - 6 = 14 from tick 10, and 14 - 16 would be -2,
        // held at 0 from tick 20.
        assertEquals(20f, take.healthAt(9));
        assertEquals(14f, take.healthAt(10));
        assertEquals(14f, take.healthAt(19));
        assertEquals(0f, take.healthAt(20));
    }

    @Test
    void recoveryAtPicksTheLatestStartAmongOverlappingSpans() {
        ActorTake take = take();
        ActorRecovery early = span(10, 20);   // 10..29
        ActorRecovery late = span(15, 5);     // 15..19
        ActorRecovery sameStart = span(15, 10);
        take.recoveries.add(early);
        take.recoveries.add(late);
        take.recoveries.add(sameStart);
        assertNull(take.recoveryAt(9));
        assertSame(early, take.recoveryAt(14));
        // late and sameStart both start at 15; with equal starts the test expects late, the one
        // added first.
        assertSame(late, take.recoveryAt(15));
        assertSame(late, take.recoveryAt(19));
        // Once late has ended, sameStart covers 20 to 24 as the latest start still running.
        assertSame(sameStart, take.recoveryAt(20));
        // Only early still covers 29, and 30 is one past its last tick.
        assertSame(early, take.recoveryAt(29));
        assertNull(take.recoveryAt(30));
    }
}
