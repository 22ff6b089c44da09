// Stand-in for the server API (Bukkit), only what AdvancedWarning calls; not shipped in the plug-in's jar.
// It keeps what the player was sent and why it was kicked, and prints both as the console shows them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final World world;
    private final List<String> messages = new ArrayList<>();
    private String kickReason;

    public Player(String name, boolean op, World world) {
        this.name = name;
        this.op = op;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** No permission plug-in runs here: a node is granted to ops only. */
    public boolean hasPermission(String node) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public void kickPlayer(String reason) {
        kickReason = reason;
        world.remove(this);
        System.out.println("[" + name + " kicked] " + reason);
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getKickReason() {
        return kickReason;
    }
}
