/*
 * Portal stand-in (not the app's real PHP portal server): accounts. Sign-in with device check and
 * its OTP, self sign-up (registerUrl), forgot password, user creation by a parent, the users list,
 * the profile (read "edu" / update "kudu"), the parent details and the password change.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

import static portal.Portal.fail;
import static portal.Portal.ok;
import static portal.State.json;
import static portal.State.put;

final class Accounts {

    private static final long OTP_MINUTES = 10;

    static void register(Map<String, Portal.Handler> routes) {
        routes.put("login.php", Accounts::login);
        routes.put("verify_device_otp.php", Accounts::verifyDeviceOtp);
        routes.put("signup.php", Accounts::signup);
        routes.put("forgot_password.php", Accounts::forgotPassword);
        routes.put("user_register.php", Accounts::createUser);
        routes.put("users_list.php", Accounts::usersList);
        routes.put("user_details.php", Accounts::userDetails);
        routes.put("parent_details.php", Accounts::parentDetails);
        routes.put("change_password.php", Accounts::changePassword);
    }

    /** The user object SignIn stores (message of a success answer). */
    static JSONObject loginUser(JSONObject u) {
        return State.pick(u, "id", "name", "mobile", "type", "money_transfer", "fund_req", "sds", "dis");
    }

    /**
     * loginLink: user_name = sha1(mobile), password = sha1(password), imei. Answers mode
     * "olddevice" for a device seen before, else "newdevice" with an OTP sent by SMS to the
     * user's mobile; the user object is sent in both. Failures carry mode "" too, as SignIn reads
     * mode before status.
     */
    static JSONObject login(Portal.Req r) {
        State st = r.st;
        String imei = r.get("imei");
        if (r.get("user_name").isEmpty() || r.get("password").isEmpty())
            return put(fail("Enter your mobile number and password"), "mode", "");
        JSONObject u;
        try {
            u = r.userWithPassword();
        } catch (Portal.Fail f) {
            return put(fail("Invalid mobile number or password"), "mode", "");
        }
        if (imei.isEmpty())
            return put(fail("The device id could not be read; allow the phone permission and try again"), "mode", "");
        JSONArray devices = u.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++)
            if (devices.optString(i).equals(imei))
                return put(ok(loginUser(u)), "mode", "olddevice");
        String otp = st.otp();
        st.deviceOtps.put(u.optString("id") + "|" + imei, json("otp", otp, "time", State.now()));
        Portal.sendSms(u.optString("mobile"), "Recharge Portal OTP: " + otp + " to verify your new device. Valid for "
                + OTP_MINUTES + " minutes.");
        return put(ok(loginUser(u)), "mode", "newdevice");
    }

    /** verify_device_otp.php: user_name = sha1(mobile), imei, otp. Marks the device as seen. */
    static JSONObject verifyDeviceOtp(Portal.Req r) throws Exception {
        JSONObject u = r.user();
        String imei = r.need("imei"), otp = r.need("otp");
        String key = u.optString("id") + "|" + imei;
        JSONObject pending = r.st.deviceOtps.get(key);
        if (pending == null) return fail("No OTP was sent for this device; sign in again");
        if (expired(pending)) {
            r.st.deviceOtps.remove(key);
            return fail("The OTP has expired; sign in again to get a new one");
        }
        if (!pending.optString("otp").equals(otp)) return fail("Invalid OTP");
        r.st.deviceOtps.remove(key);
        JSONArray devices = u.optJSONArray("devices");
        if (devices == null) put(u, "devices", devices = new JSONArray());
        devices.put(imei);
        return put(ok("Device verified"), "mode", "olddevice");
    }

    static boolean expired(JSONObject pending) {
        return Duration.between(State.time(pending.optString("time")), LocalDateTime.now()).toMinutes() >= OTP_MINUTES;
    }

    /**
     * registerUrl (self sign-up, Signup's two steps to one link). Step 1, no otp param: mobile,
     * email; sends an OTP by SMS. Step 2, with otp (Signup sends it even when empty): name,
     * mobile, agency_name, address, city, pincode, state, email, password (SHA-1), gender, otp;
     * creates a retailer with no parent.
     */
    static JSONObject signup(Portal.Req r) {
        State st = r.st;
        String mobile = r.need("mobile");
        checkMobile(st, mobile);
        if (!r.params.containsKey("otp")) {
            String email = r.need("email");
            checkEmail(email);
            String otp = st.otp();
            st.signupOtps.put(mobile, json("otp", otp, "email", email, "time", State.now()));
            Portal.sendSms(mobile, "Recharge Portal OTP: " + otp + " to verify your registration. Valid for " + OTP_MINUTES + " minutes.");
            return ok("OTP sent to " + mobile);
        }
        JSONObject pending = st.signupOtps.get(mobile);
        if (pending == null || expired(pending)) return fail("Request an OTP for " + mobile + " first");
        if (r.get("otp").isEmpty()) return fail("Enter the OTP sent to " + mobile);
        if (!pending.optString("otp").equals(r.get("otp"))) return fail("Invalid OTP");
        String password = r.need("password");
        if (!password.matches("[0-9a-fA-F]{40}")) return fail("Invalid password");
        JSONObject u = newUser(st, "retailer", null, r.need("name"), r.need("agency_name"), r.need("email"), mobile,
                password.toLowerCase());
        put(u, "address", r.need("address"));
        put(u, "city", r.need("city"));
        put(u, "pincode", r.need("pincode"));
        put(u, "state", r.need("state"));
        put(u, "gender", r.get("gender"));
        st.signupOtps.remove(mobile);
        return ok("Registration successful. Sign in with your mobile number and password.");
    }

    /**
     * forgotPasswordLink (ForgotPasswordFragment): mobile. Sets a new password and sends it to
     * that mobile by SMS; the old one no longer signs in.
     */
    static JSONObject forgotPassword(Portal.Req r) {
        String mobile = r.need("mobile");
        JSONObject u = r.st.user("mobile", mobile);
        if (u == null) return fail("The mobile number " + mobile + " is not registered");
        String password = r.st.password();
        put(u, "password", Portal.sha1(password));
        Portal.sendSms(mobile, "Your new Recharge Portal password is " + password);
        return ok("A new password is sent to " + mobile + " by SMS");
    }

    /**
     * userRegistterLink: user_name (the parent), retailer_name, agency_name, retailer_email,
     * mobile_number. A distributor creates a retailer, a super-distributor a distributor; the new
     * password goes to the new user's mobile by SMS.
     */
    static JSONObject createUser(Portal.Req r) {
        State st = r.st;
        JSONObject parent = r.user();
        String type;
        switch (parent.optString("type")) {
            case "super-distributor": type = "distributor"; break;
            case "distributor": type = "retailer"; break;
            default: return fail("Your account cannot create users");
        }
        String name = r.need("retailer_name"), agency = r.need("agency_name"), email = r.need("retailer_email"),
                mobile = r.need("mobile_number");
        checkMobile(st, mobile);
        checkEmail(email);
        String password = st.password();
        newUser(st, type, parent, name, agency, email, mobile, Portal.sha1(password));
        Portal.sendSms(mobile, "Welcome to Recharge Portal, " + name + ". Login: " + mobile + " Password: " + password);
        return ok(("retailer".equals(type) ? "Retailer " : "Distributor ") + name + " created. The login details are sent to "
                + mobile + " by SMS.");
    }

    private static JSONObject newUser(State st, String type, JSONObject parent, String name, String agency, String email,
                                      String mobile, String passwordHash) {
        String id = String.valueOf(st.users.size() + 1);
        while (st.user("id", id) != null) id = String.valueOf(Integer.parseInt(id) + 1);
        String sds = "0", dis = "0";
        if (parent != null) {
            sds = "super-distributor".equals(parent.optString("type")) ? parent.optString("id") : parent.optString("sds");
            dis = "distributor".equals(parent.optString("type")) ? parent.optString("id") : parent.optString("dis");
        }
        if ("distributor".equals(type)) dis = id;
        JSONObject u = json("id", id, "type", type, "name", name, "mobile", mobile, "password", passwordHash,
                "agency_name", agency, "email", email, "alt_mobile", "", "address", "", "address2", "", "city", "",
                "state", "", "pincode", "", "gender", "", "Aadhar", "", "pan_no", "", "gst_no", "",
                "parent", parent == null ? "0" : parent.optString("id"), "sds", sds, "dis", dis,
                "money_transfer", parent == null ? "0" : parent.optString("money_transfer"), "fund_req", "1",
                State.RC, "0.00", State.MT, "0.00", "devices", new JSONArray(), "created", State.now());
        st.users.add(u);
        return u;
    }

    private static void checkMobile(State st, String mobile) {
        if (!mobile.matches("[6-9]\\d{9}")) throw new Portal.Fail("Enter a valid 10 digit mobile number");
        if (st.user("mobile", mobile) != null) throw new Portal.Fail("The mobile number " + mobile + " is already registered");
    }

    private static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Portal.Fail("Enter a valid email address");
    }

    /** usersList: user_name. The caller's direct users: uid, type, name, agency_name, username (= mobile), rc_balance. */
    static JSONObject usersList(Portal.Req r) {
        JSONObject u = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject c : r.st.children(u)) {
            JSONObject row = State.pick(c, "type", "name", "agency_name", State.RC);
            put(row, "uid", c.optString("id"));
            put(row, "username", c.optString("mobile"));
            list.put(row);
        }
        if (list.length() == 0) return fail("No users found under your account");
        return ok(list);
    }

    /**
     * USER_DETAILS_PROCESS: user_name, password (SHA-1), type "edu" (read: message is the profile
     * object) or "kudu" (update: agency_name, email, alt_mob, address, area, city, state, pincode,
     * pan, gst, gender, aadhar).
     */
    static JSONObject userDetails(Portal.Req r) {
        JSONObject u = r.userWithPassword();
        String type = r.need("type");
        if ("edu".equals(type)) {
            JSONObject profile = State.pick(u, "name", "agency_name", "email", "mobile", "alt_mobile", "address", "address2",
                    "city", "state", "pincode", "Aadhar", "pan_no", "gst_no", "gender");
            put(profile, "username", u.optString("mobile"));
            return ok(profile);
        }
        if (!"kudu".equals(type)) return fail("Unknown request type: " + type);
        String email = r.get("email");
        if (!email.isEmpty()) checkEmail(email);
        String[][] fields = {{"agency_name", "agency_name"}, {"email", "email"}, {"alt_mob", "alt_mobile"}, {"address", "address"},
                {"area", "address2"}, {"city", "city"}, {"state", "state"}, {"pincode", "pincode"}, {"pan", "pan_no"},
                {"gst", "gst_no"}, {"gender", "gender"}, {"aadhar", "Aadhar"}};
        int changed = 0;
        for (String[] f : fields) {
            if (!r.params.containsKey(f[0])) continue;
            String v = r.get(f[0]);
            if (!v.equals(u.optString(f[1]))) changed++;
            put(u, f[1], v);
        }
        if (changed == 0) return fail("Nothing to update: the details are unchanged");
        return ok("Profile updated successfully");
    }

    /**
     * PARENT_DETAILS: user_name, password, sdsid, disid (retailers), utype. sds_details and (for a
     * retailer) dis_details: name, agency_name, mobile, email, username, address, city.
     */
    static JSONObject parentDetails(Portal.Req r) {
        State st = r.st;
        JSONObject u = r.userWithPassword();
        String type = u.optString("type");
        if ("super-distributor".equals(type)) return fail("Your account has no parent account");
        if (!r.get("sdsid").equals(u.optString("sds"))) return fail("The super distributor id does not match your account");
        JSONObject sds = st.user("id", u.optString("sds"));
        if (sds == null) return fail("No parent account is linked to your account");
        JSONObject answer = put(ok("Parent details"), "sds_details", parentCard(sds));
        if ("retailer".equals(type)) {
            if (!r.get("disid").equals(u.optString("dis"))) return fail("The distributor id does not match your account");
            JSONObject dis = st.user("id", u.optString("dis"));
            if (dis == null) return fail("No distributor is linked to your account");
            put(answer, "dis_details", parentCard(dis));
        }
        return answer;
    }

    private static JSONObject parentCard(JSONObject p) {
        JSONObject card = State.pick(p, "name", "agency_name", "mobile", "email", "address", "city");
        return put(card, "username", p.optString("mobile"));
    }

    /**
     * CHANGE_PASSWORD: user_name, password (SHA-1 of the old password), new_password (SHA-1 of
     * the new one). The next sign-in needs the new password.
     */
    static JSONObject changePassword(Portal.Req r) {
        JSONObject u = r.user();
        if (!u.optString("password").equalsIgnoreCase(r.need("password"))) return fail("Your old password is wrong");
        String hash = r.need("new_password");
        if (!hash.matches("[0-9a-fA-F]{40}")) return fail("Invalid new password");
        put(u, "password", hash.toLowerCase());
        return ok("Password changed successfully");
    }
}
