// Stand-in for the server API (Bukkit): a console server that loads one plug-in; not shipped in the plug-in's jar.
// Console lines: "join NAME [op]", "quit NAME", "NAME /command args...", "/command args...", "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final File pluginsFolder;
    private final CommandSender console = System.out::println;
    private JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    /** The online player of that name, ignoring case, else null. */
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is matched here, whereas Bukkit's getPlayer(String)
        // also falls back to an online player whose name starts with the given text.
        for (Player player : world.players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    public JavaPlugin load() throws ReflectiveOperationException, IOException {
        PluginDescriptionFile description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml is not on the class path");
            }
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, pluginsFolder);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /** That player comes online and the join event fires. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, world);
        world.players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Carries out one console line. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], words.length > 2 && words[2].equals("op"));
        } else if (words[0].equals("quit") && words.length > 1) {
            Player player = getPlayer(words[1]);
            if (player != null) {
                world.remove(player);
            }
        } else if (words[0].startsWith("/")) {
            dispatch(console, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = getPlayer(words[0]);
            if (player == null) {
                System.out.println(words[0] + " is not online");
            } else {
                dispatch(player, words, 1);
            }
        } else if (!words[0].isEmpty()) {
            System.out.println("Unknown console line: " + line);
        }
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = plugin.getCommand(label.toLowerCase());
        // An executor returning false also gets "Unknown command" in this stub. Bukkit instead
        // sends the command's usage text from plugin.yml, when one is set.
        if (command == null || !command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length))) {
            sender.sendMessage("Unknown command: /" + label);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "plugins"));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.console(line);
        }
        server.disable();
    }
}
