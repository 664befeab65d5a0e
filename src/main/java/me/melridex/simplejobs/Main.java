/*
 * Pays players through a Vault economy for actions that match a job stored in the plugin config
 * under "players.<name>". On enable, the economy provider is looked up into a static field before
 * the class registers itself as a listener. Block breaks and mob kills then read the player's job
 * and that job's value section, deposit the matching amount and show an action-bar note. Joining
 * gives Miner to a player with no entry, and the jobs and switchjobs commands read or rewrite that
 * same entry, saving the file after each change.
 */
package me.melridex.simplejobs;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Set only by setupEconomy. payMoney and payKillMoney call it without a check, so they depend
     * on onEnable having found a provider.
     */
    private static Economy eco = null;

    /**
     * The economy check comes first: on failure the plugin disables itself and returns before
     * registering listeners, so no event handler here ever runs without an economy.
     */
    public void onEnable() {
        if(!setupEconomy()) {
            getLogger().info("SimpleJobs disabled because vault was not found");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        Bukkit.getServer().getPluginManager().registerEvents(this, this);

        // saveDefaultConfig copies the bundled config.yml only when no file exists yet, so edited
        // values and stored jobs survive a restart.
        saveDefaultConfig();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        Player p = e.getPlayer();

        // onJoin stores a job on first join, but a player online before the plugin was enabled has
        // none and is paid nothing. Only the block-break payouts for Miner and Treecutter are
        // handled in this method.
        if("Miner".equals(getConfig().getString("players." + p.getName()))) {
            // Expects a miner_values section whose keys are Material enum names.
            // Material.getMaterial(key) gives null for an unknown name, so that entry never
            // matches. Example: a key STONE set to 0.5 makes a Miner breaking stone receive 0.5.
            for(String key : getConfig().getConfigurationSection("miner_values").getKeys(false)) {
                double value = getConfig().getDouble("miner_values." + key);
                if(b.getType().equals(Material.getMaterial(key))) {
                    payMoney(p, b, value);
                    if(getConfig().getBoolean("debug")) {
                        // Debug output goes to standard output rather than the plugin logger.
                        System.out.println(p.getName() + " (" + p.getUniqueId() + ")" + " broke a block " + b.getType() + " located in " + b.getLocation().toString());
                    }
                }
            }
        }

        // A Miner skips this branch and takes the else, which only ends the method early, so one
        // break pays under at most one job.
        if("Treecutter".equals(getConfig().getString("players." + p.getName()))) {
            for(String key : getConfig().getConfigurationSection("treecutter_values").getKeys(false)) {
                double value = getConfig().getDouble("treecutter_values." + key);
                if(b.getType().equals(Material.getMaterial(key))) {
                    payMoney(p, b, value);
                    if(getConfig().getBoolean("debug")) {
                        System.out.println(p.getName() + " (" + p.getUniqueId() + ")" + " broke a block " + b.getType() + " located in " + b.getLocation().toString());
                    }
                }
            }
        } else {
            return;
        }

    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        Entity ent = e.getEntity();
        // Only deaths whose last damage came from an entity count. The damager must itself be the
        // Player, so a kill whose final hit came from a projectile pays nothing.
        if(ent.getLastDamageCause() instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent dEv = (EntityDamageByEntityEvent) ent.getLastDamageCause();
            if(dEv.getDamager() instanceof Player) {
                Player p = (Player) dEv.getDamager();

                if("Killer".equals(getConfig().getString("players." + p.getName()))) {
                    for(String key : getConfig().getConfigurationSection("killer_values").getKeys(false)) {
                        double value = getConfig().getDouble("killer_values." + key);
                        // Keys are resolved with EntityType.fromName. A key it cannot resolve
                        // gives null and never matches the entity's type.
                        if(ent.getType().equals(EntityType.fromName(key))) {
                            payKillMoney(p, ent, value);
                            if(getConfig().getBoolean("debug")) {
                                System.out.println(p.getName() + " (" + p.getUniqueId() + ")" + " killed a mob " + ent.getType() + " located in " + ent.getLocation().toString());
                            }
                        }
                    }
                }
            }
        }

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Only a missing entry is filled, so an existing job is kept. Entries are keyed by player
        // name, so a renamed player starts again as Miner under the new name.
        if(getConfig().getString("players." + p.getName()) == null) {
            getConfig().set("players." + p.getName(), "Miner");
            saveConfig();
        }

    }

    /**
     * saveDefaultConfig writes nothing when the file already exists. Jobs are already on disk
     * because every change is followed by saveConfig.
     */
    public void onDisable() {
        saveDefaultConfig();
    }

    /**
     * Console senders get no reply. Every subcommand needs simplejobs.commands. args[0] is tested
     * against each subcommand in separate ifs, so an unknown word produces no message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(!(sender instanceof Player)) {
            return true;
        }
        Player p = (Player) sender;

        if(!p.hasPermission("simplejobs.commands")) {
            p.sendMessage(colorize(getConfig().getString("messages.no-permission")));
            return true;
        }

        if(cmd.getName().equalsIgnoreCase("jobs")) {
            if(args.length == 0) {
                // The help text shows the sender's current job, or "none" when no entry exists.
                p.sendMessage(colorize(getConfig().getString("messages.jobs-help").replace("%job%", getConfig().getString("players." + p.getName(), "none"))));
                return true;
            } else {
                if(args[0].equalsIgnoreCase("products")) {
                    if(args.length <= 1) {
                        p.sendMessage(colorize(getConfig().getString("messages.products-usage")));
                        p.sendMessage(colorize(getConfig().getString("messages.available-jobs")));
                        return true;
                    } else {
                        // args[1] is upper-cased, so "miner" and "MINER" both select the Miner
                        // listing.
                        switch (args[1].toUpperCase()) {
                            case "MINER":
                                p.sendMessage(colorize(getConfig().getString("messages.products-first-line")).replace("%job%", "Miner"));
                                for (String key : getConfig().getConfigurationSection("miner_values").getKeys(false)) {
                                    double value = getConfig().getDouble("miner_values." + key);
                                    // The amount is printed with String.valueOf, so 10 appears as
                                    // "10.0" and 0.5 as "0.5".
                                    p.sendMessage(colorize(getConfig().getString("messages.miner-format").replace("%block%", key).replace("%money%", String.valueOf(value))));
                                }
                                break;
                            case "KILLER":
                                p.sendMessage(colorize(getConfig().getString("messages.products-first-line")).replace("%job%", "Killer"));
                                for(String key : getConfig().getConfigurationSection("killer_values").getKeys(false)) {
                                    double value = getConfig().getDouble("killer_values." + key);
                                    p.sendMessage(colorize(getConfig().getString("messages.killer-format").replace("%mob%", key).replace("%money%", String.valueOf(value))));
                                }
                                break;
                            case "TREECUTTER":
                                p.sendMessage(colorize(getConfig().getString("messages.products-first-line")).replace("%job%", "Treecutter"));
                                for(String key : getConfig().getConfigurationSection("treecutter_values").getKeys(false)) {
                                    double value = getConfig().getDouble("treecutter_values." + key);
                                    p.sendMessage(colorize(getConfig().getString("messages.treecutter-format").replace("%block%", key).replace("%money%", String.valueOf(value))));
                                }
                                break;
                            default:
                                p.sendMessage(colorize(getConfig().getString("messages.products-usage")));
                                p.sendMessage(colorize(getConfig().getString("messages.available-jobs")));
                                break;
                        }
                    }
                }
                if(args[0].equalsIgnoreCase("join")) {
                    if(args.length <= 1) {
                        p.sendMessage(colorize(getConfig().getString("messages.join-usage")));
                    } else {
                        // Whatever case is typed, the stored value is always the fixed spelling
                        // Miner, Killer or Treecutter. The event handlers compare against exactly
                        // these spellings with equals.
                        switch(args[1].toUpperCase()) {
                            case "MINER":
                                getConfig().set("players." + p.getName(), "Miner");
                                saveConfig();
                                p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", "Miner")));
                                break;
                            case "KILLER":
                                getConfig().set("players." + p.getName(), "Killer");
                                saveConfig();
                                p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", "Killer")));
                                break;
                            case "TREECUTTER":
                                getConfig().set("players." + p.getName(), "Treecutter");
                                saveConfig();
                                p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", "Treecutter")));
                                break;
                            default:
                                p.sendMessage(colorize(getConfig().getString("messages.available-jobs")));
                                break;
                        }
                    }
                }
                if(args[0].equalsIgnoreCase("check")) {
                    if(args.length > 1) {
                        // The name is used exactly as typed, and config paths are case sensitive,
                        // so "steve" does not find an entry stored under "Steve".
                        if(getConfig().getString("players." + args[1]) != null) {
                            p.sendMessage(colorize(getConfig().getString("messages.check-job").replace("%job%", getConfig().getString("players." + args[1])).replace("%player%", args[1])));
                        } else {
                            p.sendMessage(colorize(getConfig().getString("messages.check-error").replace("%player%", args[1])));
                        }
                    } else {
                        p.sendMessage(colorize(getConfig().getString("messages.check-usage")));
                    }
                }
                if(args[0].equalsIgnoreCase("reload")) {
                    // Reload needs simplejobs.admin on top of simplejobs.commands. reloadConfig
                    // rereads the file from disk, and each set in this class is saved immediately,
                    // so no job change is lost by reloading.
                    if(p.hasPermission("simplejobs.admin")) {
                        reloadConfig();
                        p.sendMessage(colorize(getConfig().getString("messages.config-reloaded")));
                    } else {
                        p.sendMessage(colorize(getConfig().getString("messages.no-permission")));
                    }
                }
                if(args[0].equalsIgnoreCase("list")) {
                    p.sendMessage(colorize(getConfig().getString("messages.available-jobs")));
                }

            }
        }
        // A missing entry becomes Miner. A stored value outside the three names matches no case,
        // so nothing changes and no message is sent.
        if(cmd.getName().equalsIgnoreCase("switchjobs")) {
            String job = getConfig().getString("players." + p.getName());
            if(job == null) {
                getConfig().set("players." + p.getName(), "Miner");
                saveConfig();
                // The job name in the message is read back from the config after the set, so it
                // shows the value just stored.
                p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", getConfig().getString("players." + p.getName()))));
            } else {
                // Cycle Miner -> Treecutter -> Killer -> Miner
                switch(job) {
                    case "Miner":
                        getConfig().set("players." + p.getName(), "Treecutter");
                        saveConfig();
                        p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", getConfig().getString("players." + p.getName()))));
                        break;
                    case "Killer":
                        getConfig().set("players." + p.getName(), "Miner");
                        saveConfig();
                        p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", getConfig().getString("players." + p.getName()))));
                        break;
                    case "Treecutter":
                        getConfig().set("players." + p.getName(), "Killer");
                        saveConfig();
                        p.sendMessage(colorize(getConfig().getString("messages.job-switched").replace("%job%", getConfig().getString("players." + p.getName()))));
                        break;
                }
            }
        }

        // The command is handled, so Bukkit sends no usage text after it.
        return true;
    }

    /**
     * Deposits the amount through Vault. On success, the configured block-mined text is coloured
     * and converted with fromLegacyText, because the action bar takes components rather than a
     * legacy string. On failure, the provider's errorMessage goes to chat in a fixed English line.
     * Example: 0.5 for STONE fills %block% with "STONE" and %money% with "0.5".
     */
    private void payMoney(Player p, Block b, double amount) {
            EconomyResponse r = eco.depositPlayer(p, amount);
            if(r.transactionSuccess()) {
                String message = getConfig().getString("messages.block-mined").replace("%block%", b.getType().toString()).replace("%money%", Double.toString(amount));
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(colorize(message)));
            } else {
                p.sendMessage(String.format("Error occured, please contact JobsDev on spigot: %s", r.errorMessage));
            }
    }

    /**
     * Works like payMoney, but uses the mob-killed message and fills %mob% with the entity type
     * name, for example "ZOMBIE".
     */
    private void payKillMoney(Player p, Entity ent, double amount) {
        EconomyResponse r = eco.depositPlayer(p, amount);
        if(r.transactionSuccess()) {
            String message = getConfig().getString("messages.mob-killed").replace("%mob%", ent.getType().toString()).replace("%money%", Double.toString(amount));
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(colorize(message)));
        } else {
            p.sendMessage(String.format("Error occured, please contact JobsDev on spigot: %s", r.errorMessage));
        }
    }

    /**
     * Turns '&' followed by a valid colour or format code into the section sign, so "&aPaid"
     * becomes green "Paid". An '&' before any other character is left unchanged.
     */
    public String colorize(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Returns false when the Vault plugin is absent or when no Economy service is registered.
     * Otherwise it stores the provider and reports whether it is non-null.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        eco = rsp.getProvider();
        return eco != null;
    }
}
