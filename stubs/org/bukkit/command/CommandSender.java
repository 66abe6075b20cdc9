// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** Bukkit's interface as a class: a named sender that prints and keeps what it receives; an op has every permission. */
public class CommandSender {
    private final String name;
    private final boolean op;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    /**
     * Ops get every permission here; Bukkit applies each permission's default.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public List<String> received() { return received; }
}
