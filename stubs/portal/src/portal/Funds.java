/*
 * Portal stand-in (not the app's real PHP portal server): funds. The deposit banks, fund
 * transfers (type 1) and reversals (type 22) of the recharge wallet between a parent and its
 * direct user, fund requests to the parent and their approval, and the wallet top-ups (orders,
 * the Razorpay payment report checked against the portal's key secret, the top-up list).
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static portal.Portal.fail;
import static portal.Portal.ok;
import static portal.State.money;
import static portal.State.json;
import static portal.State.put;

final class Funds {

    static void register(Map<String, Portal.Handler> routes) {
        routes.put("fund_banks.php", Funds::fundBanks);
        routes.put("banks.php", Funds::banks);
        routes.put("fund_transfer.php", Funds::fundTransfer);
        routes.put("fund_request.php", Funds::fundRequest);
        routes.put("fund_request_list.php", Funds::fundRequestList);
        routes.put("payment_result.php", Funds::paymentResult);
        routes.put("create_order.php", Funds::createOrder);
        routes.put("wallet_topups.php", Funds::topups);
    }

    /** FUND_BANKS: pin = "105". message = [{id, name}]. */
    static JSONObject fundBanks(Portal.Req r) {
        return r.pinned(r.st.fundBanks, "id", "name");
    }

    /** bankUrl (BankActivity): user_name (not needed: the accounts are the same for everyone). message = [{id, bank_name, account_name, account_no, ifsc, branch}]. */
    static JSONObject banks(Portal.Req r) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < r.st.fundBanks.length(); i++) {
            JSONObject b = r.st.fundBanks.optJSONObject(i);
            JSONObject row = State.pick(b, "id", "account_name", "account_no", "ifsc", "branch");
            list.put(put(row, "bank_name", b.optString("name")));
        }
        return ok(list);
    }

    /**
     * fundTransferLink: user_name (the parent), type (1 = transfer to the user, 22 = reverse from
     * the user), amount, child_id (a direct user's uid), remarks, req_type ("2" = the money wallet,
     * else the recharge wallet). Moves that wallet.
     */
    static JSONObject fundTransfer(Portal.Req r) {
        State st = r.st;
        JSONObject parent = r.user();
        String type = r.need("type");
        BigDecimal amount = r.amount("amount");
        JSONObject child = st.user("id", r.need("child_id"));
        if (child == null || !child.optString("parent").equals(parent.optString("id")))
            return fail("The selected user is not under your account");
        String who = child.optString("agency_name") + " (" + child.optString("mobile") + ")";
        String wallet = "2".equals(r.get("req_type")) ? State.MT : State.RC;
        JSONObject from, to;
        if ("1".equals(type)) {
            from = parent;
            to = child;
        } else if ("22".equals(type)) {
            from = child;
            to = parent;
        } else {
            return fail("Choose the fund transaction type");
        }
        String id = st.nextId("fund", 7001);
        String remark = ("1".equals(type) ? "Fund transfer " : "Fund reversal ") + id + ": " + r.get("remarks");
        JSONObject out = st.move(from, wallet, amount.negate(), "FT" + id, remark);
        JSONObject in = st.move(to, wallet, amount, "FT" + id, remark);
        String parentBal = ("1".equals(type) ? out : in).optString("after_bal");
        return ok("1".equals(type)
                ? "\u20b9" + money(amount) + " transferred to " + who + ".<br>Your balance: \u20b9" + parentBal
                : "\u20b9" + money(amount) + " reversed from " + who + ".<br>Your balance: \u20b9" + parentBal);
    }

    /**
     * fund_req: user_name, our_bank, payment_mode, date, ref_id, remarks, amount, req_type ("2" =
     * money wallet, else the recharge wallet). The request goes to the user's parent, pending.
     * The parent decides with the same link: user_name (the parent), action = approve | reject,
     * req_id; approving moves the amount from the parent's wallet to the requester's.
     */
    static JSONObject fundRequest(Portal.Req r) {
        State st = r.st;
        JSONObject u = r.user();
        if (!r.get("action").isEmpty()) return decide(r, u);
        if (!"1".equals(u.optString("fund_req"))) return fail("Fund request is not enabled for your account");
        BigDecimal amount = r.amount("amount");
        String bank = r.need("our_bank"), mode = r.need("payment_mode"), ref = r.need("ref_id");
        boolean known = false;
        for (int i = 0; i < st.fundBanks.length(); i++) known |= st.fundBanks.optJSONObject(i).optString("name").equals(bank);
        if (!known) return fail("Choose the bank you deposited in");
        if (mode.startsWith("Choose")) return fail("Choose the payment mode");
        State.day(r.need("date"));
        for (JSONObject q : st.fundRequests)
            if (q.optString("user_id").equals(u.optString("id")) && q.optString("ref_id").equalsIgnoreCase(ref))
                return fail("A fund request with the reference id " + ref + " already exists");
        String id = st.nextId("fundreq", 9001);
        String wallet = "2".equals(r.get("req_type")) ? "money" : "recharge";
        st.fundRequests.add(json("id", id, "user_id", u.optString("id"), "parent_id", u.optString("parent"), "wallet", wallet,
                "amount", money(amount), "bank", bank, "payment_mode", mode, "deposit_date", r.get("date"), "ref_id", ref,
                "remarks", r.get("remarks"), "status", "pending", "date", State.now()));
        return ok("Fund request of \u20b9" + money(amount) + " to your " + wallet + " wallet is sent. Request ID: " + id);
    }

    /**
     * fundReqList: user_name, list_type ("own" = the user's requests, "received" = those made to
     * the user by its users). message = newest first: [{id, name (the requester), amount, wallet,
     * bank, payment_mode, deposit_date, ref_id, remarks, status, date}].
     */
    static JSONObject fundRequestList(Portal.Req r) {
        State st = r.st;
        JSONObject u = r.user();
        String key = "received".equals(r.get("list_type")) ? "parent_id" : "user_id";
        JSONArray list = new JSONArray();
        for (JSONObject q : State.newest(st.fundRequests, key, List.of(u.optString("id")))) {
            JSONObject row = State.pick(q, "id", "amount", "wallet", "bank", "payment_mode", "deposit_date", "ref_id", "remarks", "status", "date");
            list.put(put(row, "name", st.user("id", q.optString("user_id")).optString("name")));
        }
        return ok(list);
    }

    private static JSONObject decide(Portal.Req r, JSONObject parent) {
        State st = r.st;
        String action = r.get("action"), reqId = r.need("req_id");
        JSONObject q = null;
        for (JSONObject f : st.fundRequests)
            if (f.optString("id").equals(reqId)) q = f;
        if (q == null || !q.optString("parent_id").equals(parent.optString("id")))
            return fail("No fund request " + reqId + " was made to your account");
        if (!"pending".equals(q.optString("status"))) return fail("The fund request " + reqId + " is already " + q.optString("status"));
        JSONObject requester = st.user("id", q.optString("user_id"));
        if ("reject".equals(action)) {
            put(q, "status", "rejected");
            return ok("The fund request " + reqId + " is rejected");
        }
        if (!"approve".equals(action)) return fail("Unknown action: " + action);
        String wallet = "money".equals(q.optString("wallet")) ? State.MT : State.RC;
        BigDecimal amount = State.amountOrZero(q.optString("amount"));
        st.move(parent, wallet, amount.negate(), "FR" + reqId, "Fund request " + reqId + " approved");
        JSONObject in = st.move(requester, wallet, amount, "FR" + reqId, "Fund request " + reqId + " approved");
        put(q, "status", "approved");
        return ok("The fund request " + reqId + " is approved: \u20b9" + money(amount) + " added to " + requester.optString("name")
                + " (balance \u20b9" + in.optString("after_bal") + ")");
    }

    /**
     * createOrderLink (wallet top-up): user_name, amount, pay_mode ("upi", else Razorpay). Records
     * a top-up, "created" until Razorpay's payment is reported, "pending" for UPI (settled when
     * the bank's statement shows it). Answers order_id, txnid and amount in paise, as Razorpay's
     * orders carry it.
     */
    static JSONObject createOrder(Portal.Req r) {
        State st = r.st;
        JSONObject u = r.user();
        BigDecimal amount = r.amount("amount");
        boolean upi = "upi".equals(r.get("pay_mode"));
        String n = st.nextId("order", 1001);
        JSONObject o = json("order_id", "order_" + st.token(), "txnid", "TXN" + n, "user_id", u.optString("id"),
                "amount", money(amount), "mode", upi ? "UPI" : "Razorpay", "status", upi ? "pending" : "created", "date", State.now());
        st.payments.add(o);
        JSONObject answer = put(ok("Order created"), "order_id", o.optString("order_id"));
        put(answer, "txnid", o.optString("txnid"));
        return put(answer, "amount", amount.movePointRight(2).toBigInteger().toString());
    }

    /** walletTopupsLink: user_name. message = the user's top-ups, newest first: txnid, order_id, amount, mode, status, date. */
    static JSONObject topups(Portal.Req r) {
        JSONObject u = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject o : State.newest(r.st.payments, "user_id", List.of(u.optString("id"))))
            list.put(State.pick(o, "txnid", "order_id", "amount", "mode", "status", "date"));
        if (list.length() == 0) return fail("No wallet top-ups yet");
        return ok(list);
    }

    /**
     * resultReceivedUrl (Razorpay's outcome, req_type "result_received"). razor_status "success":
     * order_id, razor_payment_id, order_signature; the recharge wallet is credited once, and only
     * when the signature is Razorpay's: HMAC-SHA256 of "order_id|payment_id" with the key secret.
     * Any other razor_status: txnid; the top-up is marked failed.
     */
    static JSONObject paymentResult(Portal.Req r) throws Exception {
        State st = r.st;
        JSONObject u = r.user();
        if (!"result_received".equals(r.get("req_type"))) return fail("Unknown request type: " + r.get("req_type"));
        boolean success = "success".equals(r.get("razor_status"));
        String key = success ? "order_id" : "txnid";
        JSONObject order = null;
        for (JSONObject o : st.payments)
            if (o.optString("user_id").equals(u.optString("id")) && o.optString(key).equals(r.need(key))) order = o;
        if (order == null || !"Razorpay".equals(order.optString("mode"))) return fail("No such order for your account");
        if (!"created".equals(order.optString("status"))) return fail("This payment is already " + order.optString("status"));
        if (!success) {
            put(order, "status", "failed");
            return ok("Payment failed. No amount was added to your wallet.");
        }
        String paymentId = r.need("razor_payment_id");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(st.seed.getString("razorpay_key_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Portal.hex(mac.doFinal((order.optString("order_id") + "|" + paymentId).getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(r.get("order_signature")))
            return fail("The payment could not be verified. No amount was added to your wallet.");
        JSONObject in = st.move(u, State.RC, State.amountOrZero(order.optString("amount")), order.optString("txnid"),
                "Wallet top-up, payment " + paymentId);
        put(order, "status", "paid");
        put(order, "payment_id", paymentId);
        return ok("Payment successful. \u20b9" + order.optString("amount") + " added to your wallet. Balance: \u20b9"
                + in.optString("after_bal"));
    }
}
