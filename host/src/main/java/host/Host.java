/*
 * Starts a Game rooted at the directory named by the first argument, or "run" when there is none,
 * and prints every line each call returns. Input is read as UTF-8 and the loop ends at end of
 * input or at a line that trims to "quit", after which the lines from quit are printed.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** The host example: starts the mods in an integrated game and plays the lines typed on standard input. */
public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run"));
        // Runs one empty line before any input is read, printing its result ahead of the prompt.
        game.run("").forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("> Type a /command, tick [n], key <name> [ticks], click <label>, look <x y z>, draw x,y x,y ..., summon <id> [x y z], give <id> [n], use [ticks], attack, apply <id>, smith <template> <base> <addition>, place <id>, frame, hud or quit");
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            game.run(line).forEach(System.out::println);
        }
        game.quit().forEach(System.out::println);
    }
}
