/*
 * Portal stand-in (not the app's real PHP portal server): money transfer (DMT). The charge
 * (MT_Ret_comm), the transfer in three requests to Do_MT (send_otp -> verify_otp -> make_trans,
 * with the OTP sent by SMS to the remitter) and the recent/search lists. A transfer is paid from
 * the user's money wallet: amount plus charge.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import static portal.Portal.fail;
import static portal.Portal.ok;
import static portal.State.money;
import static portal.State.json;
import static portal.State.put;

final class MoneyTransfer {

    private static final BigDecimal MAX_AMOUNT = new BigDecimal(25000);

    static void register(Map<String, Portal.Handler> routes) {
        routes.put("mt_ret_comm.php", MoneyTransfer::charge);
        routes.put("do_mt.php", MoneyTransfer::doMt);
        routes.put("mt_last25.php", MoneyTransfer::last25);
        routes.put("mt_search.php", MoneyTransfer::search);
    }

    /** MT_Ret_comm: amount, sds. message = the charge text shown before the transfer. */
    static JSONObject charge(Portal.Req r) {
        BigDecimal amount = r.amount("amount");
        BigDecimal charge = r.st.mtCharge(r.get("sds"), amount);
        return ok("Transfer amount: \u20b9" + money(amount) + "\nService charge: \u20b9" + money(charge)
                + "\nTotal debit from your money wallet: \u20b9" + money(amount.add(charge)));
    }

    /** Do_MT: test, user_name, password (SHA-1), req_type and the params of each step. */
    static JSONObject doMt(Portal.Req r) {
        JSONObject u = r.userWithPassword();
        if (!"1".equals(u.optString("money_transfer"))) return fail("Money transfer is not enabled for your account");
        switch (r.need("req_type")) {
            case "send_otp": return sendOtp(r, u);
            case "verify_otp": return verifyOtp(r, u);
            case "make_trans": return makeTrans(r, u);
            default: return fail("Unknown request type: " + r.get("req_type"));
        }
    }

    /** send_otp: customer_number (remitter mobile), amount. Answers id and session for the next steps. */
    private static JSONObject sendOtp(Portal.Req r, JSONObject u) {
        State st = r.st;
        String mobile = r.need("customer_number");
        if (!mobile.matches("[6-9]\\d{9}")) return fail("Enter a valid remitter mobile number");
        BigDecimal amount = r.amount("amount");
        if (amount.compareTo(MAX_AMOUNT) > 0) return fail("The maximum amount per transfer is \u20b9" + money(MAX_AMOUNT));
        BigDecimal total = amount.add(st.mtCharge(u.optString("sds"), amount));
        if (State.balance(u, State.MT).compareTo(total) < 0)
            return fail("Insufficient balance in your money wallet: \u20b9" + money(total) + " needed, \u20b9"
                    + money(State.balance(u, State.MT)) + " available");
        String id = st.nextId("dmr", 5001), session = st.token(), otp = st.otp();
        st.dmrSessions.put(id, json("id", id, "session", session, "user_id", u.optString("id"), "mobile", mobile,
                "amount", money(amount), "otp", otp, "verified", "0", "time", State.now()));
        Portal.sendSms(mobile, "Recharge Portal OTP: " + otp + " to confirm the money transfer of \u20b9" + money(amount)
                + ". Do not share it.");
        return put(put(ok("OTP sent to the remitter mobile " + mobile), "id", id), "session", session);
    }

    /** The open transfer of dmr_id/dmr_session, made by this user for this remitter. */
    private static JSONObject session(Portal.Req r, JSONObject u) {
        JSONObject s = r.st.dmrSessions.get(r.need("dmr_id"));
        if (s == null || !s.optString("session").equals(r.need("dmr_session")) || !s.optString("user_id").equals(u.optString("id")))
            throw new Portal.Fail("The transfer session is not valid; start again");
        if (!s.optString("mobile").equals(r.get("customer_number")))
            throw new Portal.Fail("The remitter mobile differs from the one the OTP was sent to");
        if (Accounts.expired(s)) {
            r.st.dmrSessions.remove(s.optString("id"));
            throw new Portal.Fail("The OTP has expired; start again");
        }
        return s;
    }

    /** verify_otp: customer_number, amount, dmr_otp_number, rmtt_name, dmr_id, dmr_session. Answers the beneficiaries in records. */
    private static JSONObject verifyOtp(Portal.Req r, JSONObject u) {
        JSONObject s = session(r, u);
        if (!s.optString("otp").equals(r.need("dmr_otp_number"))) return fail("Invalid OTP");
        String name = r.need("rmtt_name");
        JSONObject remitter = r.st.remitters.get(s.optString("mobile"));
        if (remitter == null) {
            remitter = json("mobile", s.optString("mobile"), "name", name, "beneficiaries", new JSONArray());
            r.st.remitters.put(s.optString("mobile"), remitter);
        }
        put(s, "verified", "1");
        put(s, "remitter_name", name);
        JSONArray records = new JSONArray();
        JSONArray bens = remitter.optJSONArray("beneficiaries");
        for (int i = 0; i < bens.length(); i++) {
            JSONObject b = bens.optJSONObject(i);
            records.put(json("bid", b.optString("bid"), "beneficiaryAccountNo", b.optString("acc"), "beneficiaryName", b.optString("name"),
                    "beneficiaryIFSC", b.optString("ifsc"), "beneficiaryAddress", b.optString("address"),
                    "beneficiaryMobile", b.optString("mobile")));
        }
        return put(ok("Remitter " + name + " verified"), "records", records);
    }

    /**
     * make_trans: dmr_name, dmr_acc, dmr_ifsc, dmr_bid ("0" = a new beneficiary, saved), dmr_address,
     * customer_number, amount, dmr_type (IMPS/NEFT, default IMPS), t_comments, dmr_otp_number,
     * rmtt_name, dmr_id, dmr_session.
     */
    private static JSONObject makeTrans(Portal.Req r, JSONObject u) {
        State st = r.st;
        JSONObject s = session(r, u);
        if (!"1".equals(s.optString("verified"))) return fail("Verify the OTP first");
        BigDecimal amount = State.amountOrZero(s.optString("amount"));
        if (!r.get("amount").isEmpty() && r.amount("amount").compareTo(amount) != 0)
            return fail("The amount differs from the one the OTP was sent for");
        JSONObject remitter = st.remitters.get(s.optString("mobile"));
        JSONArray bens = remitter.optJSONArray("beneficiaries");
        String bid = r.get("dmr_bid");
        JSONObject ben = null;
        if (bid.isEmpty() || "0".equals(bid)) {
            String acc = r.need("dmr_acc"), ifsc = r.need("dmr_ifsc").toUpperCase();
            if (!acc.matches("\\d{5,20}")) return fail("Enter a valid account number");
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return fail("Enter a valid IFSC code");
            ben = json("bid", st.nextId("bid", 101), "name", r.need("dmr_name"), "acc", acc, "ifsc", ifsc,
                    "address", r.need("dmr_address"), "mobile", s.optString("mobile"));
        } else {
            for (int i = 0; i < bens.length(); i++)
                if (bens.optJSONObject(i).optString("bid").equals(bid)) ben = bens.optJSONObject(i);
            if (ben == null) return fail("Unknown beneficiary");
        }
        String mode = r.get("dmr_type").isEmpty() ? "IMPS" : r.get("dmr_type").toUpperCase();
        if (!mode.equals("IMPS") && !mode.equals("NEFT")) return fail("Choose IMPS or NEFT");
        BigDecimal charge = st.mtCharge(u.optString("sds"), amount);
        BigDecimal total = amount.add(charge);
        String id = st.nextId("mt", 3001);
        String batch = "MT" + LocalDate.now().toString().replace("-", "") + id;
        JSONObject entry = st.move(u, State.MT, total.negate(), batch, "Money transfer to " + ben.optString("name"));
        if (bid.isEmpty() || "0".equals(bid)) bens.put(ben);
        String comments = r.get("t_comments");
        st.moneyTransfers.add(json("id", id, "user_id", u.optString("id"), "name", s.optString("remitter_name"),
                "mobile_number", s.optString("mobile"), "d_name", ben.optString("name"), "d_acc_no", ben.optString("acc"),
                "d_ifc_code", ben.optString("ifsc"), "d_amount", money(amount), "d_status", "SUCCESS",
                "d_remark", mode + " transfer done" + (comments.isEmpty() ? "" : ": " + comments), "batch_id", batch,
                "ret_comm", money(charge), "ret_tot_debit", money(total), "date", entry.optString("date"),
                "before_bal", entry.optString("before_bal"), "after_bal", entry.optString("after_bal"), "mode", mode));
        st.dmrSessions.remove(s.optString("id"));
        return ok("\u20b9" + money(amount) + " transferred to " + ben.optString("name") + " (A/c " + ben.optString("acc")
                + ") by " + mode + ". Ref: " + batch + ". Debited \u20b9" + money(total) + "; money wallet balance \u20b9"
                + entry.optString("after_bal"));
    }

    private static final String[] ROW_KEYS = {"id", "name", "mobile_number", "d_name", "d_acc_no", "d_ifc_code", "d_amount",
            "d_status", "d_remark", "batch_id", "ret_comm", "ret_tot_debit", "date", "before_bal", "after_bal"};

    /** MT_Last25Transaction: user_name, txn_no (""). The latest 25 transfers of the user and those below. */
    static JSONObject last25(Portal.Req r) {
        JSONObject u = r.user();
        JSONArray rows = new JSONArray();
        for (JSONObject t : r.st.inScope(u, r.st.moneyTransfers)) {
            if (rows.length() == 25) break;
            rows.put(State.pick(t, ROW_KEYS));
        }
        if (rows.length() == 0) return fail("No money transfers yet");
        return ok(rows);
    }

    /** MT_Search_Trans: user_name, txn_no = a transaction id, batch id, remitter mobile or account number. */
    static JSONObject search(Portal.Req r) {
        return State.search(r.st.inScope(r.user(), r.st.moneyTransfers), r.need("txn_no"),
                new String[] {"id", "batch_id", "mobile_number", "d_acc_no"}, ROW_KEYS, "money transfer");
    }
}
