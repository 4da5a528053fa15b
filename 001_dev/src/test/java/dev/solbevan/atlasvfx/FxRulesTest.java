/*
 * Checks FxLife's age, release and flash arithmetic and TelegraphTiming's clamped windup and fade.
 * It then checks that FxBudget is one cap shared by every pool and frees up once slots are given
 * back.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;
import org.junit.jupiter.api.Test;

class FxRulesTest {
    @Test
    void lifeCountsAgeReleaseAndFlashAndTimingCountsWindupAndFade() {
        FxLife life = new FxLife();
        life.advance();
        life.advance();
        // After two advances the age is 2: 2 / 4 = 0.5; at partial 5 the progress clamps to 1.
        assertEquals(0.5f, life.progress(0f, 4));
        assertEquals(1f, life.progress(5f, 4));
        assertEquals(0f, life.sinceRelease(0.5f));
        life.release();
        life.advance();
        life.release();
        // The second release does not restart the count: released at age 2, now 3, plus 0.5 gives
        // 1.5.
        assertEquals(1.5f, life.sinceRelease(0.5f));
        assertEquals(0f, life.flash(0f, 4f));
        life.flash();
        life.advance();
        // One tick into a four-tick flash leaves 1 - 1/4 = 0.75.
        assertEquals(0.75f, life.flash(0f, 4f));

        TelegraphTiming timing = TelegraphTiming.starting(100, 40, 8);
        assertEquals(140, timing.triggerTick());
        assertEquals(0f, timing.progress(90));
        // (120 - 100) / 40 = 0.5.
        assertEquals(0.5f, timing.progress(120));
        assertEquals(1f, timing.progress(200));
        assertEquals(0f, timing.afterTrigger(139, 140));
        // (144 - 140) / 8 = 0.5; 139 above falls before the trigger and clamps to 0.
        assertEquals(0.5f, timing.afterTrigger(144, 140));
        assertEquals(1f, timing.afterTrigger(160, 140));
    }

    @Test
    void theBudgetCapsEveryPoolTogetherUntilSlotsAreGivenBack() {
        int taken = 0;
        try {
            while (FxBudget.tryReserve()) {
                taken++;
            }
            assertTrue(taken > 0);
            assertFalse(FxBudget.hasRoom());
            // A fresh pool sees no room either, since the budget is shared.
            assertFalse(new MotePool(10).hasRoom());
        } finally {
            // Gives every slot back even on failure, so other tests' pools have room.
            FxBudget.release(taken);
        }
        assertTrue(new MotePool(10).hasRoom());
    }
}
