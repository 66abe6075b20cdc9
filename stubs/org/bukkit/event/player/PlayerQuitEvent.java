// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * Bukkit's constructor also takes the quit message.
     */
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
