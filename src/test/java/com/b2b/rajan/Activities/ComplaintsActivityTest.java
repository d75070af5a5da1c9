/*
 * Robolectric tests of ComplaintsActivity in its complaint and fund-request modes, chosen by the
 * activity_type extra. The complaint tests register a ticket and find it open on the second tab,
 * check that the title is validated before the description, and cover complaint types that fail to
 * load or arrive late. The fund-request tests send a retailer request and see it pending. They
 * then sign in as the distributor, approve it, and confirm the retailer's wallet grew. Other
 * fund-request tests cover field validation order and network failures. Helpers open the screen,
 * fill the form, and read errors, snackbars and list rows.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.b2b.rajan.Adapters.ViewComplaintAdapter;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Fragments.ComplaintRegisterFragment;
import com.b2b.rajan.Fragments.ComplaintTabFragment;
import com.b2b.rajan.Fragments.FragmentVIewOwnFundReq;
import com.b2b.rajan.Fragments.ViewFundReq;
import com.b2b.rajan.Fragments.ViewComplaintFragment;
import com.b2b.rajan.Model.ComplaintModel;
import com.b2b.rajan.Model.EBZoneDetails;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.FundBanksSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsActivityTest extends AppTest {

    /** A registered complaint is answered with its ticket and is listed, open, on the View Complaints tab. */
    @Test
    public void registeredComplaintIsListedWithItsStatus() {
        signIn("9000000003", "ret@1234");
        ComplaintsActivity a = open("comp_req");
        Spinner types = a.findViewById(R.id.typeSpinner);
        // The types load asynchronously, and six entries are expected; the list row later shows
        // position 2 as Balance Not Updated.
        idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 6);
        types.setSelection(2);
        // nanoTime makes the title unique, so the first row matched below is this run's complaint
        // even if the stub portal keeps older ones.
        String title = "Balance " + System.nanoTime();
        ((EditText) a.findViewById(R.id.complaintTitleText)).setText(title);
        ((EditText) a.findViewById(R.id.complaintDescText)).setText("Paid 500, wallet not updated");
        a.findViewById(R.id.complainRegBtn).performClick();
        idleUntil(() -> snackbar(a).startsWith("Your complaint is registered. Ticket No: "));
        // Stripping every non-digit leaves just the ticket number from the snackbar text.
        String ticket = snackbar(a).replaceAll("\\D", "");

        ComplaintTabFragment.tabLayout.getTabAt(1).select();
        RecyclerView list = list(a, ViewComplaintFragment.class);
        idleUntil(() -> row(list, 0, R.id.titleText).equals(title));
        assertEquals(ticket, row(list, 0, R.id.id));
        assertEquals("Balance Not Updated", row(list, 0, R.id.typeText));
        assertEquals("open", row(list, 0, R.id.compStatus));
        // a row reused for another status loses the colour of the last one
        View status = list.getChildAt(0).findViewById(R.id.compStatus);
        // The colour of a freshly bound open row is the reference that the rebound row must match.
        int open = ((ColorDrawable) status.getBackground()).getColor();
        ViewComplaintAdapter.MyViewHolder holder = (ViewComplaintAdapter.MyViewHolder) list.getChildViewHolder(list.getChildAt(0));
        holder.bind(new ComplaintModel(ticket, "", title, "", "", "solved", "", ""));
        holder.bind(new ComplaintModel(ticket, "", title, "", "", "open", "", ""));
        assertEquals(open, ((ColorDrawable) status.getBackground()).getColor());
    }

    /** Register before the types have loaded says so and keeps the form; a type list that comes after the page has gone is dropped. */
    @Test
    public void complaintTypesNotLoadedOrLate() {
        // With the type request failing, the spinner has no types when Register is pressed.
        answerNext(URLS.complainsType, new TimeoutError());
        ComplaintsActivity a = open("comp_req");
        ((EditText) a.findViewById(R.id.complaintTitleText)).setText("No recharge");
        ((EditText) a.findViewById(R.id.complaintDescText)).setText("Paid 500");
        a.findViewById(R.id.complainRegBtn).performClick();
        idleUntil(() -> snackbar(a).equals("Check Your Internet Connection/Server May Down"));
        // The typed title is still there, so a failed attempt leaves the form as it was.
        assertEquals("No recharge", ((EditText) a.findViewById(R.id.complaintTitleText)).getText().toString());

        // This type list answers successfully but reaches a fragment that is added and removed at
        // once. The test passes if that late reply is handled without an exception once the
        // fragment has no activity.
        answerNext(URLS.complainsType, "{\"status\":\"success\",\"message\":[\"Others\"]}");
        Fragment late = new ComplaintRegisterFragment();
        // commitNow applies each transaction immediately, so the fragment is detached before the
        // queued reply is delivered on the next idle.
        a.getSupportFragmentManager().beginTransaction().add(late, null).commitNow();
        a.getSupportFragmentManager().beginTransaction().remove(late).commitNow();
        idleUntil(() -> late.getActivity() == null);
    }

    @Test
    public void complaintNeedsTitleThenDescription() {
        ComplaintsActivity a = open("comp_req");
        // Only the first empty field gets an error. With both fields empty, the title errs and the
        // description does not; once a title is typed, the title's error is cleared and the
        // description errs.
        TextInputLayout title = a.findViewById(R.id.titleLayout), desc = a.findViewById(R.id.descLayout);
        a.findViewById(R.id.complainRegBtn).performClick();
        assertEquals(a.getString(R.string.fill_comp_title), title.getError());
        assertNull(desc.getError());
        ((EditText) a.findViewById(R.id.complaintTitleText)).setText("No recharge");
        a.findViewById(R.id.complainRegBtn).performClick();
        assertNull(title.getError());
        assertEquals(a.getString(R.string.fill_comp_desc), desc.getError());
    }

    /**
     * A retailer's request is listed as its own, pending, and as received by its distributor, who
     * accepts it: the amount moves to the retailer's wallet.
     */
    @Test
    public void retailersRequestIsAcceptedByItsDistributor() throws Exception {
        signIn("9000000003", "ret@1234");
        // The fund_req_ret mode opens the retailer's fund request form.
        ComplaintsActivity a = open("fund_req_ret");
        assertEquals("Fund Request", a.getSupportActionBar().getTitle());
        String ref = "UTR" + System.nanoTime();
        fill(a, "150", "Cash at branch", ref);
        ((Spinner) a.findViewById(R.id.payeebank)).setSelection(1);
        ((Spinner) a.findViewById(R.id.paymentmode)).setSelection(1);
        a.findViewById(R.id.rc).performClick();
        a.findViewById(R.id.registerBtn).performClick();
        // The amount is echoed with two decimals, so 150 typed reads ₹150.00.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Fund request of \u20b9150.00 to your recharge wallet is sent"));
        String sent = ShadowToast.getTextOfLatestToast();
        assertEquals(sent, snackbar(a));
        // A sent request clears the amount field.
        assertEquals("", ((EditText) a.findViewById(R.id.dep_bank)).getText().toString());
        // The request id is cut from the end of the success text and rebuilt in the form the list
        // row shows.
        String id = "Request ID: " + sent.replaceAll(".*Request ID: ", "");

        ComplaintTabFragment.tabLayout.getTabAt(1).select();
        RecyclerView own = list(a, FragmentVIewOwnFundReq.class);
        idleUntil(() -> row(own, 0, R.id.reqId).equals(id));
        assertEquals("pending", row(own, 0, R.id.reqStatus));
        // The sender's own request shows no action buttons.
        assertEquals(View.GONE, own.getChildAt(0).findViewById(R.id.reqButtons).getVisibility());
        a.finish();

        // The retailer's balance is read straight from the portal before approval, so the final
        // check does not depend on what either screen shows.
        BigDecimal before = new BigDecimal(post(URLS.userWalletBalLink, "9000000003").getString("message"));
        signIn("9000000002", "dist@1234");
        // In fund_req mode, signed in as the distributor, tab 1 lists the requests received from
        // its retailers.
        ComplaintsActivity d = open("fund_req");
        ComplaintTabFragment.tabLayout.getTabAt(1).select();
        RecyclerView received = list(d, ViewFundReq.class);
        idleUntil(() -> row(received, 0, R.id.reqId).equals(id));
        assertEquals("Ravi Shankar", row(received, 0, R.id.reqName));
        received.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        idleUntil(() -> row(received, 0, R.id.reqStatus).equals("approved"));
        assertTrue(snackbar(d), snackbar(d).contains("is approved"));
        assertEquals(View.GONE, received.getChildAt(0).findViewById(R.id.reqButtons).getVisibility());
        // Approval must add exactly the requested amount, so a balance of 1000.00 becomes 1150.00.
        assertEquals(before.add(new BigDecimal("150.00")), new BigDecimal(post(URLS.userWalletBalLink, "9000000003").getString("message")));
    }

    /** The checks run amount, remark, date, bank, mode, reference; the date is preset as the picker writes it. */
    @Test
    public void fundRequestIsCheckedFieldByField() {
        // A stored bank gives the payee spinner a real choice at position 1, so the bank check can
        // be passed.
        new FundBanksSQL(RuntimeEnvironment.getApplication()).addDetails(new EBZoneDetails("1", "State Bank of India"));
        ComplaintsActivity a = open("fund_req_ret");
        EditText date = a.findViewById(R.id.date1);
        // The date field starts as today in dd-MM-yyyy. It is cleared here so that the date check
        // can be reached.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), date.getText().toString());
        date.setText("");
        View send = a.findViewById(R.id.registerBtn);
        send.performClick();
        // Each press is expected to flag just the first field still failing, so the form is
        // completed one field per step.
        assertEquals("enter the amount", error(a, R.id.amountTextLayout));
        fill(a, "100", "", "");
        send.performClick();
        assertEquals("Enter any comment", error(a, R.id.remarkTextLayout));
        fill(a, "100", "Deposit", "");
        send.performClick();
        assertEquals("enter the depositeddate", error(a, R.id.dateTextLayout));
        date.setText("01-03-2025");
        send.performClick();
        assertEquals("Choose the bank", error(a, R.id.payeebankTextLayout));
        ((Spinner) a.findViewById(R.id.payeebank)).setSelection(1);
        send.performClick();
        assertEquals("Enter the Payment mode", error(a, R.id.paymentmodeTextLayout));
        ((Spinner) a.findViewById(R.id.paymentmode)).setSelection(3);
        send.performClick();
        assertEquals("enter the Id", error(a, R.id.referenceidTextLayout));
        // No toast shows that nothing was sent while any check was failing.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A request lost on the network says so; the answer to one sent just before leaving is dropped. */
    @Test
    public void fundRequestNetworkFailureIsShownAndLateAnswerDropped() {
        new FundBanksSQL(RuntimeEnvironment.getApplication()).addDetails(new EBZoneDetails("1", "State Bank of India"));
        // Building through the controller keeps a handle for taking the activity through pause,
        // stop and destroy later.
        ActivityController<ComplaintsActivity> c = Robolectric.buildActivity(ComplaintsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComplaintsActivity.class).putExtra("activity_type", "fund_req_ret")).setup();
        ComplaintsActivity a = c.get();
        fill(a, "100", "Deposit", "UTR1");
        ((Spinner) a.findViewById(R.id.payeebank)).setSelection(1);
        ((Spinner) a.findViewById(R.id.paymentmode)).setSelection(1);
        // The first send times out, so the snackbar must report the network and the progress
        // dialog must close.
        answerNext(URLS.fund_req, new TimeoutError());
        a.findViewById(R.id.registerBtn).performClick();
        idleUntil(() -> snackbar(a).equals("Check Your Internet Connection/Server May Down"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        answerNext(URLS.fund_req, "{\"status\":\"success\",\"message\":\"Fund request sent\"}");
        a.findViewById(R.id.registerBtn).performClick();
        // The second send would succeed, but the activity is destroyed before its reply is
        // handled. Waiting on a condition that is always true just drains pending work, and the
        // absent toast shows that the late answer was ignored.
        c.pause().stop().destroy();
        idleUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts the activity in the given mode and waits until its tab fragment has built its tabs,
     * since the tests select tabs right after.
     */
    private static ComplaintsActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintsActivity.class).putExtra("activity_type", type);
        ComplaintsActivity a = Robolectric.buildActivity(ComplaintsActivity.class, intent).setup().get();
        idleUntil(() -> ComplaintTabFragment.tabLayout.getTabCount() > 0);
        return a;
    }

    /**
     * Sets amount, remark and reference together; an empty string clears a field, which the
     * validation test relies on.
     */
    private static void fill(ComplaintsActivity a, String amount, String remark, String ref) {
        ((EditText) a.findViewById(R.id.dep_bank)).setText(amount);
        ((EditText) a.findViewById(R.id.remark)).setText(remark);
        ((EditText) a.findViewById(R.id.referenceid)).setText(ref);
    }

    /**
     * Returns null, rather than the text null, when the layout has no error, so assertNull works
     * on the result.
     */
    private static String error(ComplaintsActivity a, int layout) {
        CharSequence e = ((TextInputLayout) a.findViewById(layout)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Returns an empty string until a snackbar exists, so idleUntil conditions can call startsWith
     * or equals without a null check.
     */
    private static String snackbar(ComplaintsActivity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Finds the RecyclerView of the tab page whose class matches exactly, searching the child
     * fragments of the fragment tagged ComplaintsTag. It fails the test if no such page is
     * attached.
     */
    private static RecyclerView list(ComplaintsActivity a, Class<? extends Fragment> page) {
        Fragment tabs = a.getSupportFragmentManager().findFragmentByTag("ComplaintsTag");
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getClass() == page) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no page " + page);
    }

    /**
     * Reads one view's text in a laid-out row, where position counts child views rather than
     * adapter items. A missing row gives an empty string, so waits can poll before the list fills.
     */
    private static String row(RecyclerView list, int position, int view) {
        View row = list.getChildAt(position);
        return row == null ? "" : ((TextView) row.findViewById(view)).getText().toString();
    }
}
