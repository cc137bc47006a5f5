/* Stand-in for a Bukkit server: enables the plug-in, runs the player's and the console's lines. */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final String prefix;
    private final JavaPlugin plugin;
    private final Player player;
    private final CommandSender console;

    @SuppressWarnings("unchecked")
    public ConsoleServer(File folder, String playerName, PrintStream out) throws Exception {
        for (String world : List.of("world", "world_nether")) Bukkit.addWorld(new World(world));
        Map<String, Object> description =
                new Yaml().load(ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        prefix = name.toLowerCase() + ":";
        ((Map<String, Map<String, Object>>) description.get("commands"))
                .forEach((command, keys) -> commands.put(command, new PluginCommand((String) keys.get("usage"))));
        console = out::println;
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        };
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name), logger, commands);
        plugin.onEnable();
        player = new Player(playerName, new Location(Bukkit.getWorld("world"), 0, 64, 0, 0, 0),
                (Map<String, Map<String, Object>>) description.get("permissions"), out);
    }

    public void handle(String line) {
        boolean fromPlayer = line.startsWith("/");
        String[] words = (fromPlayer ? line.substring(1) : line).trim().split(" +");
        if (!fromPlayer) {
            switch (words[0]) {
                case "tp" -> player.teleport(new Location(Bukkit.getWorld(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Float.parseFloat(words[5]), Float.parseFloat(words[6])));
                case "op" -> player.setOp(true);
                case "perm" -> player.setPermission(words[1], Boolean.parseBoolean(words[2]));
                default -> runCommand(console, words);
            }
        } else {
            runCommand(player, words);
        }
    }

    private void runCommand(CommandSender sender, String[] words) {
        String label = words[0].toLowerCase();
        PluginCommand command = commands.get(label.startsWith(prefix) ? label.substring(prefix.length()) : label);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            // The label goes to the command as typed, while Bukkit's command map passes it
            // lowercased.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        ConsoleServer server = new ConsoleServer(new File("."), args.length > 0 ? args[0] : "Steve", out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handle(line);
        }
        server.stop();
    }
}
