/*
 * Holds waypoints in memory, keyed by lowercase id in insertion order, and mirrors them to
 * waypoints.yml in the plugin data folder. load replaces the whole map from the file and skips bad
 * ids. create and remove each rewrite the whole file right after they change the map. get and
 * remove lowercase the id they are given, so lookups are case-insensitive.
 */
package cz.selvovia.forgewaypoints;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class WaypointStore {

    /**
     * Allows 1 to 32 characters from lowercase letters, digits, '_' and '-'. "Spawn" passes after
     * it is lowercased to "spawn"; "my spot" fails because of the space.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]{1,32}");

    private final ForgeWaypointsPlugin plugin;
    private final File file;
    /**
     * Insertion order fixes the order both of all() and of the entries written by save.
     */
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

    public WaypointStore(ForgeWaypointsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "waypoints.yml");
    }

    public void load() {
        // Cleared first so that entries deleted from the file disappear on reload; a file without
        // a waypoints section leaves the store empty.
        waypoints.clear();
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("waypoints");
        if (section == null) {
            return;
        }

        for (String key : section.getKeys(false)) {
            // Keys that differ only in case collapse into one id, and the later key overwrites the
            // earlier one.
            String id = key.toLowerCase(Locale.ROOT);
            if (!isValidId(id)) {
                plugin.getLogger().warning("Skipping invalid waypoint id in waypoints.yml: " + key);
                continue;
            }

            ConfigurationSection item = section.getConfigurationSection(key);
            if (item == null) {
                // Scalar entries under waypoints are skipped without a warning.
                continue;
            }

            // Missing fields fall back to defaults: the original key for the name, the configured
            // default icon, the world "world", and 0 for each coordinate.
            String name = item.getString("name", key);
            String icon = item.getString("icon", plugin.getConfig().getString("display.default-icon", "◆"));
            String worldName = item.getString("world", "world");
            double x = item.getDouble("x");
            double y = item.getDouble("y");
            double z = item.getDouble("z");
            waypoints.put(id, new Waypoint(id, name, icon, worldName, x, y, z));
        }
    }

    public void save() {
        // Failing to create the folder only logs a warning; the save below is still attempted, and
        // its IOException is logged too.
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Could not create plugin data folder: " + plugin.getDataFolder());
        }

        // The file is built from scratch, so it always holds exactly the in-memory set.
        YamlConfiguration data = new YamlConfiguration();
        for (Waypoint waypoint : waypoints.values()) {
            String path = "waypoints." + waypoint.id();
            data.set(path + ".name", waypoint.name());
            data.set(path + ".icon", waypoint.icon());
            data.set(path + ".world", waypoint.worldName());
            data.set(path + ".x", waypoint.x());
            data.set(path + ".y", waypoint.y());
            data.set(path + ".z", waypoint.z());
        }

        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save waypoints.yml: " + e.getMessage());
        }
    }

    /**
     * Throws IllegalArgumentException for a bad id or a location without a world; an existing
     * waypoint with the same id is replaced, and its icon is reset to the default.
     */
    public Waypoint create(String id, String name, Location location) {
        String normalizedId = id.toLowerCase(Locale.ROOT);
        if (!isValidId(normalizedId)) {
            throw new IllegalArgumentException("Invalid waypoint id: " + id);
        }
        if (location.getWorld() == null) {
            throw new IllegalArgumentException("Waypoint location has no world");
        }

        Waypoint waypoint = new Waypoint(
                normalizedId,
                name,
                plugin.getConfig().getString("display.default-icon", "◆"),
                location.getWorld().getName(),
                location.getX(),
                location.getY(),
                location.getZ()
        );
        waypoints.put(normalizedId, waypoint);
        save();
        return waypoint;
    }

    public Waypoint get(String id) {
        return id == null ? null : waypoints.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<Waypoint> all() {
        // A read-only view, so it reflects later changes to the map.
        return Collections.unmodifiableCollection(waypoints.values());
    }

    public boolean remove(String id) {
        if (id == null) {
            return false;
        }
        boolean removed = waypoints.remove(id.toLowerCase(Locale.ROOT)) != null;
        // The file is written only when an entry was actually removed.
        if (removed) {
            save();
        }
        return removed;
    }

    public static boolean isValidId(String id) {
        return id != null && VALID_ID.matcher(id).matches();
    }
}
