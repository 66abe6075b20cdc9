/*
 * Holds one waypoint as plain mutable data: an id fixed at construction, a name and icon changed
 * by the setters, and a world name with x, y and z that move(Location) replaces together.
 */
package cz.selvovia.forgewaypoints;

import org.bukkit.Location;

public final class Waypoint {
    private final String id;
    private String name;
    private String icon;
    private String worldName;
    private double x;
    private double y;
    private double z;

    public Waypoint(String id, String name, String icon, String worldName, double x, double y, double z) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String id() { return id; }
    public String name() { return name; }
    public String icon() { return icon; }
    public String worldName() { return worldName; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Takes only the world's name from the location, plus the three coordinates, so after a move
     * all four fields describe the new spot; the location must carry a world, since its name is
     * read here.
     */
    public void move(Location location) {
        this.worldName = location.getWorld().getName();
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
    }
}
