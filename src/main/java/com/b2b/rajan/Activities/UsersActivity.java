package com.b2b.rajan.Activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.b2b.rajan.Fragments.CreateUserFragment;
import com.b2b.rajan.Fragments.Userbalancelist;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.NotificationsSQL;

/**
 * The users under the signed-in account. It shows their list with balances; the button opens
 * CreateUserFragment to add one, which reopens this screen once the user is created.
 */
public class UsersActivity extends AppCompatActivity {

    TextView notifications;
    NotificationsSQL notificationsSQL;
    FloatingActionButton addUserFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        notifications = (TextView) findViewById(R.id.notifyID);
        notifications.setSelected(true);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        updateNotifications();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.containerView, new Userbalancelist()).commit();
        }

        addUserFab = (FloatingActionButton) findViewById(R.id.addUserFab);
        addUserFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.beginTransaction().replace(R.id.containerView, new CreateUserFragment())
                        .addToBackStack(null).commit();
                addUserFab.hide();
            }
        });
        // Back from the form returns to the list, and the button with it.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    addUserFab.show();
                }
            }
        });
    }

    private void updateNotifications() {
        // The last stored message stays shown, as in the other screens' tickers.
        for (NotificationModel notificationModel : notificationsSQL.getAllNotificationDetails()) {
            if (notificationModel.getNotificationMsg() != null) {
                notifications.setText(notificationModel.getNotificationMsg());
            }
        }
    }
}
