// Stand-in for Folia's API (not the real one): runs a task for a place at the clock's current time.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class RegionScheduler {
    private final AsyncScheduler clock;

    public RegionScheduler(AsyncScheduler clock) { this.clock = clock; }

    public ScheduledTask run(JavaPlugin plugin, Location location, Consumer<ScheduledTask> task) {
        return clock.schedule(task, 0, 0);
    }
}
