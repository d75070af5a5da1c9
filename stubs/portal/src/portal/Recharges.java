/*
 * Portal stand-in (not the app's real PHP portal server): recharges and EB bills, their status,
 * search and report answers, the wallet balance and the dashboard counts. Reports cover the user
 * and everyone below the user, computed from the recorded transactions.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static portal.Portal.fail;
import static portal.Portal.ok;
import static portal.State.money;
import static portal.State.json;
import static portal.State.put;

final class Recharges {

    private static final String[] TYPE_NAMES = {"", "Prepaid", "Postpaid", "DTH", "EB"};

    static void register(Map<String, Portal.Handler> routes) {
        routes.put("recharge.php", Recharges::recharge);
        routes.put("plans.php", Recharges::plans);
        routes.put("ledger.php", Recharges::ledger);
        routes.put("do_tneb.php", Recharges::doTneb);
        routes.put("tneb_report.php", Recharges::tnebReport);
        routes.put("transaction_status.php", Recharges::transactionStatus);
        routes.put("wallet_balance.php", Recharges::walletBalance);
        routes.put("app_dash.php", Recharges::dashboard);
        routes.put("commission.php", Recharges::commission);
    }

    /**
     * rechargeLink: user_name, service_provider (operator id), recharge_number, amount,
     * request_type ("utility" = EB bill, with eb_name and eb_zone; anything else = mobile/DTH by
     * the operator's type). The recharge wallet pays amount less the operator's commission.
     */
    static JSONObject recharge(Portal.Req r) {
        JSONObject u = r.user();
        JSONObject op = r.st.operator(r.need("service_provider"));
        if ("utility".equals(r.get("request_type")) || "4".equals(op.optString("type")))
            return payEb(r.st, u, op, r.need("eb_name"), r.need("eb_zone"), r.need("recharge_number"), r.amount("amount"));
        String number = r.need("recharge_number");
        BigDecimal amount = r.amount("amount");
        String type = op.optString("type");
        if (("1".equals(type) || "2".equals(type)) && !number.matches("[6-9]\\d{9}"))
            return fail("Enter a valid 10 digit mobile number");
        if ("3".equals(type) && !number.matches("\\d{6,15}")) return fail("Enter a valid DTH subscriber id");
        if (amount.compareTo(BigDecimal.TEN) < 0) return fail("The minimum recharge amount is \u20b910");
        JSONObject t = record(r.st, u, op, number, amount, "recharge");
        return ok(TYPE_NAMES[Integer.parseInt(type)] + " recharge of \u20b9" + money(amount) + " to " + number + " ("
                + op.optString("name") + ") is successful. Txn ID: " + t.optString("id") + ". Balance: \u20b9"
                + t.optString("cur_bal"));
    }

    /** Do_TNEB: user_name, eb_name, eb_zone, eb_number, eb_amount. */
    static JSONObject doTneb(Portal.Req r) {
        JSONObject u = r.user();
        return payEb(r.st, u, r.st.ebOperator(), r.need("eb_name"), r.need("eb_zone"), r.need("eb_number"), r.amount("eb_amount"));
    }

    private static JSONObject payEb(State st, JSONObject u, JSONObject op, String name, String zoneName, String number,
                                    BigDecimal amount) {
        JSONObject zone = st.ebZone(zoneName);
        if (!number.matches("[0-9-]{5,20}")) return fail("Enter a valid EB consumer number");
        JSONObject t = record(st, u, op, number, amount, "eb");
        put(t, "e_name", name);
        put(t, "region_code", zone.optString("id"));
        put(t, "zone_name", zone.optString("zone_name"));
        return ok("EB bill of \u20b9" + money(amount) + " for consumer " + number + " (" + name + ", "
                + zone.optString("zone_name") + ") is paid. Txn ID: " + t.optString("id") + ". Balance: \u20b9"
                + t.optString("cur_bal"));
    }

    /** Debits the recharge wallet and records the transaction with the keys every report reads. */
    private static JSONObject record(State st, JSONObject u, JSONObject op, String number, BigDecimal amount, String kind) {
        BigDecimal comm = amount.multiply(State.amountOrZero(op.optString("comm"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        BigDecimal debit = amount.subtract(comm);
        String id = st.nextId("recharge", 100001);
        String batch = "RP" + LocalDate.now().toString().replace("-", "") + id;
        JSONObject entry = st.move(u, State.RC, debit.negate(), batch, kind.equals("eb") ? "EB bill " + number : "Recharge " + number);
        String now = entry.optString("date");
        String auth = String.valueOf(Math.abs((id + number).hashCode()) % 90000000 + 10000000);
        JSONObject t = json("id", id, "kind", kind, "user_id", u.optString("id"), "op_id", op.optString("id"),
                "type", TYPE_NAMES[Integer.parseInt(op.optString("type"))], "serviceprovider", op.optString("name"),
                "mobilenumber", number, "amount", money(amount), "ret_name", u.optString("name"), "ret_mobile", u.optString("mobile"),
                "cur_bal", entry.optString("after_bal"), "rdate", now, "ticket", batch, "result", "SUCCESS", "auth_code", auth,
                "e_name", "", "e_amount", money(amount), "region_code", "", "e_status", "SUCCESS", "e_number", number,
                "ret_tot_debit", money(debit), "mobile_number", u.optString("mobile"), "before_bal", entry.optString("before_bal"),
                "e_remark", "Paid, operator ref " + auth, "batch_id", batch, "date", now, "after_bal", entry.optString("after_bal"),
                "ret_comm", money(comm));
        st.recharges.add(t);
        return t;
    }

    private static final String[] STATUS_KEYS = {"id", "type", "serviceprovider", "mobilenumber", "amount", "ret_name",
            "ret_mobile", "cur_bal", "rdate", "ticket", "result", "auth_code"};

    /**
     * transactionStatusLink: user_name, txn_no ("" = listing; else a transaction id, recharge
     * number or retailer mobile), s_date/e_date (d-M-yyyy, both days included).
     */
    static JSONObject transactionStatus(Portal.Req r) {
        JSONObject u = r.user();
        String q = r.get("txn_no");
        LocalDate from = r.get("s_date").isEmpty() ? null : State.day(r.get("s_date"));
        LocalDate to = r.get("e_date").isEmpty() ? null : State.day(r.get("e_date"));
        if (from != null && to != null && from.isAfter(to)) return fail("The from date is after the to date");
        List<JSONObject> list = r.st.inScope(u, r.st.recharges);
        list.removeIf(t -> {
            LocalDate d = State.time(t.optString("rdate")).toLocalDate();
            return (from != null && d.isBefore(from)) || (to != null && d.isAfter(to));
        });
        return State.search(list, q, new String[] {"id", "mobilenumber", "ret_mobile", "ticket"}, STATUS_KEYS, "transaction");
    }

    /** TNEB_Report: user_name, txn_no (optional: id, consumer number, retailer mobile or batch id). EB bills only. */
    static JSONObject tnebReport(Portal.Req r) {
        List<JSONObject> list = r.st.inScope(r.user(), r.st.recharges);
        list.removeIf(t -> !"eb".equals(t.optString("kind")));
        return State.search(list, r.get("txn_no"), new String[] {"id", "e_number", "mobile_number", "batch_id"},
                new String[] {"id", "e_name", "e_amount", "region_code", "e_status", "e_number", "ret_tot_debit", "ret_name",
                        "mobile_number", "before_bal", "e_remark", "batch_id", "date", "after_bal", "ret_comm"}, "EB bill payment");
    }

    /** userWalletBalLink: user_name. message = recharge wallet balance; money_balance = money wallet. */
    static JSONObject walletBalance(Portal.Req r) {
        JSONObject u = r.user();
        return put(ok(money(State.balance(u, State.RC))), "money_balance", money(State.balance(u, State.MT)));
    }

    /** plansLink: user_name, service_provider (operator id), category ("" = all). message = [{amount, validity, description, category}]. */
    static JSONObject plans(Portal.Req r) {
        r.user();
        String op = r.st.operator(r.need("service_provider")).optString("id");
        String category = r.get("category");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < r.st.plans.length(); i++) {
            JSONObject p = r.st.plans.optJSONObject(i);
            if (p.optString("operator").equals(op) && (category.isEmpty() || category.equals(p.optString("category"))))
                rows.put(State.pick(p, "amount", "validity", "description", "category"));
        }
        return rows.length() == 0 ? fail("No plans found") : ok(rows);
    }

    /**
     * ledgerLink: user_name, req_type ("2" = the money wallet, else the recharge wallet). message =
     * that wallet's movements, newest first: [{id, date, ref, remark, debit, credit, before_bal, after_bal}].
     */
    static JSONObject ledger(Portal.Req r) {
        JSONObject u = r.user();
        String wallet = "2".equals(r.get("req_type")) ? "money" : "recharge";
        JSONArray rows = new JSONArray();
        for (JSONObject e : State.newest(r.st.ledger, "user_id", List.of(u.optString("id"))))
            if (wallet.equals(e.optString("wallet")))
                rows.put(State.pick(e, "id", "date", "ref", "remark", "debit", "credit", "before_bal", "after_bal"));
        return rows.length() == 0 ? fail("No ledger entries found") : ok(rows);
    }

    /**
     * app_dash: username = sha1(mobile). rech_info (a JSON string) with today_info,
     * yesterday_info, lastweek_info as "count~sales" of successful recharges and bills; reg_info
     * (a JSON string) with total/today/yesterday/lastweek_register of the users below.
     */
    static JSONObject dashboard(Portal.Req r) {
        State st = r.st;
        JSONObject u = st.userByHash(r.need("username"));
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1), weekStart = today.minusDays(6);
        int[] count = new int[3];
        BigDecimal[] sales = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JSONObject t : st.inScope(u, st.recharges)) {
            if (!"SUCCESS".equals(t.optString("result"))) continue;
            LocalDate d = State.time(t.optString("rdate")).toLocalDate();
            BigDecimal a = State.amountOrZero(t.optString("amount"));
            boolean[] in = {d.equals(today), d.equals(yesterday), !d.isBefore(weekStart) && !d.isAfter(today)};
            for (int i = 0; i < 3; i++)
                if (in[i]) {
                    count[i]++;
                    sales[i] = sales[i].add(a);
                }
        }
        JSONObject rech = json("today_info", count[0] + "~" + money(sales[0]), "yesterday_info", count[1] + "~" + money(sales[1]),
                "lastweek_info", count[2] + "~" + money(sales[2]));
        int total = 0, todayReg = 0, yesterdayReg = 0, weekReg = 0;
        for (String id : st.scope(u)) {
            if (id.equals(u.optString("id"))) continue;
            LocalDate d = State.time(st.user("id", id).optString("created")).toLocalDate();
            total++;
            if (d.equals(today)) todayReg++;
            if (d.equals(yesterday)) yesterdayReg++;
            if (!d.isBefore(weekStart)) weekReg++;
        }
        JSONObject reg = json("total_register", String.valueOf(total), "today_register", String.valueOf(todayReg),
                "yesterday_register", String.valueOf(yesterdayReg), "lastweek_register", String.valueOf(weekReg));
        JSONObject answer = ok("Dashboard");
        put(answer, "rech_info", rech.toString());
        put(answer, "reg_info", reg.toString());
        return answer;
    }

    /** commissionLink: user_name. message = [{name, commission}]: the percent of each operator's amount the user keeps. */
    static JSONObject commission(Portal.Req r) {
        r.user();
        JSONArray list = new JSONArray();
        for (int i = 0; i < r.st.operators.length(); i++) {
            JSONObject op = r.st.operators.optJSONObject(i);
            list.put(json("name", op.optString("name"), "commission", op.optString("comm")));
        }
        return ok(list);
    }
}
