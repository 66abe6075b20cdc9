/*
 * Handles the /fwp admin command and its tab completion, editing the shared WaypointStore that it
 * reaches through the plugin. The permission check runs first. The list and reload subcommands
 * then work for any sender. Create, delete, move, name and icon need a player sender and a valid
 * lower-cased id as the second argument. Move, name and icon change the waypoint object and then
 * call save on the store, and every outcome is reported through the plugin's configurable
 * messages.
 */
package cz.selvovia.forgewaypoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class AdminCommand implements CommandExecutor, TabCompleter {
    private final ForgeWaypointsPlugin plugin;

    public AdminCommand(ForgeWaypointsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Command and completion check the same permission node, and returning true even on
        // refusal stops Bukkit from printing the usage text.
        if (!sender.hasPermission("forgewaypoints.admin")) {
            plugin.msg(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            help(sender);
            return true;
        }

        // The subcommand is lower-cased with Locale.ROOT, so RELOAD and reload match the same way
        // whatever the server locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reload")) {
            plugin.reloadEverything();
            plugin.msg(sender, "reloaded");
            return true;
        }
        // Builds one comma-separated line of id (name) pairs. With no waypoints the reduce is
        // empty, and the literal fallback text is sent instead.
        if (sub.equals("list")) {
            sender.sendMessage(plugin.prefix() + "§f" + plugin.waypoints().all().stream()
                    .map(w -> w.id() + " (§d" + w.name() + "§f)")
                    .reduce((a, b) -> a + ", " + b).orElse("žádné"));
            return true;
        }

        // Every subcommand below uses the sender's location or a waypoint edit, so non-player
        // senders stop here.
        if (!(sender instanceof Player player)) {
            plugin.msg(sender, "player-only");
            return true;
        }

        if (args.length < 2) {
            help(sender);
            return true;
        }

        // Ids are lower-cased before validation and lookup, so /fwp create Spawn stores the id
        // spawn.
        String id = args[1].toLowerCase(Locale.ROOT);
        if (!WaypointStore.isValidId(id)) {
            plugin.msg(sender, "invalid-id");
            return true;
        }

        switch (sub) {
            case "create" -> {
                // Create refuses to overwrite an existing id; move and name change an existing one
                // instead.
                if (plugin.waypoints().get(id) != null) {
                    plugin.msg(sender, "already-exists", "%id%", id);
                    return true;
                }
                // The optional display name is every argument from the third on. For example,
                // create spawn Main Hub gives the name Main Hub; with no name given, it equals the
                // id.
                String name = args.length >= 3 ? join(args, 2) : id;
                plugin.waypoints().create(id, name, player.getLocation());
                plugin.msg(sender, "created", "%id%", id);
            }
            case "delete", "remove" -> {
                // The boolean from remove tells whether the id existed, which selects the unknown
                // or deleted message.
                if (!plugin.waypoints().remove(id)) {
                    plugin.msg(sender, "unknown-waypoint", "%id%", id);
                    return true;
                }
                plugin.msg(sender, "deleted", "%id%", id);
            }
            case "move" -> {
                Waypoint waypoint = plugin.waypoints().get(id);
                if (waypoint == null) {
                    plugin.msg(sender, "unknown-waypoint", "%id%", id);
                    return true;
                }
                waypoint.move(player.getLocation());
                plugin.waypoints().save();
                plugin.msg(sender, "moved", "%id%", id);
            }
            case "name" -> {
                Waypoint waypoint = plugin.waypoints().get(id);
                if (waypoint == null) {
                    plugin.msg(sender, "unknown-waypoint", "%id%", id);
                    return true;
                }
                // The waypoint lookup comes first, so an unknown id is reported before a missing
                // name argument.
                if (args.length < 3) {
                    help(sender);
                    return true;
                }
                waypoint.setName(join(args, 2));
                plugin.waypoints().save();
                plugin.msg(sender, "renamed", "%id%", id);
            }
            case "icon" -> {
                Waypoint waypoint = plugin.waypoints().get(id);
                if (waypoint == null) {
                    plugin.msg(sender, "unknown-waypoint", "%id%", id);
                    return true;
                }
                if (args.length < 3) {
                    help(sender);
                    return true;
                }
                // The glyph text is stored as typed, spaces included, because join rebuilds it
                // from all remaining arguments.
                waypoint.setIcon(join(args, 2));
                plugin.waypoints().save();
                plugin.msg(sender, "icon-set", "%id%", id);
            }
            // An unrecognised subcommand that comes with a valid id only reprints help.
            default -> help(sender);
        }
        return true;
    }

    private void help(CommandSender sender) {
        sender.sendMessage("§5§lForgeWaypoints §8• §7Admin");
        sender.sendMessage("§d/fwp create <id> [název] §8- §7vytvoří waypoint na tvé pozici");
        sender.sendMessage("§d/fwp delete <id> §8- §7smaže waypoint");
        sender.sendMessage("§d/fwp move <id> §8- §7přesune waypoint");
        sender.sendMessage("§d/fwp name <id> <název> §8- §7změní název");
        sender.sendMessage("§d/fwp icon <id> <glyph> §8- §7nastaví Unicode/ItemsAdder/Nexo glyph");
        sender.sendMessage("§d/fwp list §8- §7seznam waypointů");
        sender.sendMessage("§d/fwp reload §8- §7reload");
    }

    /**
     * Joins args from index start to the end with single spaces. A start equal to args.length
     * would give an empty string, which callers avoid by checking the length first.
     */
    private static String join(String[] args, int start) {
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("forgewaypoints.admin")) return Collections.emptyList();
        if (args.length == 1) return filter(List.of("create", "delete", "move", "name", "icon", "list", "reload"), args[0]);
        // Second-argument completion offers existing ids for every subcommand except create, which
        // needs a new id.
        if (args.length == 2 && !args[0].equalsIgnoreCase("create")) {
            List<String> names = new ArrayList<>();
            for (Waypoint waypoint : plugin.waypoints().all()) names.add(waypoint.id());
            return filter(names, args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix filter that keeps values in their original casing and order; an
     * empty token keeps every value.
     */
    private static List<String> filter(Collection<String> values, String token) {
        List<String> out = new ArrayList<>();
        String needle = token.toLowerCase(Locale.ROOT);
        for (String value : values) if (value.toLowerCase(Locale.ROOT).startsWith(needle)) out.add(value);
        return out;
    }
}
