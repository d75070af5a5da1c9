package dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import helpers.OkayClickListener;

/** Shows the portal's message in a dialog that only "Okay" closes. */
public class AlertHelper {

    public static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Okay", OkayClickListener.INSTANCE)
                .show();
    }
}
