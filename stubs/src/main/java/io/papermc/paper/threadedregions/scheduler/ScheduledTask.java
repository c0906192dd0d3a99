// Stand-in for Folia's API (not the real one): a task on the host's clock.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {
    final Consumer<ScheduledTask> task;
    final long period, order;
    long due;

    ScheduledTask(Consumer<ScheduledTask> task, long due, long period, long order) {
        this.task = task;
        this.due = due;
        this.period = period;
        this.order = order;
    }
}
