/*
 * Loads the waypoint and player-state stores, wires the /wp and /fwp commands, and runs one
 * repeating main-thread task that refreshes each online player's display of their tracked
 * waypoint. The stores and the display service are created once in onEnable and exposed through
 * getters, so the commands and the task share the same instances. Displays are destroyed on quit,
 * world change and respawn, and the next task run calls tick again for players still tracking.
 * Message helpers read their text from the config's messages section.
 */
package cz.selvovia.forgewaypoints;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ForgeWaypointsPlugin extends JavaPlugin implements Listener {
    private WaypointStore waypoints;
    private PlayerStateStore states;
    private WaypointDisplayService displays;
    /**
     * The value -1 means no task is scheduled; stopUpdateTask checks it so that it does not cancel
     * a stale id.
     */
    private int taskId = -1;

    @Override
    public void onEnable() {
        // The default config is written before the stores are built, because the stores read their
        // settings from it.
        saveDefaultConfig();
        waypoints = new WaypointStore(this);
        waypoints.load();
        states = new PlayerStateStore(this);
        states.load();

        displays = new WaypointDisplayService(this);

        WaypointCommand waypointCommand = new WaypointCommand(this);
        // A command missing from plugin.yml makes getCommand return null, so enabling fails at
        // once rather than on first use.
        if (getCommand("wp") == null) throw new IllegalStateException("Command 'wp' is missing from plugin.yml");
        getCommand("wp").setExecutor(waypointCommand);
        getCommand("wp").setTabCompleter(waypointCommand);

        AdminCommand adminCommand = new AdminCommand(this);
        if (getCommand("fwp") == null) throw new IllegalStateException("Command 'fwp' is missing from plugin.yml");
        getCommand("fwp").setExecutor(adminCommand);
        getCommand("fwp").setTabCompleter(adminCommand);

        getServer().getPluginManager().registerEvents(this, this);
        restartUpdateTask();
        getLogger().info("ForgeWaypoints 1.0.5 enabled. Renderer: Bukkit TextDisplay (Spigot/Paper/Purpur).");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have thrown before creating it. Displays
        // are removed before the state is saved.
        stopUpdateTask();
        if (displays != null) displays.destroyAll();
        if (states != null) states.save();
        if (waypoints != null) waypoints.save();
    }

    public void reloadEverything() {
        reloadConfig();
        waypoints.load();
        states.load();
        displays.reloadSettings();
        // Existing displays are removed after the settings reload, so later task runs draw them
        // again under the new settings.
        displays.destroyAll();
        restartUpdateTask();
    }

    private void restartUpdateTask() {
        stopUpdateTask();
        // The interval is clamped to at least one tick: a configured 0 or negative value becomes
        // 1, and a missing key gives 2.
        long ticks = Math.max(1L, getConfig().getInt("update-interval-ticks", 2));
        // First run after 10 ticks, then once per interval. For each player the loop checks
        // visibility, then an active id, then that the waypoint still exists, and destroys the
        // display at the first check that fails.
        taskId = getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                if (!states.isVisible(player.getUniqueId())) {
                    displays.destroy(player);
                    continue;
                }
                String activeId = states.get(player.getUniqueId());
                if (activeId == null) {
                    displays.destroy(player);
                    continue;
                }
                Waypoint waypoint = waypoints.get(activeId);
                if (waypoint == null) {
                    // A tracked waypoint that was deleted clears the player's active id, so later
                    // runs take the no-active branch.
                    states.set(player.getUniqueId(), null);
                    displays.destroy(player);
                    continue;
                }
                displays.tick(player, waypoint);
            }
        }, 10L, ticks);
    }

    private void stopUpdateTask() {
        if (taskId != -1) {
            getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (displays != null) displays.destroy(event.getPlayer());
    }

    @EventHandler
    public void onChangedWorld(PlayerChangedWorldEvent event) {
        if (displays != null) displays.destroy(event.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        if (displays != null) displays.destroy(event.getPlayer());
    }

    public WaypointStore waypoints() { return waypoints; }
    public PlayerStateStore states() { return states; }
    public WaypointDisplayService displays() { return displays; }

    public String prefix() {
        return color(getConfig().getString("messages.prefix", "&8[&5ForgeWaypoints&8] &7"));
    }

    public void msg(CommandSender sender, String key, String... replacements) {
        String value = getConfig().getString("messages." + key, key);
        // Replacements are placeholder/value pairs applied in order; for example ("%id%", "spawn")
        // turns %id% into spawn. A trailing unpaired element is ignored, and a missing message key
        // is sent as the key itself.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            value = value.replace(replacements[i], replacements[i + 1]);
        }
        sender.sendMessage(prefix() + color(value));
    }

    /**
     * Turns & colour codes into section-sign formatting codes; null becomes an empty string.
     */
    public static String color(String input) {
        return input == null ? "" : input.replace('&', '§');
    }
}
