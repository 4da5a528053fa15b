/*
 * Checks how Easing curves are looked up by name and that every curve starts at 0 and ends at 1.
 */
package dev.solbevan.atlasvfx.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EasingTest {
    @Test
    void namesMatchInSnakeOrCamelCaseAndUnknownIsLinear() {
        assertEquals(Easing.EASE_IN_OUT_SINE, Easing.named("easeInOutSine"));
        assertEquals(Easing.EASE_IN_OUT_SINE, Easing.named("ease_in_out_sine"));
        // An unrecognised name falls back to LINEAR instead of failing.
        assertEquals(Easing.LINEAR, Easing.named("wobble"));
    }

    @Test
    void everyCurveRunsFromZeroToOne() {
        for (Easing easing : Easing.values()) {
            // Every call here passes NaN as the second argument, and each endpoint may be off by
            // 1e-4, with the curve's name as the failure message.
            assertEquals(0f, easing.apply(0f, Float.NaN), 1e-4f, easing.name());
            assertEquals(1f, easing.apply(1f, Float.NaN), 1e-4f, easing.name());
        }
        // STEP still gives exactly 0 just below 1, so it only jumps at the end.
        assertEquals(0f, Easing.STEP.apply(0.99f, Float.NaN));
        assertEquals(0.5f, Easing.EASE_IN_OUT_QUAD.apply(0.5f, Float.NaN), 1e-6f);
    }
}
