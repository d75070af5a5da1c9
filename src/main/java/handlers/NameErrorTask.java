package handlers;

import com.b2b.rajan.Activities.Signup;

/** Scrolls the form to the field that failed its check. */
public class NameErrorTask implements Runnable {
    public Signup activity;

    public NameErrorTask(Signup activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.usernameLayout.getTop());
    }
}
