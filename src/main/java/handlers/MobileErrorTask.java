package handlers;

import com.b2b.rajan.Activities.Signup;

/** Scrolls the form to the field that failed its check. */
public class MobileErrorTask implements Runnable {
    public Signup activity;

    public MobileErrorTask(Signup activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.mobileLayout.getTop());
    }
}
