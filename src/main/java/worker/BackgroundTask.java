package worker;

import android.app.Activity;

/**
 * A loop that runs on its own thread until it is cancelled. Subclasses put the loop in run() and
 * check isCancelled() or isStopped() between steps.
 */
public abstract class BackgroundTask implements Runnable {
    /** The activity that shows the results. */
    public Activity context;
    /** The object that started the task, e.g. the fragment whose rows it works on. */
    public Object owner;
    public String name = "";
    private boolean daemon;
    private volatile boolean cancelled;
    private Thread thread;

    public void setup(Activity context, Object owner, boolean daemon, String name) {
        this.context = context;
        this.owner = owner;
        this.daemon = daemon;
        this.name = name;
    }

    public void start() {
        cancelled = false;
        thread = new Thread(this, name);
        thread.setDaemon(daemon);
        thread.start();
    }

    public void cancel() {
        cancelled = true;
        if (thread != null) thread.interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True once cancelled or once the owner's activity is gone. */
    public boolean isStopped() {
        return cancelled || context == null || context.isFinishing();
    }

    /** Waits up to ms milliseconds in steps of stepMs, returning early when cancelled. */
    public void pause(long ms, long stepMs) {
        for (long waited = 0; waited < ms && !cancelled; waited += stepMs) {
            try {
                Thread.sleep(stepMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
