/* Stand-in for the Bukkit server API: runs a plug-in's commands. */
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
