// Stand-in for the Paper API (not the real one): an entity standing at one place of a world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final Location location;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location.clone(); }

    public void remove() { location.getWorld().getEntities().remove(this); }
}
