/* Stand-in for the Bukkit server API: runs a plug-in's commands. */
package org.bukkit.command;

public interface CommandExecutor {

    /** Returns false to have the sender shown the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
