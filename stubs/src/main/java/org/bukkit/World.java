// Stand-in for the Paper API (not the real one): a world of blocks kept by coordinates, its entities and a count of
// the particles spawned in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR); }

    public void setType(int x, int y, int z, Material type) { blocks.put(x + " " + y + " " + z, type); }

    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location.clone());
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Collection<Entity> getNearbyEntities(Location center, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - center.getX()) <= dx && Math.abs(at.getY() - center.getY()) <= dy
                    && Math.abs(at.getZ() - center.getZ()) <= dz) near.add(entity);
        }
        return near;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Spawning only adds to a tally and no player sees anything, whereas Bukkit sends the
        // particles to nearby players.
        particles.merge(particle, count, Integer::sum);
    }

    /** The particles spawned since the last call, by kind. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> counts = new EnumMap<>(particles);
        particles.clear();
        return counts;
    }
}
