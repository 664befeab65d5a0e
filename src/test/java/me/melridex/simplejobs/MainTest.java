/*
 * Each test starts a fresh server with the economy, loads the built plugin and joins Steve. It
 * then drives the plugin through commands, block breaks and kills, checking replies in the
 * captured standard output and balances in the server's economy. start must run first: it
 * redirects System.out before anything prints and clears the capture after the join, so each test
 * sees only its own output. Tests that build further servers make each new one the server that the
 * static Bukkit.getServer returns.
 */
package me.melridex.simplejobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plugin on the stand-in server, loaded from its built classes with its plugin.yml and config.yml.
class MainTest {
    /**
     * The build must have run: the folder needs the compiled classes plus plugin.yml and
     * config.yml, which the server reads as resources.
     */
    private static final File PLUGIN = new File("target/classes");

    @TempDir
    File dir;
    /**
     * Player messages, action-bar text and plugin log lines reach the tests only through this
     * buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private Player steve;
    private Path config;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true));
        server = new Server(dir, true);
        server.load(PLUGIN);
        // The folder name comes from the name in plugin.yml, so this path holds only while that
        // name is SimpleJobs.
        config = dir.toPath().resolve("plugins/SimpleJobs/config.yml");
        steve = server.join("Steve");
        out.reset();
    }

    private void check(String command, String reply) {
        out.reset();
        server.dispatchCommand(steve, command);
        // The supplier puts the whole captured output into the failure message.
        assertTrue(out.toString().contains(reply), out::toString);
    }

    private void edit(String from, String to) throws Exception {
        // This is a plain text replacement on the file, and the running plugin sees the change
        // only after jobs reload.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void enableWritesTheDefaultConfigAndFirstJoinStoresMiner() throws Exception {
        // (?s) lets .* cross line ends, so this checks that STONE's value appears before Steve's
        // stored job in file order.
        assertTrue(Files.readString(config).matches("(?s).*STONE: 1.0.*Steve: Miner.*"));
    }

    @Test
    void withoutVaultOrItsEconomyThePluginIsDisabled() throws Exception {
        // Vault is absent here, while the next server has the Vault plugin but no registered
        // Economy; both must print the same line, hence repeat(2), and nothing else may be
        // printed.
        new Server(new File(dir, "a"), false).load(PLUGIN);
        Server noEconomy = new Server(new File(dir, "b"), false);
        noEconomy.getPluginManager().addPlugin(server.getPluginManager().getPlugin("Vault"));
        noEconomy.load(PLUGIN);
        assertEquals("[SimpleJobs] SimpleJobs disabled because vault was not found\n".repeat(2), out.toString());
    }

    @Test
    void minerIsPaidForAConfiguredBlockOnly() throws Exception {
        server.breakBlock(steve, Material.STONE, null);
        server.breakBlock(steve, Material.OAK_LOG, null);
        // Alex joins before the plugin loads, so no listener sees that join, and the expected
        // output shows that his STONE break earns no message; this server has its own economy,
        // separate from the one that holds Steve's balance.
        Server restarted = new Server(new File(dir, "a"), true);
        Player online = restarted.join("Alex");
        restarted.load(PLUGIN);
        restarted.breakBlock(online, Material.STONE, null);
        // 1.0 means STONE paid once and OAK_LOG paid nothing for a miner.
        assertEquals(1.0, server.getBalance(steve));
        assertEquals("[Steve action bar] \u00a7a+1.0 for STONE\n", out.toString());
    }

    @Test
    void treecutterIsPaidForALog() {
        check("jobs join treecutter", "now Treecutter.");
        server.breakBlock(steve, Material.OAK_LOG, null);
        server.breakBlock(steve, Material.STONE, null);
        // 2.0 is one OAK_LOG; the STONE break adds nothing for a treecutter.
        assertEquals(2.0, server.getBalance(steve));
    }

    @Test
    void killerIsPaidForADirectHitNotForAnArrow() {
        check("jobs join killer", "now Killer.");
        server.kill(steve, EntityType.ZOMBIE, null);
        // The arrow is its own damager with no shooter, so 5.0 is the single zombie that Steve
        // killed directly.
        server.kill(new Entity(EntityType.ARROW, null, null), EntityType.ZOMBIE, null);
        assertEquals(5.0, server.getBalance(steve));
    }

    @Test
    void aNegativeValueGivesTheEconomysError() throws Exception {
        edit("STONE: 1.0", "STONE: -1.0");
        // Reload needs simplejobs.admin, and the plugin reads the edited value only after the
        // reload.
        steve.setPermission("simplejobs.admin", true);
        check("jobs reload", "Config reloaded.");
        server.breakBlock(steve, Material.STONE, null);
        // The economy refuses negative deposits, and its error text reaches the player as a chat
        // message.
        assertTrue(out.toString().endsWith("[Steve] Error occured, please contact JobsDev on spigot: Cannot deposit negative funds\n"));
    }

    @Test
    void jobsShowsHelpWithTheJob() {
        check("jobs", "Your job: \u00a7eMiner");
    }

    @Test
    void productsListsEachJobOrTheUsage() {
        // Each product line is a separate message, so the expected text spans the header and the
        // first line with its [Steve] prefix.
        check("jobs products miner", "Products of Miner:\n[Steve] \u00a7eSTONE\u00a77: \u00a7a1.0");
        check("jobs products killer", "ZOMBIE\u00a77: \u00a7a5.0");
        check("jobs products treecutter", "OAK_LOG\u00a77: \u00a7a2.0");
        check("jobs products", "Usage: /jobs products <job>");
        // An unknown job gets the same usage as no job.
        check("jobs products baker", "Usage: /jobs products <job>");
    }

    @Test
    void joinTakesAJobOrShowsUsage() {
        // Job names match regardless of case: KILLER gives Killer.
        check("jobs join KILLER", "Your job is now Killer.");
        check("jobs join", "Usage: /jobs join <job>");
        check("jobs join baker", "Available jobs");
        check("jobs", "Killer");
    }

    @Test
    void aHandledCommandReturnsTrueSoNoUsageFollows() {
        // A false return would make dispatchCommand send the command's usage text from plugin.yml.
        assertTrue(server.dispatchCommand(steve, "jobs join killer"));
    }

    @Test
    void checkShowsAPlayersJob() {
        check("jobs check Steve", "Steve \u00a76works as \u00a7eMiner");
        // Alex never joined, so no job is stored for him.
        check("jobs check Alex", "Alex has no job.");
        check("jobs check", "Usage: /jobs check <player>");
    }

    @Test
    void reloadNeedsAdminAndReadsTheFileAgain() throws Exception {
        edit("Miner, Treecutter, Killer", "Miner only");
        // Without the permission the file is not reread, as the following list shows.
        check("jobs reload", "You do not have permission");
        check("jobs list", "Miner, Treecutter, Killer");
        steve.setPermission("simplejobs.admin", true);
        check("jobs reload", "Config reloaded.");
        check("jobs list", "Available jobs: \u00a7eMiner only");
    }

    @Test
    void switchjobsGoesRoundTheCycle() {
        // Each call moves to the next job in the list, wrapping from Killer back to Miner.
        check("switchjobs", "now Treecutter.");
        check("switchjobs", "now Killer.");
        check("switchjobs", "now Miner.");
    }

    @Test
    void aPlayerWithoutThePermissionIsRefused() {
        // An explicit false overrides any default grant from plugin.yml.
        steve.setPermission("simplejobs.commands", false);
        check("switchjobs", "You do not have permission");
    }

    @Test
    void theConsoleGetsNoReply() {
        // The console sender prints to the same buffer, so empty output shows the plugin sent
        // nothing and returned true, since a false return would have printed the usage.
        server.dispatchCommand(System.out::println, "jobs");
        assertEquals("", out.toString());
    }
}
