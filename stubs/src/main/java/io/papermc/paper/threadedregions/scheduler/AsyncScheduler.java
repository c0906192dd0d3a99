// Stand-in for Folia's API (not the real one): the host's one clock, in milliseconds, moved only by the host.
// Due tasks run in time order, including those that tasks add.
package io.papermc.paper.threadedregions.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class AsyncScheduler {
    private final PriorityQueue<ScheduledTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((ScheduledTask t) -> t.due).thenComparingLong(t -> t.order));
    private long now, added;

    ScheduledTask schedule(Consumer<ScheduledTask> task, long delay, long period) {
        ScheduledTask scheduled = new ScheduledTask(task, now + delay, period, added++);
        queue.add(scheduled);
        return scheduled;
    }

    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, long delay, long period,
                                        TimeUnit unit) {
        return schedule(task, unit.toMillis(delay), unit.toMillis(period));
    }

    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return schedule(task, unit.toMillis(delay), 0);
    }

    /** Moves the clock on, running each task as it comes due. */
    public void advance(long millis) {
        long end = now + millis;
        while (!queue.isEmpty() && queue.peek().due <= end) {
            ScheduledTask next = queue.poll();
            now = next.due;
            if (next.period > 0) {
                next.due += next.period;
                queue.add(next);
            }
            next.task.accept(next);
        }
        now = end;
    }

    public void cancelAll() { queue.clear(); }
}
