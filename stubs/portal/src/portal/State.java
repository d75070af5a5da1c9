/*
 * Portal stand-in (not the app's real PHP portal server): its in-memory state, seeded from
 * stubs/portal/seed.json, and the helpers the endpoint classes share (user look-up, wallets with
 * their ledger, record lists and searches, ids, dates, money). Records are kept as JSONObjects
 * holding the keys the answers use.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String RC = "rc_balance";   // recharge wallet
    static final String MT = "mt_balance";   // money (transfer) wallet

    final JSONObject seed;
    final List<JSONObject> users = new ArrayList<>();
    final JSONArray operators, fundBanks, ebZones, complaintTypes, news, plans;
    final JSONObject bundleVersions, mtCharges;

    /** Recharges and EB bills (rechargeLink, Do_TNEB; the seed's "recharges" happened before), newest last. */
    final List<JSONObject> recharges = new ArrayList<>();
    /** Money transfers (Do_MT make_trans), newest last. */
    final List<JSONObject> moneyTransfers = new ArrayList<>();
    final List<JSONObject> fundRequests = new ArrayList<>();
    final List<JSONObject> complaints = new ArrayList<>();
    final List<JSONObject> payments = new ArrayList<>();
    /** Every wallet movement: user_id, wallet, date, ref, remark, debit, credit, before_bal, after_bal. */
    final List<JSONObject> ledger = new ArrayList<>();
    /** Money-transfer remitters by mobile: {mobile, name, beneficiaries:[{bid,name,acc,ifsc,address,mobile}]}. */
    final Map<String, JSONObject> remitters = new LinkedHashMap<>();
    /** Pending OTPs: device ("userId|imei"), money-transfer session (dmr_id), sign-up (mobile). */
    final Map<String, JSONObject> deviceOtps = new HashMap<>();
    final Map<String, JSONObject> dmrSessions = new HashMap<>();
    final Map<String, JSONObject> signupOtps = new HashMap<>();

    private final Map<String, Integer> counters = new HashMap<>();
    private final Random random = new Random();

    private State(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) users.add(u.getJSONObject(i));
        operators = seed.getJSONArray("operators");
        fundBanks = seed.getJSONArray("fund_banks");
        ebZones = seed.getJSONArray("eb_zones");
        complaintTypes = seed.getJSONArray("complaint_types");
        news = seed.getJSONArray("news");
        plans = seed.getJSONArray("plans");
        bundleVersions = seed.getJSONObject("bundle_versions");
        mtCharges = seed.getJSONObject("mt_charges");
        JSONArray r = seed.getJSONArray("remitters");
        for (int i = 0; i < r.length(); i++) remitters.put(r.getJSONObject(i).getString("mobile"), r.getJSONObject(i));
        JSONArray rc = seed.optJSONArray("recharges");
        for (int i = 0; rc != null && i < rc.length(); i++) recharges.add(rc.getJSONObject(i));
    }

    static State load(String path) throws IOException {
        try {
            return new State(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + path + ": " + e.getMessage(), e);
        }
    }

    // ---- users -------------------------------------------------------------------------------

    JSONObject userByHash(String hash) {
        for (JSONObject u : users)
            if (Portal.sha1(u.optString("mobile")).equalsIgnoreCase(hash)) return u;
        throw new Portal.Fail("Unknown user");
    }

    /** The user whose key ("id", "mobile") holds value, or null. */
    JSONObject user(String key, String value) {
        for (JSONObject u : users)
            if (u.optString(key).equals(value)) return u;
        return null;
    }

    List<JSONObject> children(JSONObject parent) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users)
            if (u.optString("parent").equals(parent.optString("id"))) list.add(u);
        return list;
    }

    /** The ids a user reports on: the user and everyone below. */
    List<String> scope(JSONObject u) {
        List<String> ids = new ArrayList<>();
        ids.add(u.optString("id"));
        for (JSONObject c : children(u)) ids.addAll(scope(c));
        return ids;
    }

    // ---- record lists ------------------------------------------------------------------------

    /** The records whose key (user_id, parent_id) holds one of the ids, newest first. */
    static List<JSONObject> newest(List<JSONObject> records, String key, Collection<String> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : records)
            if (ids.contains(t.optString(key))) list.add(0, t);
        return list;
    }

    /** The records made by the user or anyone below, newest first. */
    List<JSONObject> inScope(JSONObject u, List<JSONObject> records) {
        return newest(records, "user_id", scope(u));
    }

    /**
     * The answer of a search: the rows (the keys picked) of the records where q ("" = all) equals
     * one of the match keys; fails "No <what>s found" / "No <what> found for q" when none match.
     */
    static JSONObject search(List<JSONObject> records, String q, String[] match, String[] keys, String what) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : records) {
            boolean hit = q.isEmpty();
            for (String k : match) hit |= q.equals(t.optString(k));
            if (hit) rows.put(pick(t, keys));
        }
        return rows.length() > 0 ? Portal.ok(rows) : Portal.fail(q.isEmpty() ? "No " + what + "s found" : "No " + what + " found for " + q);
    }

    // ---- wallets and ledger ------------------------------------------------------------------

    static BigDecimal balance(JSONObject u, String wallet) {
        return amountOrZero(u.optString(wallet));
    }

    /**
     * Adds delta (negative = debit) to a wallet, refusing to go below zero, and records the
     * movement in the ledger. Returns the ledger entry (before_bal/after_bal).
     */
    JSONObject move(JSONObject u, String wallet, BigDecimal delta, String ref, String remark) {
        BigDecimal before = balance(u, wallet);
        BigDecimal after = before.add(delta);
        if (after.signum() < 0)
            throw new Portal.Fail("Insufficient balance in the " + (RC.equals(wallet) ? "recharge" : "money") + " wallet of "
                    + u.optString("name") + " (balance \u20b9" + money(before) + ")");
        put(u, wallet, money(after));
        JSONObject entry = json("id", nextId("ledger", 1), "user_id", u.optString("id"), "wallet", RC.equals(wallet) ? "recharge" : "money",
                "date", now(), "ref", ref, "remark", remark,
                "debit", delta.signum() < 0 ? money(delta.negate()) : "0.00",
                "credit", delta.signum() > 0 ? money(delta) : "0.00",
                "before_bal", money(before), "after_bal", money(after));
        ledger.add(entry);
        return entry;
    }

    // ---- look-ups ----------------------------------------------------------------------------

    JSONObject operator(String id) {
        for (int i = 0; i < operators.length(); i++)
            if (operators.optJSONObject(i).optString("id").equals(id)) return operators.optJSONObject(i);
        throw new Portal.Fail("Choose a valid operator");
    }

    JSONObject ebOperator() {
        for (int i = 0; i < operators.length(); i++)
            if ("4".equals(operators.optJSONObject(i).optString("type"))) return operators.optJSONObject(i);
        throw new Portal.Fail("EB bill payment is not available");
    }

    JSONObject ebZone(String nameOrId) {
        for (int i = 0; i < ebZones.length(); i++) {
            JSONObject zone = ebZones.optJSONObject(i);
            if (zone.optString("zone_name").equalsIgnoreCase(nameOrId) || zone.optString("id").equals(nameOrId)) return zone;
        }
        throw new Portal.Fail("Unknown EB zone: " + nameOrId);
    }

    /** The money-transfer charge on an amount, by the super-distributor's slab (or the default). */
    BigDecimal mtCharge(String sds, BigDecimal amount) {
        JSONObject slab = mtCharges.optJSONObject(sds);
        if (slab == null) slab = mtCharges.optJSONObject("default");
        BigDecimal byPercent = amount.multiply(amountOrZero(slab.optString("percent"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        return byPercent.max(amountOrZero(slab.optString("min"))).setScale(2, RoundingMode.HALF_UP);
    }

    // ---- ids, OTPs, dates, money -------------------------------------------------------------

    String nextId(String counter, int first) {
        Integer n = counters.get(counter);
        n = n == null ? first : n + 1;
        counters.put(counter, n);
        return String.valueOf(n);
    }

    String otp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** A new user's password: 8 letters and digits. */
    String password() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, TIME);
    }

    /** A filter date as the app sends it: d-M-yyyy (dd-MM-yyyy or dd-M-yyyy). */
    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("d-M-yyyy"));
        } catch (RuntimeException e) {
            throw new Portal.Fail("Invalid date: " + s + " (use dd-mm-yyyy)");
        }
    }

    /** A positive amount with two decimals. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            if (a.signum() <= 0) throw new Portal.Fail("Enter a valid amount");
            return a.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Portal.Fail("Enter a valid amount");
        }
    }

    static BigDecimal amountOrZero(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    static String money(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- JSON helpers (org.json's put declares JSONException) --------------------------------

    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the listed keys of a record (missing keys become ""). */
    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) put(o, k, from.optString(k));
        return o;
    }

    /** pick of each record of a seed list. */
    static JSONArray pickAll(JSONArray from, String... keys) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < from.length(); i++) list.put(pick(from.optJSONObject(i), keys));
        return list;
    }
}
