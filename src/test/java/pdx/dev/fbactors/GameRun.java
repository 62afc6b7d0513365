package pdx.dev.fbactors;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.Main;

/** Plays console lines in the stand-in game with the mod loaded, and returns what it printed. */
final class GameRun {
    private GameRun() {}

    static String play(Path gameDir, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.run(gameDir, new BufferedReader(new StringReader(String.join("\n", lines) + "\n")));
        } finally {
            System.setOut(console);
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        console.print(out);
        return out;
    }

    /** How many times text stands in out. */
    static int count(String out, String text) {
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
