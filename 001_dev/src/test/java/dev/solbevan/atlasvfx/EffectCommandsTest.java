/*
 * Runs each effect command through its life, checking it draws by one tick and has left no shapes,
 * motes or extra vertices by a later one. It then checks the option parser: case-insensitive
 * words, extra spaces, colours with or without #, and failure messages that list the accepted
 * options.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import org.junit.jupiter.api.Test;

class EffectCommandsTest {
    @Test
    void eachEffectDrawsUntilItsTimeIsUp() throws Exception {
        Game game = TestGame.game();
        // command, a tick it still draws at, a tick it is gone by
        Object[][] effects = {
                {"/atlasvfx slash vertical glow flash wide #FF0000", 5, 12},
                {"/atlasvfx telegraph ring 60 pulse #FF0000 follow", 55, 70},
                {"/atlasvfx cone narrow far heavy #00FF00", 5, 40},
                {"/atlasvfx trail blade glow 5", 5, 30},
                {"/atlasvfx thrust glow far", 5, 12}};
        for (Object[] effect : effects) {
            // Clears earlier effects and draws one frame, so the baseline counts only what lasts
            // between tests.
            FxWorld.get().clear();
            game.run("tick");
            int before = TestGame.drawn();
            assertEquals(List.of(), game.run((String) effect[0]));
            game.run("tick " + effect[1]);
            assertTrue(TestGame.shapes() > 0 && TestGame.drawn() > before, effect[0] + " draws " + game.lastFrame);
            // Runs the remaining ticks; for the telegraph that is 70 - 55 = 15 more.
            game.run("tick " + ((int) effect[2] - (int) effect[1]));
            assertEquals(0, TestGame.shapes() + FxWorld.get().motes().size(), effect[0] + " is gone");
            // Vertices fall back to the baseline, so nothing the command made is still drawn.
            assertEquals(before, TestGame.drawn(), effect[0] + " is gone " + game.lastFrame);
        }
        assertEquals(List.of("[failure] Unknown option: bogus (vertical, horizontal, glow, flash, wide, #RRGGBB)"),
                game.run("/atlasvfx slash bogus"));
    }

    @Test
    void optionWordsIgnoreCaseColoursNeedSixHexDigitsAndTicksAtMostFour() throws Exception {
        Game game = TestGame.game();
        try {
            // Doubled spaces, upper-case FAR and a colour without # are all accepted with no
            // output.
            assertEquals(List.of(), game.run("/atlasvfx thrust  FAR   ff8800"));
            // 9999 has four digits and is taken as ticks; 12345 below has five and is refused.
            assertEquals(List.of(), game.run("/atlasvfx trail 9999"));
            // Three hex digits are refused; the message shows the word in lower case.
            assertEquals(List.of("[failure] Unknown option: #fff (narrow, wide, far, heavy, #RRGGBB)"),
                    game.run("/atlasvfx cone #FFF"));
            assertEquals(List.of("[failure] Unknown option: 12345 (circle, ring, cone, line, <ticks>, grow, sweep, "
                    + "pulse, follow, #RRGGBB)"), game.run("/atlasvfx telegraph 12345"));
        } finally {
            // Clears the effects the accepted commands started.
            FxWorld.get().clear();
        }
    }
}
