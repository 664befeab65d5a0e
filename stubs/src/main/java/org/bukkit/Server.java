// Stand-in for the server API's Server and for the server program: it loads plugins, and lets players join, type
// commands, break blocks and kill mobs.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Economy economy = new Economy();
    private final Map<String, Boolean> defaultPermissions = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    // With vault, a plugin named Vault and the economy are there before any other plugin loads.
    public Server(File folder, boolean vault) {
        this.folder = folder;
        // Every new Server replaces the one Bukkit.getServer returns; in Bukkit the singleton can
        // be set only once and a second attempt throws.
        Bukkit.server = this;
        if (vault) {
            JavaPlugin vaultPlugin = new JavaPlugin();
            vaultPlugin.init(Map.of("name", "Vault"), new File(folder, "plugins/Vault"));
            pluginManager.addPlugin(vaultPlugin);
            servicesManager.register(Economy.class, economy);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    // Loads and enables a plugin from its jar, or a folder laid out as one.
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        var permissions = (Map<String, Map<?, ?>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, permission) -> {
            // Only permissions declared with default: true are granted to new players; in Bukkit
            // the default when none is given is op, and values such as op and not op are also
            // honoured, which this stub ignores.
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.put(name, true);
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.get("name")));
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    public Player join(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(n, defaultPermissions));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    // Hands a command line such as "jobs join miner" to the enabled plugin that declares the command. When the plugin
    // answers false, the sender gets the command's usage text.
    @SuppressWarnings("unchecked")
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String name = words[0];
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            var commands = (Map<String, Map<?, ?>>) plugin.getDescription().get("commands");
            if (commands != null && commands.containsKey(name)) {
                if (plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 1, words.length))) {
                    return true;
                }
                sender.sendMessage(((String) commands.get(name).get("usage")).replace("<command>", name));
                return false;
            }
        }
        sender.sendMessage("Unknown command.");
        return false;
    }

    public void breakBlock(Player player, Material type, Location location) {
        pluginManager.callEvent(new BlockBreakEvent(new Block(type, location), player));
    }

    public void kill(Entity damager, EntityType type, Location location) {
        pluginManager.callEvent(new EntityDeathEvent(new Entity(type, location, new EntityDamageByEntityEvent(damager))));
    }

    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    // The console: loads the jars in plugins/, then reads lines until "stop" or the end of input.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--without-vault"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].startsWith("/") || w.length > 1 && w[1].startsWith("/")) {
                    CommandSender sender = w[0].startsWith("/") ? System.out::println : server.player(w[0]);
                    server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
                    continue;
                }
                switch (w[0] + " " + w.length) {
                    case "join 2" -> server.join(w[1]);
                    case "break 6" -> server.breakBlock(server.player(w[1]), Material.valueOf(w[2]), at(w));
                    case "kill 6" -> server.kill(server.players.containsKey(w[1]) ? server.players.get(w[1])
                            : new Entity(EntityType.valueOf(w[1]), at(w), null), EntityType.valueOf(w[2]), at(w));
                    case "perm 4" -> server.player(w[1]).setPermission(w[2], switch (w[3]) {
                        case "true" -> true;
                        case "false" -> false;
                        default -> throw new IllegalArgumentException(w[3]);
                    });
                    case "balance 2" -> System.out.println(w[1] + " balance: " + server.getBalance(server.player(w[1])));
                    default -> System.out.println("Cannot read: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("Cannot run " + line + ": " + e);
            }
        }
        server.stop();
    }

    private Player player(String name) {
        if (!players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return players.get(name);
    }

    private static Location at(String[] w) {
        return new Location(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
    }
}
