/*
 * Keeps named home locations per player in memory and persists them to homes.yml in the plugin's
 * data folder. The map is keyed first by lowercased player name and then by lowercased home name.
 * onEnable creates the file, loads it into the map and registers this object as executor for four
 * commands. sethome, delhome and rehome change the map and at once rewrite the whole file through
 * saveAllHomes, and onDisable writes it once more. Homes whose world is not loaded at load time
 * are held raw in skippedHomes so that later saves do not drop them.
 */
package Invv.home;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HomesPlugin extends JavaPlugin implements CommandExecutor {

    /* ================= DATA ================= */

    private Map<String, Map<String, Location>> playerHomes = new HashMap<>();
    // Homes skipped on load, by path in homes.yml; each save writes them back.
    private final Map<String, Object> skippedHomes = new HashMap<>();
    /**
     * Set only in onEnable, so loadHomes and saveAllHomes must not run before it.
     */
    private File homesFile;

    /* ================= LIFECYCLE ================= */

    @Override
    public void onEnable() {

        // папка плагина
        getDataFolder().mkdirs();

        // homes.yml
        homesFile = new File(getDataFolder(), "homes.yml");
        // If creation fails, the error is only logged and enabling continues with loading and
        // command registration.
        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create homes.yml file!");
                e.printStackTrace();
            }
        }

        // config.yml
        saveDefaultConfig();

        // Must follow the assignment of homesFile, which loadHomes reads from.
        loadHomes();

        // getCommand returns null for a command the plugin does not declare, so enabling stops
        // with an exception here in that case.
        Objects.requireNonNull(getCommand("homes")).setExecutor(this);
        Objects.requireNonNull(getCommand("sethome")).setExecutor(this);
        Objects.requireNonNull(getCommand("delhome")).setExecutor(this);
        Objects.requireNonNull(getCommand("rehome")).setExecutor(this);

        getLogger().info("§aHomes plugin enabled!");
    }

    @Override
    public void onDisable() {
        // Writes the in-memory map one last time at shutdown.
        saveAllHomes();
        getLogger().info("§aHomes plugin disabled!");
    }

    /* ================= HELPERS ================= */

    private Map<String, Location> getPlayerHomes(String playerName) {
        // Lowercasing lets names in different case share one map, and computeIfAbsent stores an
        // empty map even for a player who only lists homes, which a later save writes as an empty
        // section.
        return playerHomes.computeIfAbsent(playerName.toLowerCase(), k -> new HashMap<>());
    }

    private int getMaxHomes() {
        // Falls back to 5 when config.yml has no max-homes key.
        return getConfig().getInt("max-homes", 5);
    }

    /* ================= STORAGE ================= */

    private void loadHomes() {
        // Both maps are cleared so that a reload replaces the earlier state rather than merging
        // with it.
        playerHomes.clear();
        skippedHomes.clear();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(homesFile);

        ConfigurationSection homesSec = config.getConfigurationSection("homes");
        // With no homes section, the map simply stays empty.
        if (homesSec == null) return;

        for (String playerKey : homesSec.getKeys(false)) {
            ConfigurationSection playerSec = homesSec.getConfigurationSection(playerKey);
            if (playerSec == null) continue;

            Map<String, Location> homes = new HashMap<>();
            // Dotted names are saved nested, so only paths holding a world are homes.
            for (String homeName : playerSec.getKeys(true)) {
                // getKeys(true) lists every nested path, so for a home saved as "a.b" it yields
                // "a", "a.b", "a.b.world" and so on, and only "a.b" has a world child.
                String path = homeName + ".";
                String worldName = playerSec.getString(path + "world");
                if (worldName == null) continue;

                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    getLogger().warning("World " + worldName +
                            " for home " + homeName +
                            " of player " + playerKey +
                            " does not exist – skipped.");
                    // The raw section is stored under its full lowercased file path, ready for
                    // saveAllHomes to set back unchanged.
                    skippedHomes.put("homes." + playerKey.toLowerCase() + "." + homeName.toLowerCase(),
                            playerSec.get(homeName));
                    continue;
                }

                // Missing coordinates read as 0, since getDouble defaults to 0.
                double x = playerSec.getDouble(path + "x");
                double y = playerSec.getDouble(path + "y");
                double z = playerSec.getDouble(path + "z");
                // Yaw and pitch are read as doubles and narrowed to the float fields that Location
                // uses.
                float yaw = (float) playerSec.getDouble(path + "yaw");
                float pitch = (float) playerSec.getDouble(path + "pitch");

                Location loc = new Location(world, x, y, z, yaw, pitch);
                homes.put(homeName.toLowerCase(), loc);
            }
            // A player whose homes were all skipped or absent gets no map entry.
            if (!homes.isEmpty()) {
                playerHomes.put(playerKey.toLowerCase(), homes);
            }
        }

        // The count covers only players with at least one loaded home.
        getLogger().info("§aLoaded homes for " + playerHomes.size() + " players.");
    }

    private void saveAllHomes() {
        // The file is rebuilt from the map and the skipped homes.
        YamlConfiguration config = new YamlConfiguration();
        // Because the file is rebuilt, a home removed from the map is also gone from homes.yml
        // after the save.
        ConfigurationSection homesSec = config.createSection("homes");

        for (var playerEntry : playerHomes.entrySet()) {
            String playerKey = playerEntry.getKey();
            ConfigurationSection playerSec = homesSec.createSection(playerKey);

            for (var homeEntry : playerEntry.getValue().entrySet()) {
                String homeName = homeEntry.getKey();
                Location loc = homeEntry.getValue();

                ConfigurationSection homeSec = playerSec.createSection(homeName);
                homeSec.set("world", loc.getWorld().getName());
                homeSec.set("x", loc.getX());
                homeSec.set("y", loc.getY());
                homeSec.set("z", loc.getZ());
                homeSec.set("yaw", loc.getYaw());
                homeSec.set("pitch", loc.getPitch());
            }
        }
        // A home set since under a skipped home's name replaces it.
        skippedHomes.forEach((path, home) -> {
            // For example, if the skipped home homes.steve.base exists and steve has since set a
            // home named base, the map's entry was already written above, so the skipped one is
            // left out.
            if (config.get(path) == null) config.set(path, home);
        });

        try {
            // On failure the error is only logged, and the in-memory map stays as it was.
            config.save(homesFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save homes.yml!");
            e.printStackTrace();
        }
    }

    /* ================= COMMANDS ================= */

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Console and other non-player senders get a message, and true is returned so no usage
        // text is shown.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }

        // Lowercased to match the keys built by getPlayerHomes and loadHomes.
        String playerName = player.getName().toLowerCase();
        String cmd = label.toLowerCase();

        // This is the live inner map, so put and remove below change playerHomes directly.
        Map<String, Location> homes = getPlayerHomes(playerName);
        int maxHomes = getMaxHomes();

        // The switch matches the typed label, so a label other than these four falls through to
        // return false, which makes Bukkit show the command's usage.
        switch (cmd) {

            case "homes" -> {
                if (!player.hasPermission("homes.use")) {
                    player.sendMessage("§cYou don't have permission: homes.use");
                    return true;
                }

                if (args.length == 0) {
                    if (homes.isEmpty()) {
                        player.sendMessage("§cYou have no homes set! Use §e/sethome <name>§c.");
                        return true;
                    }

                    // The shown count can exceed the maximum if max-homes was lowered, since the
                    // limit only blocks adding new names.
                    player.sendMessage("§a§lYour homes (§e" + homes.size() + "/" + maxHomes + "§a):");
                    List<String> sorted = new ArrayList<>(homes.keySet());
                    // Sorted in natural string order.
                    Collections.sort(sorted);
                    for (String home : sorted) {
                        player.sendMessage(" §7- §e/homes " + home);
                    }
                    return true;

                } else {
                    // Without homes.admin, "reload" falls through and is looked up as an ordinary
                    // home name.
                    if (args[0].equalsIgnoreCase("reload") && player.hasPermission("homes.admin")) {
                        // Each change is saved at once, so hand edits to homes.yml take effect.
                        reloadConfig();
                        // This discards the in-memory map, which loses nothing because every
                        // change was saved when it was made.
                        loadHomes();
                        player.sendMessage("§a§lConfiguration and homes reloaded!");
                        return true;
                    }

                    // Lookup uses the lowercased name, while messages echo the name as typed.
                    String homeName = args[0].toLowerCase();
                    Location loc = homes.get(homeName);
                    if (loc == null) {
                        player.sendMessage("§cHome §e" + args[0] + " §cdoes not exist!");
                        return true;
                    }

                    player.teleport(loc);
                    player.sendMessage("§a§lTeleported to §e" + args[0] + "§a!");
                    return true;
                }
            }

            case "sethome" -> {
                if (!player.hasPermission("homes.sethome")) {
                    player.sendMessage("§cYou don't have permission: homes.sethome");
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage("§cUsage: §e/sethome <name>");
                    return true;
                }

                String homeName = args[0].toLowerCase();

                // At the limit, reusing an existing name is still allowed; with max 5 and 5 homes,
                // /sethome base overwrites base.
                if (homes.size() >= maxHomes && !homes.containsKey(homeName)) {
                    player.sendMessage("§cYou have reached the limit of §e" + maxHomes + " §chomes!");
                    return true;
                }

                // Stores the player's current position, and the file is written at once.
                homes.put(homeName, player.getLocation());
                saveAllHomes();
                player.sendMessage("§a§lHome §e" + args[0] + " §aset successfully!");
                return true;
            }

            case "delhome" -> {
                if (!player.hasPermission("homes.delhome")) {
                    player.sendMessage("§cYou don't have permission: homes.delhome");
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage("§cUsage: §e/delhome <name>");
                    return true;
                }

                String homeName = args[0].toLowerCase();
                // remove returns null for a name not present, so the file is saved only when
                // something was deleted.
                if (homes.remove(homeName) == null) {
                    player.sendMessage("§cHome §e" + args[0] + " §cdoes not exist!");
                } else {
                    saveAllHomes();
                    player.sendMessage("§a§lHome §e" + args[0] + " §adeleted!");
                }
                return true;
            }

            case "rehome" -> {
                if (!player.hasPermission("homes.rehome")) {
                    player.sendMessage("§cYou don't have permission: homes.rehome");
                    return true;
                }
                if (args.length != 2) {
                    player.sendMessage("§cUsage: §e/rehome <old_name> <new_name>");
                    return true;
                }

                String oldName = args[0].toLowerCase();
                String newName = args[1].toLowerCase();

                // The comparison happens after lowercasing, so renaming "Base" to "base" is
                // rejected.
                if (oldName.equals(newName)) {
                    player.sendMessage("§cOld and new names are the same!");
                    return true;
                }

                Location loc = homes.get(oldName);
                if (loc == null) {
                    player.sendMessage("§cHome §e" + args[0] + " §cdoes not exist!");
                    return true;
                }
                // At the limit, a rename goes through only when newName already exists; with 5 of
                // 5 homes, renaming a to f is refused, while renaming a to b overwrites b and
                // leaves 4.
                if (homes.size() >= maxHomes && !homes.containsKey(newName)) {
                    player.sendMessage("§cYou have reached the home limit – delete one first!");
                    return true;
                }

                // Putting before removing is safe because the names differ, and an existing
                // newName is overwritten with oldName's location.
                homes.put(newName, loc);
                homes.remove(oldName);
                saveAllHomes();
                player.sendMessage("§a§lRenamed §e" + args[0] + " §ato §e" + args[1] + "§a!");
                return true;
            }
        }
        // Returns false when the label matched no case.
        return false;
    }
}
