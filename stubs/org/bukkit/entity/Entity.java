// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private Location location;
    private boolean valid = true;
    private boolean visibleByDefault = true;
    private boolean persistent = true;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean silent;

    public Location getLocation() { return location; }
    public boolean isValid() { return valid; }
    public boolean isVisibleByDefault() { return visibleByDefault; }

    public boolean teleport(Location location) {
        if (!valid) return false;
        this.location = location;
        return true;
    }

    public void remove() {
        valid = false;
    }

    public void setVisibleByDefault(boolean visibleByDefault) { this.visibleByDefault = visibleByDefault; }
    /**
     * Persistence, gravity, invulnerability and silence are only stored and change nothing here,
     * unlike Bukkit.
     */
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) { this.silent = silent; }
}
