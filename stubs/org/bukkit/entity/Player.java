/* Stand-in for the Bukkit server API: a player on the stand-in server. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final Map<String, Map<String, Object>> declared;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PrintStream out;
    private Location location;
    private boolean op;

    public Player(String name, Location location, Map<String, Map<String, Object>> declared, PrintStream out) {
        this.name = name;
        this.location = location;
        this.declared = declared;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    /** A set permission wins; else op, or a plugin.yml default of true. */
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        // Op wins here even over a declared default of false, and a default of not op is never
        // granted, unlike Bukkit.
        return op || "true".equals(String.valueOf(declared.getOrDefault(node, Map.of()).get("default")));
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location to) {
        location = to;
        // Prints the move, while Bukkit's teleport returns a boolean and prints nothing.
        out.println(name + " is now in " + to.getWorld().getName() + " at " + to.getX() + " " + to.getY() + " "
                + to.getZ() + ", yaw " + to.getYaw() + ", pitch " + to.getPitch());
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }
}
