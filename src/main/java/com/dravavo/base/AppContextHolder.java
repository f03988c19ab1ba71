package com.dravavo.base;

import android.content.Context;

/**
 * Keeps the application context the SDK was given, for code that has none of its own.
 */
public class AppContextHolder {
    private static Context context;

    /**
     * This is null until setContext has run.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        // Keeping the application context means the static field does not hold an Activity alive;
        // ctx itself is used only when there is no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        com.dravavo.report.AlxDataReport.init(context);
    }

    public static void execute(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }
}
