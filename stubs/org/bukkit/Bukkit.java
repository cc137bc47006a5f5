/* Stand-in for the Bukkit server API: the worlds of the running stand-in server. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class Bukkit {

    private static final Map<String, World> worlds = new HashMap<>();

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static void addWorld(World world) {
        worlds.put(world.getName(), world);
    }
}
