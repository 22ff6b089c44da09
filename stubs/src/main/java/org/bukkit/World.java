// Stand-in for the server API (Bukkit), only what AdvancedWarning calls; not shipped in the plug-in's jar.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {

    final List<Player> players = new ArrayList<>();

    /** A new list on each call, so a caller may kick players while it walks it. */
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public void remove(Player player) {
        players.remove(player);
    }
}
