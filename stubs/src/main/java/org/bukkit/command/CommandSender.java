// Stand-in for the server API (Bukkit), only what AdvancedWarning calls; not shipped in the plug-in's jar.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
