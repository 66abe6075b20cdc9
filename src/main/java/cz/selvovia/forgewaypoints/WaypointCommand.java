/*
 * Handles the player-facing /wp command: choosing a waypoint to track, stopping tracking, and
 * switching the display on or off. It only updates the shared PlayerStateStore and the display
 * service. The plugin's repeating task keeps displays in sync afterwards, but the paths that turn
 * a display on also call tick directly, so the change shows without waiting for the next run. Any
 * first argument that is not a keyword is treated as a waypoint id.
 */
package cz.selvovia.forgewaypoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class WaypointCommand implements CommandExecutor, TabCompleter {
    private final ForgeWaypointsPlugin plugin;

    public WaypointCommand(ForgeWaypointsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.msg(sender, "player-only");
            return true;
        }

        if (args.length == 0) {
            showStatus(player);
            return true;
        }

        String first = args[0].toLowerCase(Locale.ROOT);
        // Keywords are matched before waypoint ids, so a waypoint whose id equals a keyword such
        // as list cannot be tracked through this command.
        switch (first) {
            case "status" -> {
                showStatus(player);
                return true;
            }
            case "off" -> {
                // Clearing the active id alone would leave the display until the task's next run;
                // destroying it here removes it at once.
                plugin.states().set(player.getUniqueId(), null);
                plugin.displays().destroy(player);
                plugin.msg(sender, "tracking-off");
                return true;
            }
            case "show", "on" -> {
                // Visibility is turned on even when nothing is tracked; showActiveImmediately then
                // does nothing.
                plugin.states().setVisible(player.getUniqueId(), true);
                showActiveImmediately(player);
                plugin.msg(sender, "visibility-on");
                return true;
            }
            case "hide" -> {
                plugin.states().setVisible(player.getUniqueId(), false);
                plugin.displays().destroy(player);
                plugin.msg(sender, "visibility-off");
                return true;
            }
            case "toggle" -> {
                // toggleVisible returns the new state, which decides whether to draw now or
                // destroy.
                if (plugin.states().toggleVisible(player.getUniqueId())) {
                    showActiveImmediately(player);
                    plugin.msg(sender, "visibility-on");
                } else {
                    plugin.displays().destroy(player);
                    plugin.msg(sender, "visibility-off");
                }
                return true;
            }
            case "list" -> {
                // Lists ids only, unlike the admin list; the fallback text is sent when there are
                // none.
                String ids = plugin.waypoints().all().stream().map(Waypoint::id).reduce((a, b) -> a + ", " + b).orElse("žádné");
                player.sendMessage(plugin.prefix() + "Waypointy: §f" + ids);
                player.sendMessage(plugin.prefix() + "Viditelnost: " + (plugin.states().isVisible(player.getUniqueId()) ? "§azapnutá" : "§cvypnutá"));
                return true;
            }
            default -> {
                // The raw argument is passed to the store unchanged, and the state records the
                // waypoint's own id rather than what was typed.
                Waypoint waypoint = plugin.waypoints().get(args[0]);
                if (waypoint == null) {
                    plugin.msg(sender, "unknown-waypoint", "%id%", args[0]);
                    return true;
                }
                plugin.states().set(player.getUniqueId(), waypoint.id());
                // Tracking a waypoint also turns visibility on, so a player who had hidden
                // displays sees the new target.
                plugin.states().setVisible(player.getUniqueId(), true);
                plugin.displays().tick(player, waypoint);
                plugin.msg(sender, "tracking", "%name%", waypoint.name());
                return true;
            }
        }
    }

    /**
     * Draws the active waypoint at once. A missing or deleted waypoint is left for the repeating
     * task to clear.
     */
    private void showActiveImmediately(Player player) {
        String activeId = plugin.states().get(player.getUniqueId());
        if (activeId == null) return;
        Waypoint waypoint = plugin.waypoints().get(activeId);
        if (waypoint != null) plugin.displays().tick(player, waypoint);
    }

    private void showStatus(Player player) {
        String activeId = plugin.states().get(player.getUniqueId());
        boolean visible = plugin.states().isVisible(player.getUniqueId());
        player.sendMessage("§5§lForgeWaypoints §8• §7Hráč");
        player.sendMessage("§d/wp <id> §8- §7zapne konkrétní waypoint");
        player.sendMessage("§d/wp show §8- §7zobrazí aktivní waypoint");
        player.sendMessage("§d/wp hide §8- §7skryje aktivní waypoint");
        player.sendMessage("§d/wp toggle §8- §7přepne viditelnost");
        player.sendMessage("§d/wp off §8- §7vypne sledování");
        player.sendMessage("§d/wp list §8- §7seznam waypointů");
        player.sendMessage("§7Aktivní: §f" + (activeId == null ? "žádný" : activeId)
                + " §8• §7Viditelnost: " + (visible ? "§azapnutá" : "§cvypnutá"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed: keywords, then waypoint ids, filtered by a
        // case-insensitive prefix of what was typed.
        if (args.length != 1) return Collections.emptyList();
        List<String> suggestions = new ArrayList<>(List.of("show", "hide", "toggle", "off", "list", "status"));
        for (Waypoint waypoint : plugin.waypoints().all()) suggestions.add(waypoint.id());
        String token = args[0].toLowerCase(Locale.ROOT);
        suggestions.removeIf(s -> !s.toLowerCase(Locale.ROOT).startsWith(token));
        return suggestions;
    }
}
