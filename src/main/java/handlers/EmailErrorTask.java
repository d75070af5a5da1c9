package handlers;

import com.b2b.rajan.Activities.Signup;

/** Scrolls the form to the field that failed its check. */
public class EmailErrorTask implements Runnable {
    public Signup activity;

    public EmailErrorTask(Signup activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.emailLayout.getTop());
    }
}
