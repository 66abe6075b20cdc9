// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** Bukkit's Player is an Entity too; here it is a command sender with an offline-mode UUID and a location. */
public class Player extends CommandSender {
    private final UUID uuid;
    private final Set<Entity> shown = new HashSet<>();
    private Location location;

    public Player(String name, boolean op, Location location) {
        super(name, op);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    /**
     * Returns nothing and only stores the location; Bukkit's teleport returns a boolean.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public void showEntity(JavaPlugin plugin, Entity entity) {
        shown.add(entity);
    }

    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() || shown.contains(entity);
    }
}
