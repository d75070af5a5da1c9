package handlers;

import com.b2b.rajan.Activities.ForgotActivity;

/**
 * Runs later on the main thread for a screen; the id picks the job. 1: ForgotActivity's back
 * press has timed out, so the next single press no longer leaves.
 */
public class DelayedTask implements Runnable {
    public ForgotActivity activity;
    public int id;

    public DelayedTask(ForgotActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        if (id == 1)
            activity.backPressedOnce = false;
    }
}
