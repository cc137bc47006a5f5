/*
 * Drives the Homes plug-in end to end through a ConsoleServer. Each test starts the server in a
 * fresh temporary folder and types player lines (starting with /) and console lines (tp, op, perm)
 * into it. It then checks the captured text and the homes.yml and config.yml under plugins/Homes.
 * start must run before type, since type uses the server that start stores. The first group checks
 * each command's job; the second checks the home limit and how homes load and survive a restart.
 */
package Invv.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ConsoleServer;

class HomesPluginTest {

    /**
     * JUnit gives each test a new empty directory, so no homes or config carry over from one test
     * to the next.
     */
    @TempDir
    Path folder;
    /**
     * One buffer for the whole test, even across a second start; both helpers reset it so each
     * returns only the text its own call produced.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    /**
     * Calling it again after stop, as the restart test does, builds a new server that reads the
     * files the first one left; the returned text is the enable log.
     */
    private String start() throws Exception {
        output.reset();
        server = new ConsoleServer(folder.toFile(), "Steve", new PrintStream(output, true, StandardCharsets.UTF_8));
        return output.toString(StandardCharsets.UTF_8);
    }

    private String type(String... lines) {
        output.reset();
        for (String line : lines) server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Creates plugins/Homes first so a test can write config.yml or homes.yml before start; an
     * existing folder is left as it is.
     */
    private Path file(String name) throws Exception {
        return Files.createDirectories(folder.resolve("plugins/Homes")).resolve(name);
    }

    /**
     * Reads homes.yml as the plug-in last wrote it, and throws if it was never written.
     */
    private String saved() throws Exception {
        return Files.readString(file("homes.yml"));
    }

    /**
     * One home in YAML flow style, indented four spaces to sit under a player key inside homes:;
     * y, yaw and pitch are integers here, which the loaded home later reports as 64.0, 90.0 and
     * -15.0.
     */
    private static String home(String name, String world) {
        return "    " + name + ": {world: " + world + ", x: 2, y: 64, z: 3.5, yaw: 90, pitch: -15}\n";
    }

    /* ================= JOBS ================= */

    @Test
    void enableCreatesFilesAndRegistersCommands() throws Exception {
        // After enable, homes.yml exists but is empty, and config.yml holds the default limit of
        // 5.
        assertTrue(start().contains("Homes plugin enabled!") && saved().isEmpty());
        assertTrue(Files.readString(file("config.yml")).contains("max-homes: 5"));
        // Each command typed without arguments answers with its usage, or with the empty-list
        // message for /homes.
        String out = type("/homes", "/sethome", "/delhome", "/rehome");
        assertTrue(out.contains("no homes set!") && out.contains("Usage: §e/sethome <name>")
                && out.contains("Usage: §e/delhome <name>") && out.contains("Usage: §e/rehome <old_name>"));
    }

    @Test
    void disableWritesEveryHome() throws Exception {
        start();
        type("/sethome a");
        // Blanking the file shows that the home found afterwards was written by onDisable, not by
        // the earlier save.
        Files.writeString(file("homes.yml"), "");
        server.stop();
        assertTrue(saved().contains("    a:\n      world: world\n"));
    }

    @Test
    void sethomeSavesLocationAtOnce() throws Exception {
        start();
        // tp moves the player first, so the home takes the nether coordinates.
        assertTrue(type("tp world_nether 10 70 -5 90 15", "/sethome Base").contains("Home §eBase §aset"));
        // Base is stored under the key base, and the coordinates are written as doubles.
        assertTrue(saved().contains("base:\n      world: world_nether\n      x: 10.0\n      y: 70.0\n"));
    }

    @Test
    void homesListsSortedWithCount() throws Exception {
        start();
        String out = type("/sethome b", "/sethome a", "/homes");
        // Two homes of a limit of five; a is listed before b although it was set after it.
        assertTrue(out.contains("(§e2/5§a)") && out.indexOf("/homes a") < out.indexOf("/homes b"));
    }

    @Test
    void homesNameTeleports() throws Exception {
        start();
        // Home a was set at the spawn, 0 64 0; /homes A finds it whatever the case and teleports
        // back from the nether.
        String out = type("/sethome a", "tp world_nether 1 2 3 4 5", "/homes A", "/homes b");
        assertTrue(out.contains("Steve is now in world at 0.0 64.0 0.0, yaw 0.0, pitch 0.0"));
        assertTrue(out.contains("Home §eb §cdoes not exist!"));
    }

    @Test
    void delhomeDeletes() throws Exception {
        start();
        assertTrue(type("/sethome a", "/delhome A").contains("Home §eA §adeleted!"));
        assertFalse(saved().contains("a:"));
        assertTrue(type("/delhome a").contains("does not exist!"));
    }

    @Test
    void rehomeRenamesWithinItsRules() throws Exception {
        // A limit of 2 puts the count at the cap once a and b both exist.
        Files.writeString(file("config.yml"), "max-homes: 2\n");
        start();
        assertTrue(type("/sethome a", "/rehome a b").contains("Renamed §ea §ato §eb"));
        assertTrue(saved().contains("    b:") && !saved().contains("    a:"));
        // A second home named a, at 9 9 9, next to b.
        type("tp world 9 9 9 0 0", "/sethome a");
        // Names that differ only in case count as the same.
        assertTrue(type("/rehome a A").contains("Old and new names are the same!"));
        assertTrue(type("/rehome x y").contains("Home §ex §cdoes not exist!"));
        // With a and b present the count is at the limit, so renaming a to the unused name c is
        // expected to be refused.
        assertTrue(type("/rehome a c").contains("reached the home limit"));
        // Renaming a onto the existing b replaces b, leaving one home that keeps a's position, 9 9
        // 9.
        assertTrue(type("/rehome a b", "/homes").contains("(§e1/2§a)"));
        assertTrue(type("/homes b").contains("at 9.0 9.0 9.0"));
    }

    @Test
    void reloadRereadsConfigAndHandEditedHomes() throws Exception {
        Files.writeString(file("config.yml"), "max-homes: 1\n");
        start();
        // Without op, /homes reload is read as a home name, as the guards test shows.
        type("op", "/sethome a");
        // The limit key is removed, so after reload the limit falls back to 5.
        Files.writeString(file("config.yml"), "other: 1\n");
        // Appends a hand-written home to the saved one, so the list shows 2 only if reload rereads
        // the file.
        Files.writeString(file("homes.yml"), saved() + home("hand", "world"));
        assertTrue(type("/homes reload").contains("reloaded!"));
        assertTrue(type("/homes").matches("(?s).*2/5.*/homes hand.*"));
    }

    @Test
    void guards() throws Exception {
        start();
        // A line without a slash runs the command as the console, not as a player.
        assertTrue(type("homes").contains("Only players can use this command!"));
        assertTrue(type("/homes reload").contains("Home §ereload §cdoes not exist!"));
        // The plugin-prefixed label reaches the same command; the usage printed carries the label
        // as typed.
        assertEquals("/homes:sethome <name>\n", type("/homes:sethome a"));
        for (String command : new String[] {"homes", "sethome", "delhome", "rehome"}) {
            // homes is guarded by homes.use, the others by homes.<command>.
            String node = command.equals("homes") ? "homes.use" : "homes." + command;
            // An explicitly set false overrides any default.
            assertTrue(type("perm " + node + " false", "/" + command + " a b")
                    .contains("You don't have permission: " + node));
        }
    }

    /* ================= RULES ================= */

    @Test
    void limitRefusesNewNamesButOverwrites() throws Exception {
        Files.writeString(file("config.yml"), "max-homes: 2\n");
        start();
        type("/sethome a", "/sethome b");
        // A third name is refused at a limit of 2.
        assertTrue(type("/sethome c").contains("reached the limit of §e2"));
        // Setting an existing name again overwrites it and is still allowed at the limit.
        assertTrue(type("/sethome b").contains("set successfully"));
    }

    @Test
    void loadMatchesAnyCaseSkipsMissingWorldsAndSurvivesRestart() throws Exception {
        // Steve has Base, and Lost in the unknown world gone; Alex has only far, also in gone.
        Files.writeString(file("homes.yml"), "homes:\n  Steve:\n" + home("Base", "world") + home("Lost", "gone")
                + "  Alex:\n" + home("far", "gone"));
        String log = start();
        assertTrue(log.contains("World gone for home Lost of player Steve does not exist"));
        // One player: Alex, whose only home is in a missing world, is not counted.
        assertTrue(log.contains("Loaded homes for 1 players."));
        // A dotted name must come back under the same name after the restart.
        type("tp world_nether 10.5 70 -5 90 15", "/sethome new.one");
        server.stop();
        // The home in the missing world is still written on save, under its lowercased key, though
        // it could not be loaded.
        assertTrue(saved().contains("    lost:\n      world: gone"));
        // A second start reads the file that the first server saved.
        start();
        assertTrue(type("/homes base").contains("world at 2.0 64.0 3.5, yaw 90.0, pitch -15.0"));
        assertTrue(type("/homes new.one").contains("world_nether at 10.5 70.0 -5.0, yaw 90.0, pitch 15.0"));
    }
}
