/*
 * Keeps one floating text marker per player that points at the waypoint that player is following,
 * and updates it through repeated tick calls. tick checks the world and the distance, and pulls a
 * far marker in to a fixed radius along the line toward the waypoint. It reuses the player's
 * TextDisplay while that display still belongs to the same waypoint and is valid; otherwise it
 * removes it and spawns a fresh one that only that player is shown. The displays map, keyed by
 * player UUID, is shared by tick, destroy and destroyAll. Settings come from the plugin config and
 * change only when reloadSettings runs, which the constructor calls once.
 */
package cz.selvovia.forgewaypoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WaypointDisplayService {

    private final ForgeWaypointsPlugin plugin;
    /**
     * At most one entry per player; every path that drops an entry through destroy or destroyAll
     * also removes its entity if it is still valid.
     */
    private final Map<UUID, ClientDisplay> displays = new HashMap<>();

    private double maxMarkerDistance;
    private double markerHeightOffset;
    private double arrivalDistance;
    private boolean hideOnArrival;
    private String titleColor;
    private String distanceColor;
    private String distanceSuffix;
    private String arrivedText;
    private int lineWidth;
    private boolean seeThrough;
    private boolean shadow;
    private float viewRange;
    private int teleportDurationTicks;
    private float scale;

    public WaypointDisplayService(ForgeWaypointsPlugin plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    public void reloadSettings() {
        // Floored at 4, so a configured 2 becomes 4 and the far-marker ratio in tick never divides
        // by a tiny radius.
        maxMarkerDistance = Math.max(4.0D, plugin.getConfig().getDouble("max-marker-distance", 42.0D));
        markerHeightOffset = plugin.getConfig().getDouble("marker-height-offset", 1.4D);
        arrivalDistance = Math.max(0.0D, plugin.getConfig().getDouble("arrival-distance", 2.5D));
        hideOnArrival = plugin.getConfig().getBoolean("hide-on-arrival", false);

        titleColor = plugin.getConfig().getString("display.title-color", "&d");
        distanceColor = plugin.getConfig().getString("display.distance-color", "&7");
        distanceSuffix = plugin.getConfig().getString("display.distance-suffix", " m");
        arrivedText = plugin.getConfig().getString("display.arrived-text", "&aDORAZIL JSI");
        lineWidth = Math.max(1, plugin.getConfig().getInt("display.line-width", 220));
        seeThrough = plugin.getConfig().getBoolean("display.see-through", true);
        shadow = plugin.getConfig().getBoolean("display.shadow", true);
        viewRange = (float) Math.max(0.1D, plugin.getConfig().getDouble("display.view-range", 1.0D));
        // Clamped to the range 0 to 59; a configured 80 becomes 59 and -3 becomes 0.
        teleportDurationTicks = Math.max(0, Math.min(59, plugin.getConfig().getInt("display.teleport-duration-ticks", 4)));
        scale = (float) Math.max(0.25D, Math.min(4.0D, plugin.getConfig().getDouble("display.scale", 1.25D)));
    }

    public void tick(Player player, Waypoint waypoint) {
        // A waypoint in another world gets no marker, and any existing marker is removed.
        if (!player.getWorld().getName().equals(waypoint.worldName())) {
            destroy(player);
            return;
        }

        Location playerLocation = player.getLocation();
        double dx = waypoint.x() - playerLocation.getX();
        double dy = waypoint.y() - playerLocation.getY();
        double dz = waypoint.z() - playerLocation.getZ();
        // The squared distance is kept so the arrival check can skip the square root; with
        // arrivalDistance 2.5 it compares against 6.25.
        double distanceSquared = dx * dx + dy * dy + dz * dz;

        if (hideOnArrival && distanceSquared <= arrivalDistance * arrivalDistance) {
            destroy(player);
            return;
        }

        double distance = Math.sqrt(distanceSquared);
        double visibleX = waypoint.x();
        double visibleY = waypoint.y() + markerHeightOffset;
        double visibleZ = waypoint.z();

        // Far-away waypoints are shown at max distance along the direction towards them
        if (distance > maxMarkerDistance && distance > 0.001D) {
            // Example: at distance 100 with a max of 42, ratio is 0.42, so the marker sits 42
            // blocks along the line to the waypoint. It is raised 1.35 above the player's feet
            // rather than by markerHeightOffset.
            double ratio = maxMarkerDistance / distance;
            visibleX = playerLocation.getX() + dx * ratio;
            visibleY = playerLocation.getY() + 1.35D + dy * ratio;
            visibleZ = playerLocation.getZ() + dz * ratio;
        }

        String text = buildText(waypoint, distance);
        ClientDisplay display = displays.get(player.getUniqueId());
        // A new entity is needed when there is none yet, when the player switched waypoints, or
        // when the old entity was removed by the server.
        if (display == null || !display.waypointId.equals(waypoint.id()) || !display.entity.isValid()) {
            destroy(player);
            TextDisplay entity = spawn(player, visibleX, visibleY, visibleZ, text);
            // spawn has already logged the failure; no entry is stored, so the next tick tries
            // again.
            if (entity == null) {
                return;
            }
            displays.put(player.getUniqueId(), new ClientDisplay(entity, waypoint.id(), text, visibleX, visibleY, visibleZ));
            return;
        }

        // Moves under 0.02 on every axis are ignored, which avoids a teleport on each tick while
        // the player stands still.
        if (Math.abs(display.x - visibleX) > 0.02D
                || Math.abs(display.y - visibleY) > 0.02D
                || Math.abs(display.z - visibleZ) > 0.02D) {
            Location newLocation = new Location(player.getWorld(), visibleX, visibleY, visibleZ);
            // If the teleport fails the marker is dropped, and the next tick spawns a new one at
            // the right spot.
            if (!display.entity.teleport(newLocation)) {
                destroy(player);
                return;
            }
            display.x = visibleX;
            display.y = visibleY;
            display.z = visibleZ;
        }

        // The text is sent only when it changes, for example when the rounded distance goes from
        // 43 to 42.
        if (!text.equals(display.lastText)) {
            display.entity.setText(text);
            display.lastText = text;
        }
    }

    private TextDisplay spawn(Player player, double x, double y, double z, String text) {
        try {
            Location location = new Location(player.getWorld(), x, y, z);
            TextDisplay textDisplay = player.getWorld().spawn(location, TextDisplay.class, display -> {
                // Hidden from everyone by default and shown to the owner only through showEntity
                // below; being non-persistent, it is not saved with the chunk.
                display.setVisibleByDefault(false);
                display.setPersistent(false);
                display.setGravity(false);
                display.setInvulnerable(true);
                display.setSilent(true);
                display.setBillboard(Display.Billboard.CENTER);
                display.setTransformation(new Transformation(
                        new Vector3f(0.0F, 0.0F, 0.0F),
                        new Quaternionf(),
                        new Vector3f(scale, scale, scale),
                        new Quaternionf()
                ));
                display.setViewRange(viewRange);
                display.setTeleportDuration(teleportDurationTicks);
                display.setInterpolationDuration(teleportDurationTicks);
                display.setLineWidth(lineWidth);
                // As a byte, -1 is 0xFF, which is full text opacity.
                display.setTextOpacity((byte) -1);
                display.setDefaultBackground(false);
                // Alpha 0 makes the background fully transparent.
                display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                display.setAlignment(TextDisplay.TextAlignment.CENTER);
                display.setShadowed(shadow);
                display.setSeeThrough(seeThrough);
                display.setText(text);
            });

            player.showEntity(plugin, textDisplay);
            return textDisplay;
        } catch (Throwable throwable) {
            plugin.getLogger().severe("Failed to create waypoint display for " + player.getName() + ": " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
            return null;
        }
    }

    private String buildText(Waypoint waypoint, double distance) {
        // At or inside arrivalDistance the arrived text is shown. Otherwise, for example, 41.6
        // with the default settings becomes "&7" + 42 + " m".
        String distanceLine = distance <= arrivalDistance
                ? arrivedText
                : distanceColor + Math.round(distance) + distanceSuffix;
        // Builds the title color, icon, white name, a line break, then the distance line; all '&'
        // codes are converted in one pass.
        return color(titleColor + waypoint.icon() + " &f" + waypoint.name() + "\n" + distanceLine);
    }

    public void destroy(Player player) {
        // The entry is removed from the map even when the entity is already invalid, so stale
        // entries never stay behind.
        ClientDisplay display = displays.remove(player.getUniqueId());
        if (display != null && display.entity.isValid()) {
            display.entity.remove();
        }
    }

    public void destroyAll() {
        for (ClientDisplay display : displays.values()) {
            if (display.entity.isValid()) {
                display.entity.remove();
            }
        }
        // Cleared after the loop so that iteration over values() is not disturbed.
        displays.clear();
    }

    /**
     * Counts map entries, which can include entities the server has already removed.
     */
    int activeDisplayCount() {
        return displays.size();
    }

    private static String color(String text) {
        // Turns '&' into the legacy '§' color prefix; every '&' is replaced, including any in
        // waypoint names, and null yields "".
        return text == null ? "" : text.replace('&', '§');
    }

    /**
     * Caches the last text and position sent so that tick can skip redundant setText and teleport
     * calls.
     */
    private static final class ClientDisplay {
        final TextDisplay entity;
        final String waypointId;
        String lastText;
        double x;
        double y;
        double z;

        ClientDisplay(TextDisplay entity, String waypointId, String lastText, double x, double y, double z) {
            this.entity = entity;
            this.waypointId = waypointId;
            this.lastText = lastText;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
