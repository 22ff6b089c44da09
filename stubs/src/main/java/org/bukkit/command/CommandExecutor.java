// Stand-in for the server API (Bukkit), only what AdvancedWarning calls; not shipped in the plug-in's jar.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
