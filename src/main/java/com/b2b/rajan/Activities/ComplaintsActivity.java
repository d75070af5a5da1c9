/*
 * Sets up the complaints screen: the toolbar title, a scrolling notification line and a single
 * ComplaintTabFragment in containerView. The notification line takes its text from the rows
 * NotificationsSQL returns. The fragment is looked up by its tag before one is created. After
 * recreation, the fragment the FragmentManager restored is reused instead of a second one being
 * added on top.
 */
package com.b2b.rajan.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.b2b.rajan.Fragments.ComplaintTabFragment;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.NotificationsSQL;

import java.util.List;

/**
 * Hosts ComplaintTabFragment; the "activity_type" extra (comp_req, fund_req, fund_req_ret) picks
 * its pages. The pages anchor their Snackbars to this layout's coord.
 */
public class ComplaintsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TextView notifications;
    NotificationsSQL notificationsSQL;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitle("Complaints");
        notifications = (TextView) findViewById(R.id.notifyID);
        // A TextView marquee only runs while the view is selected, so this starts the scrolling if
        // the layout sets marquee ellipsizing.
        notifications.setSelected(true);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        updateNotifications();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentByTag("ComplaintsTag");
        if (fragment == null) {
            fragment = new ComplaintTabFragment();
            fragmentManager.beginTransaction().add(R.id.containerView, fragment, "ComplaintsTag").commit();
        }
    }

    /**
     * Public, so code holding this activity can retitle the bar; getSupportActionBar is non-null
     * only after setSupportActionBar has run in onCreate.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void updateNotifications() {
        List<NotificationModel> notificationModelList = notificationsSQL.getAllNotificationDetails();
        // Every row is visited and each non-null message overwrites the one before, so the last
        // such row wins. With no rows, or only null messages, the text stays as the layout set it.
        for (NotificationModel notificationModel : notificationModelList) {
            String msg = notificationModel.getNotificationMsg();
            if (msg != null) {
                notifications.setText(msg);
            }
        }
    }
}
