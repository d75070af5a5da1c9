package helpers;

import android.content.DialogInterface;

/** The "Okay" button of a message dialog: the dialog closes itself, nothing else happens. */
public final class OkayClickListener implements DialogInterface.OnClickListener {
    public static final OkayClickListener INSTANCE = new OkayClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
