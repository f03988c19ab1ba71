package com.dravavo.base;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the calling thread. The pool grows as needed, so a task that waits for other
 * tasks (VastVideoLoader waits for its downloads) never holds them back.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    /**
     * The pool adds threads as needed, and idle threads end after a while, so an unused pool holds
     * no threads.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds the result: 50 dp at density 2.625 is 131.25, plus 0.5 is 131.75,
        // which truncates to 131.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
