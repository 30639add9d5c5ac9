package com.weldazo.voxelui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * The host stand-in booted once for all tests, as the README's start command boots it; run()
 * feeds it typed lines and returns what it printed.
 */
public final class Host {
    private static Main main;

    private Host() {
    }

    public static synchronized String run(String... lines) {
        if (main == null) {
            main = new Main(854, 480, 2);
            capture(main::start);
        }
        return capture(() -> {
            for (String line : lines) {
                main.handle(line);
            }
        });
    }

    /** Clicks the first drawn text that reads exactly so, as a player clicks a visible label. */
    public static String clickText(String text) {
        Matcher drawn = Pattern.compile("(?m)^  (\\d+),(\\d+) " + Pattern.quote(text) + "$").matcher(run("screen"));
        if (!drawn.find()) {
            throw new AssertionError("No text '" + text + "' on screen:\n" + run("screen"));
        }
        return run("click " + (Integer.parseInt(drawn.group(1)) + 2) + " " + (Integer.parseInt(drawn.group(2)) + 2));
    }

    /** Closes the open screen as Esc does, and the overlays left by an earlier test. */
    public static void reset() {
        run("/voxelui closeall");
        if (Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().screen.onClose();
        }
    }

    private static String capture(Action action) {
        PrintStream previous = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        } finally {
            System.setOut(previous);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private interface Action {
        void run() throws IOException;
    }
}
