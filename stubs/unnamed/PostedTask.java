/*
 * Stand-in for part of the media library: a posted session job; mode 9, the only one used, runs a
 * task with its arguments.
 */
package unnamed;

import java.util.function.Consumer;

public final class PostedTask implements Runnable {
    public final Consumer<SessionTaskArgs> task;
    public final SessionTaskArgs args;

    public PostedTask(int mode, Consumer<SessionTaskArgs> task, SessionTaskArgs args) {
        this.task = task;
        this.args = args;
    }

    @Override
    public void run() {
        this.task.accept(this.args);
    }
}
