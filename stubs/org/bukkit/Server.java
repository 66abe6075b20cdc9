// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The server: loads the plug-in that plugin.yml names, keeps worlds and players, runs ticks; main() is its console. */
public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("console", true);
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (IndexOutOfBoundsException exception) {
                System.out.println("unknown line: " + line);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception.getMessage());
            }
        }
        server.stop();
    }

    /** Runs one console line; the README lists them. */
    public void handle(String line) {
        if (line.isBlank()) return;
        if (line.startsWith("/")) {
            dispatch(console, line);
            return;
        }
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "entities" -> printEntities();
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "tab" -> System.out.println(String.join(" ", tabComplete(sender(words[1]), line.substring(line.indexOf('/')))));
            case "tp" -> teleport(player(words[1]), new Location(getWorld(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
            case "respawn" -> pluginManager.callEvent(new PlayerRespawnEvent(player(words[1])));
            case "quit" -> quit(player(words[1]));
            default -> {
                if (!words[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                dispatch(sender(words[0]), line.substring(line.indexOf('/')));
            }
        }
    }

    public void start() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, (String) description.get("name"), commands.keySet().stream().map(String::valueOf).toList());
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", exception);
        }
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /**
     * Any unknown name creates a new world, so a line like tp bob nether works without setup,
     * unlike Bukkit, whose getWorld returns null for a world that is not loaded.
     */
    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("unknown player: " + name);
        return player;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    /**
     * Fires no PlayerJoinEvent, unlike Bukkit, which calls it when a player joins; each player
     * starts at 0 64 0 in world.
     */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(getWorld("world"), 0, 64, 0));
        players.put(name, player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    /**
     * Fires only PlayerChangedWorldEvent, and only when the world object differs; Bukkit also
     * fires PlayerTeleportEvent before a player's teleport, which this stub never does.
     */
    public void teleport(Player player, Location to) {
        World from = player.getWorld();
        player.teleport(to);
        if (from != to.getWorld()) pluginManager.callEvent(new PlayerChangedWorldEvent(player));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Runs a line such as "/wp home" as the sender; a trailing space gives an empty last argument. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        Command command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command: /" + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        Command command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void printEntities() {
        for (World world : worlds.values()) {
            for (Entity entity : world.getEntities()) {
                Location at = entity.getLocation();
                String text = entity instanceof TextDisplay display ? display.getText().replace("\n", " | ") : "";
                String viewers = players.values().stream().filter(player -> player.canSee(entity))
                        .map(Player::getName).collect(Collectors.joining(", "));
                System.out.printf(Locale.ROOT, "%s %s %.2f %.2f %.2f %s -> %s%n", entity.getClass().getSimpleName(),
                        world.getName(), at.getX(), at.getY(), at.getZ(), text, viewers);
            }
        }
    }
}
