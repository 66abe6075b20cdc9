/*
 * Runs the waypoint plug-in end to end: each test gets a fresh temporary folder and a started
 * Server, feeds it console lines such as join, tp, tick and player commands, then checks what each
 * sender received, the marker entity in world "world" and the YAML files under
 * plugins/ForgeWaypoints. State passes between steps only through the server and those files, so
 * the order of lines matters: a player must join before a line names them, and only tick lines let
 * the periodic update run. Calling stop() and then start() reuses the same folder, which is how
 * saving and reading back across a restart is checked.
 */
package cz.selvovia.forgewaypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in as the stand-in server loads it from plugin.yml, one console line at a time. */
final class ForgeWaypointsPluginTest {
    /**
     * JUnit gives each test a new empty directory, and the plug-in's data folder lives inside it,
     * so no test sees another's files.
     */
    @TempDir
    File folder;
    private Server server;

    /**
     * Also called again inside a test to restart on the same folder; it replaces the server field,
     * so the helpers below then talk to the new server.
     */
    @BeforeEach
    void start() {
        server = new Server(folder);
        server.start();
    }

    private void run(String... lines) {
        for (String line : lines) server.handle(line);
    }

    /**
     * Returns the newest message the console or the named player got; it throws if that sender has
     * received nothing, and the player must be online, since server.player rejects unknown names.
     */
    private String last(String name) {
        CommandSender sender = name.equals("console") ? server.getConsoleSender() : server.player(name);
        return sender.received().get(sender.received().size() - 1);
    }

    /**
     * Checks only world "world"; asserting at most one entity lets every test treat the list as
     * the single marker, and null means there is none.
     */
    private TextDisplay marker() {
        List<Entity> markers = server.getWorld("world").getEntities();
        assertTrue(markers.size() <= 1);
        return markers.isEmpty() ? null : (TextDisplay) markers.get(0);
    }

    private Path data(String name) {
        return folder.toPath().resolve("plugins/ForgeWaypoints/" + name);
    }

    private YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(data(name).toFile());
    }

    /**
     * Asserts the old text is present before replacing it, so a change to the written defaults
     * fails here instead of editing nothing and passing.
     */
    private void edit(String name, String from, String to) throws IOException {
        String text = Files.readString(data(name), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.writeString(data(name), text.replace(from, to), StandardCharsets.UTF_8);
    }

    /**
     * Throws a NullPointerException when no marker exists; each coordinate is compared with a
     * tolerance of 1e-9.
     */
    private void assertAt(double x, double y, double z) {
        Location location = marker().getLocation();
        assertEquals(x, location.getX(), 1e-9);
        assertEquals(y, location.getY(), 1e-9);
        assertEquals(z, location.getZ(), 1e-9);
    }

    /** Admin at 10 64 0 creates "home" named Domov; bob stays at 0 64 0. */
    private void home() {
        run("join admin op", "join bob", "tp admin world 10 64 0", "admin /fwp create home Domov", "tp admin world 0 64 0");
    }

    @Test
    void enableWritesConfigAndDisableRemovesMarkersAndSavesWhatANewStartReads() {
        assertTrue(Files.isRegularFile(data("config.yml")));
        home();
        run("join carl", "bob /wp home", "carl /wp home", "carl /wp hide");
        assertNotNull(marker());
        // Stopping must remove every marker and save bob's active waypoint for the next start to
        // read.
        server.stop();
        assertNull(marker());
        assertEquals("home", yaml("players.yml").getString(server.player("bob").getUniqueId() + ".active"));

        // A new server on the same folder; the rejoined players get back their waypoint and
        // visibility, and the marker appears only once ticks run.
        start();
        run("join bob", "join carl", "bob /wp status", "carl /wp status", "tick 10");
        assertEquals("§7Aktivní: §fhome §8• §7Viditelnost: §azapnutá", last("bob"));
        assertEquals("§7Aktivní: §fhome §8• §7Viditelnost: §cvypnutá", last("carl"));
        assertTrue(server.player("bob").canSee(marker()));
        assertFalse(server.player("carl").canSee(marker()));
    }

    @Test
    void createRefusesExistingAndInvalidIdsAndTheConsole() {
        // Home is stored lower-cased as home, which is why the next create of home is refused as
        // existing.
        run("join admin op", "tp admin world 5 70 -3", "admin /fwp create Home");
        assertTrue(last("admin").endsWith("§aWaypoint §fhome §abyl vytvořen."));
        run("admin /fwp create home");
        assertTrue(last("admin").contains("už existuje"));
        // An id with a character outside the allowed set and one of 33 characters are both
        // rejected.
        for (String id : List.of("bad!", "a".repeat(33))) {
            run("admin /fwp create " + id);
            assertTrue(last("admin").contains("Neplatné ID"));
        }
        // A line starting with a slash runs as the console, and create refuses a sender that is
        // not a player.
        run("/fwp create other");
        assertTrue(last("console").contains("jen hráč"));

        // Only home was saved; with no name given the name equals the id, the icon is ◆, and world
        // and z come from the admin standing at 5 70 -3.
        YamlConfiguration saved = yaml("waypoints.yml");
        assertEquals(List.of("home"), List.copyOf(saved.getConfigurationSection("waypoints").getKeys(false)));
        assertEquals("home", saved.getString("waypoints.home.name"));
        assertEquals("◆", saved.getString("waypoints.home.icon"));
        assertEquals("world", saved.getString("waypoints.home.world"));
        assertEquals(-3.0, saved.getDouble("waypoints.home.z"));
    }

    @Test
    void renameIconMoveAndDeleteAreSaved() {
        home();
        // Without a new name the command prints help; index 0 holds the create confirmation, so
        // index 1 is the help header.
        run("admin /fwp name home");
        assertEquals("§5§lForgeWaypoints §8• §7Admin", server.player("admin").received().get(1));
        // The words of the new name are joined with a space; the marker shows icon and name on the
        // first line and the 10 m distance on the second.
        run("admin /fwp name home Nový domov", "admin /fwp icon home ★", "bob /wp home");
        assertEquals("§d★ §fNový domov\n§710 m", marker().getText());
        assertEquals("Nový domov", yaml("waypoints.yml").getString("waypoints.home.name"));

        run("tp admin nether 1 2 3", "admin /fwp move home");
        assertTrue(last("admin").contains("přesunut"));
        assertEquals("nether", yaml("waypoints.yml").getString("waypoints.home.world"));
        assertEquals(2.0, yaml("waypoints.yml").getDouble("waypoints.home.y"));

        // delete and remove act alike: after delete, remove finds no home, and with no waypoints
        // left the saved section is gone.
        run("admin /fwp delete home");
        assertTrue(last("admin").contains("smazán"));
        run("admin /fwp remove home");
        assertTrue(last("admin").contains("neexistuje"));
        assertNull(yaml("waypoints.yml").getConfigurationSection("waypoints"));
    }

    @Test
    void adminListWorksFromTheConsole() {
        // With no waypoints the list prints žádné; later each entry is the id with its name in
        // brackets.
        run("/fwp list");
        assertEquals("§8[§5ForgeWaypoints§8] §7§fžádné", last("console"));
        home();
        run("admin /fwp create mine", "/fwp list");
        assertEquals("§8[§5ForgeWaypoints§8] §7§fhome (§dDomov§f), mine (§dmine§f)", last("console"));
    }

    @Test
    void reloadRereadsFilesRemovesMarkersAndRestartsTheTask() throws IOException {
        home();
        run("bob /wp home");
        // The edits change the distance suffix, slow the update from every 2 ticks to every 5 and
        // rename the waypoint on disk; reload removes the marker at once.
        edit("config.yml", "distance-suffix: ' m'", "distance-suffix: ' bloků'");
        edit("config.yml", "update-interval-ticks: 2", "update-interval-ticks: 5");
        edit("waypoints.yml", "name: Domov", "name: Chata");
        run("/fwp reload");
        assertTrue(last("console").contains("znovu načtena"));
        assertNull(marker());

        // Ten ticks run at least one update, and the marker returns with the new name and suffix.
        run("tick 10");
        assertEquals("§d◆ §fChata\n§710 bloků", marker().getText());
        // Bob moves to x 4, but 4 more ticks (14 in all) reach no update at a 5-tick interval, so
        // the text still says 10; the fifth tick (15) updates it to 10 - 4 = 6.
        run("tp bob world 4 64 0", "tick 4");
        assertEquals("§d◆ §fChata\n§710 bloků", marker().getText());
        run("tick 1");
        assertEquals("§d◆ §fChata\n§76 bloků", marker().getText());
    }

    @Test
    void adminCommandNeedsThePermissionAndShowsHelp() {
        // bob is not op, so he is refused and gets no completions for /fwp.
        run("join bob", "join admin op", "bob /fwp list");
        assertTrue(last("bob").contains("nemáš oprávnění"));
        assertEquals(List.of(), server.tabComplete(server.player("bob"), "/fwp "));
        // A bare /fwp, an unknown sub-command and one with an argument all print the help, whose
        // last line is the reload entry.
        for (String line : List.of("/fwp", "/fwp unknown", "/fwp unknown home")) {
            run("admin " + line);
            assertEquals("§d/fwp reload §8- §7reload", last("admin"));
        }
    }

    @Test
    void adminTabCompletesSubCommandsThenIdsButNotAfterCreate() {
        home();
        assertEquals(List.of("create", "delete", "move", "name", "icon", "list", "reload"),
                server.tabComplete(server.player("admin"), "/fwp "));
        assertEquals(List.of("home"), server.tabComplete(server.player("admin"), "/fwp icon h"));
        // After create the next word is a new id, so existing ids are not offered.
        assertEquals(List.of(), server.tabComplete(server.player("admin"), "/fwp create h"));
    }

    @Test
    void trackingSpawnsAMarkerOnlyThatPlayerSees() {
        home();
        // The id is matched without regard to case.
        run("bob /wp HOME");
        assertTrue(last("bob").endsWith("Sleduješ waypoint §fDomov§a."));
        assertEquals("§d◆ §fDomov\n§710 m", marker().getText());
        // The marker stands at the waypoint's x and z, 1.4 blocks above its y of 64.
        assertAt(10, 65.4, 0);
        // The marker is hidden by default and shown only to bob, not even to admin, who created
        // the waypoint.
        assertFalse(marker().isVisibleByDefault());
        assertTrue(server.player("bob").canSee(marker()));
        assertFalse(server.player("admin").canSee(marker()));
        assertEquals("home", yaml("players.yml").getString(server.player("bob").getUniqueId() + ".active"));
        run("bob /wp nowhere");
        assertTrue(last("bob").contains("nowhere §cneexistuje"));
    }

    @Test
    void farWaypointIsShownAtMaxDistanceTowardsIt() {
        // far is 100 blocks from the admin at x 0, so the marker stops at x 42 on the line towards
        // it while the text still gives the full 100 m.
        run("join admin op", "tp admin world 100 64 0", "admin /fwp create far", "tp admin world 0 64 0", "admin /wp far");
        assertEquals("§d◆ §ffar\n§7100 m", marker().getText());
        assertAt(42, 65.35, 0);
    }

    @Test
    void showHideToggleAndOffChangeTheMarkerAtOnce() {
        home();
        String bob = server.player("bob").getUniqueId().toString();
        // hide removes the marker at once and saves visible false for bob; on and toggle bring it
        // back without any tick.
        run("bob /wp home", "bob /wp hide");
        assertNull(marker());
        assertTrue(last("bob").contains("Zobrazení waypointu vypnuto"));
        assertFalse(yaml("players.yml").getBoolean(bob + ".visible", true));
        run("bob /wp on");
        assertNotNull(marker());
        run("bob /wp toggle");
        assertNull(marker());
        run("bob /wp toggle");
        assertNotNull(marker());
        assertTrue(last("bob").contains("Zobrazení waypointu zapnuto"));

        // off stops tracking: the marker goes, the active entry leaves players.yml, and 12 ticks
        // of updates do not bring it back.
        run("bob /wp off", "tick 12");
        assertNull(marker());
        assertTrue(last("bob").contains("Sledování waypointu vypnuto"));
        assertNull(yaml("players.yml").getString(bob + ".active"));
    }

    @Test
    void playerListAndStatusAreForPlayersOnly() {
        home();
        // bob gets exactly two messages, the ids and his visibility; /wp with no argument shows
        // the status.
        run("admin /fwp create mine", "bob /wp list");
        assertEquals(List.of("§8[§5ForgeWaypoints§8] §7Waypointy: §fhome, mine", "§8[§5ForgeWaypoints§8] §7Viditelnost: §azapnutá"),
                server.player("bob").received());
        run("bob /wp");
        assertEquals("§7Aktivní: §fžádný §8• §7Viditelnost: §azapnutá", last("bob"));
        run("/wp status");
        assertTrue(last("console").contains("jen hráč"));
    }

    @Test
    void playerTabCompletesSubCommandsAndIdsByPrefix() {
        home();
        // Sub-commands come first in fixed order, then ids; H matches hide and home regardless of
        // case, and after a full id nothing is offered.
        assertEquals(List.of("show", "hide", "toggle", "off", "list", "status", "home"),
                server.tabComplete(server.player("bob"), "/wp "));
        assertEquals(List.of("hide", "home"), server.tabComplete(server.player("bob"), "/wp H"));
        assertEquals(List.of(), server.tabComplete(server.player("bob"), "/wp home "));
    }

    @Test
    void markerFollowsThePlayerUntilArrivalAndLeavesWithItsWaypoint() {
        home();
        // From x -100 the waypoint at x 10 is 110 blocks away, so the marker is drawn 42 blocks
        // ahead at x -58.
        run("bob /wp home", "tp bob world -100 64 0", "tick 10");
        assertEquals("§d◆ §fDomov\n§7110 m", marker().getText());
        assertAt(-58, 65.35, 0);
        // At x 8, 2 blocks away, the text switches to the arrival message and the marker stands on
        // the waypoint itself.
        run("tp bob world 8 64 0", "tick 2");
        assertEquals("§d◆ §fDomov\n§aDORAZIL JSI", marker().getText());
        assertAt(10, 65.4, 0);

        // Moving the waypoint to nether, a world other than bob's, removes his marker by the next
        // update; deleting it clears his active waypoint.
        run("tp admin nether 0 64 0", "admin /fwp move home", "tick 2");
        assertNull(marker());
        run("admin /fwp delete home", "tick 2", "bob /wp");
        assertEquals("§7Aktivní: §fžádný §8• §7Viditelnost: §azapnutá", last("bob"));
    }

    @Test
    void hideOnArrivalRemovesTheMarkerNearTheWaypoint() throws IOException {
        home();
        // With hide-on-arrival on, tracking from 2 blocks away shows no marker; it appears once
        // bob is 10 blocks away and updates have run.
        edit("config.yml", "hide-on-arrival: false", "hide-on-arrival: true");
        run("/fwp reload", "tp bob world 8 64 0", "bob /wp home");
        assertNull(marker());
        run("tp bob world 0 64 0", "tick 10");
        assertNotNull(marker());
    }

    @Test
    void quitWorldChangeAndRespawnRemoveTheMarker() {
        home();
        // Respawn removes the marker at once; in nether none is shown, back in world two ticks
        // restore it, and quitting removes it.
        run("bob /wp home", "respawn bob");
        assertNull(marker());
        run("tick 10", "tp bob nether 0 64 0");
        assertNull(marker());
        run("tp bob world 0 64 0", "tick 2");
        assertNotNull(marker());
        run("quit bob");
        assertNull(marker());
    }

    @Test
    void withoutPersistencePlayersYmlIsNeitherReadNorWritten() throws IOException {
        home();
        run("bob /wp home");
        // With persistence off, reload does not restore bob's saved waypoint, and once the file is
        // deleted, tracking, hiding and stopping never write it again.
        edit("config.yml", "persist-active-waypoint: true", "persist-active-waypoint: false");
        run("/fwp reload", "bob /wp");
        assertEquals("§7Aktivní: §fžádný §8• §7Viditelnost: §azapnutá", last("bob"));
        Files.delete(data("players.yml"));
        run("bob /wp home", "bob /wp hide");
        server.stop();
        assertFalse(Files.exists(data("players.yml")));
    }

    @Test
    void invalidIdsAndUuidsInTheFilesAreSkipped() throws IOException {
        // Bad Id has a space and is skipped, Home is read as home; the key that is not a UUID is
        // skipped and bob's HOME resolves to home, bob joining here so his UUID can serve as a
        // key.
        Files.writeString(data("waypoints.yml"), "waypoints:\n  Bad Id:\n    x: 1\n  Home:\n    name: Domov\n    x: 10\n",
                StandardCharsets.UTF_8);
        Files.writeString(data("players.yml"), "not-a-uuid:\n  active: home\n"
                + server.join("bob", false).getUniqueId() + ":\n  active: HOME\n", StandardCharsets.UTF_8);
        run("/fwp reload", "/fwp list", "bob /wp");
        assertEquals("§8[§5ForgeWaypoints§8] §7§fhome (§dDomov§f)", last("console"));
        assertEquals("§7Aktivní: §fhome §8• §7Viditelnost: §azapnutá", last("bob"));
    }
}
