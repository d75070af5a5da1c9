package fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet top-up by UPI. The portal records the top-up as pending, and the phone's UPI app is
 * asked to pay the payee of the manifest's com.b2b.rajan.UPI_PAYEE with the portal's txnid as the
 * reference. AddWalletupiActivity gets the result (request code 100) and shows tab 1.
 */
public class AddWalletUpiFragment extends AddWalletFragment {
    public static TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        tabs = tabLayout;
        return view;
    }

    @Override
    public String payMode() {
        return "upi";
    }

    @Override
    public void pay(JSONObject order, String amount) throws JSONException {
        String payee = "";
        try {
            payee = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.b2b.rajan.UPI_PAYEE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", payee)
                .appendQueryParameter("pn", getString(R.string.app_name))
                .appendQueryParameter("tr", order.getString("txnid"))
                .appendQueryParameter("tn", "Wallet top-up")
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivityForResult(Intent.createChooser(intent, "Pay with"), 100);
    }
}
