// Stand-in for the Bukkit server API: a plain replacement so that the plug-in builds and runs here; not shipped in the jar.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * Returns its own list, where Bukkit gives a new copy.
     */
    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return entities;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), exception);
        }
        entity.teleport(location);
        function.accept(entity);
        entities.add(entity);
        return entity;
    }
}
