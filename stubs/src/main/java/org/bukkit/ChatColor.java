// Stand-in for the server API (Bukkit), only what AdvancedWarning calls; not shipped in the plug-in's jar.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
