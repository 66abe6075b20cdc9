/*
 * Keeps each player's tracked waypoint id and display visibility in two in-memory maps keyed by
 * UUID, and mirrors them to players.yml when persist-active-waypoint is enabled. Every setter
 * rewrites the whole file straight away. With persistence off, load leaves both maps empty and
 * nothing is written, so state lasts only until the next load.
 */
package cz.selvovia.forgewaypoints;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerStateStore {
    private final ForgeWaypointsPlugin plugin;
    private final File file;
    private final Map<UUID, String> active = new HashMap<>();
    private final Map<UUID, Boolean> visibility = new HashMap<>();

    public PlayerStateStore(ForgeWaypointsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
    }

    public void load() {
        active.clear();
        visibility.clear();
        // The maps are cleared even when persistence is off, so a reload also forgets in-memory
        // state.
        if (!persistenceEnabled()) return;

        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        boolean defaultVisibility = defaultVisibility();
        for (String key : yml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                String activeId = yml.getString(key + ".active");
                // Blank ids are skipped and stored ids are lower-cased, matching how set stores
                // them.
                if (activeId != null && !activeId.isBlank()) active.put(uuid, activeId.toLowerCase(Locale.ROOT));
                visibility.put(uuid, yml.getBoolean(key + ".visible", defaultVisibility));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid UUID in players.yml: " + key);
            }
        }
    }

    public String get(UUID uuid) {
        return active.get(uuid);
    }

    public void set(UUID uuid, String id) {
        if (id == null) active.remove(uuid);
        else active.put(uuid, id.toLowerCase(Locale.ROOT));
        if (persistenceEnabled()) save();
    }

    public boolean isVisible(UUID uuid) {
        // The default is read from the live config on each call, so players without an entry
        // follow the current default-player-visibility setting.
        return visibility.getOrDefault(uuid, defaultVisibility());
    }

    public void setVisible(UUID uuid, boolean value) {
        visibility.put(uuid, value);
        if (persistenceEnabled()) save();
    }

    public boolean toggleVisible(UUID uuid) {
        boolean next = !isVisible(uuid);
        setVisible(uuid, next);
        return next;
    }

    public void save() {
        if (!persistenceEnabled()) return;
        // A failure to create the folder is only logged; the save below still runs, and any
        // IOException it throws is logged as well.
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Could not create plugin data folder: " + plugin.getDataFolder());
        }

        // The file is rebuilt from scratch from the union of both maps' players, so a player with
        // only a visibility entry is still written. The visible value is always written, taken
        // from the default when unset.
        YamlConfiguration yml = new YamlConfiguration();
        Set<UUID> players = new HashSet<>();
        players.addAll(active.keySet());
        players.addAll(visibility.keySet());
        for (UUID uuid : players) {
            String activeId = active.get(uuid);
            if (activeId != null) yml.set(uuid + ".active", activeId);
            yml.set(uuid + ".visible", isVisible(uuid));
        }
        try {
            yml.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save players.yml: " + exception.getMessage());
        }
    }

    private boolean persistenceEnabled() {
        return plugin.getConfig().getBoolean("persist-active-waypoint", true);
    }

    private boolean defaultVisibility() {
        return plugin.getConfig().getBoolean("default-player-visibility", true);
    }
}
