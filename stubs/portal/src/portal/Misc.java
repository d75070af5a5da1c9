/*
 * Portal stand-in (not the app's real PHP portal server): look-up lists and complaints. Bundle
 * versions, operators, EB zones, news lines, complaint types and complaint registration.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static portal.Portal.fail;
import static portal.Portal.ok;
import static portal.State.json;
import static portal.State.put;

final class Misc {

    static void register(Map<String, Portal.Handler> routes) {
        routes.put("bundle_versions.php", Misc::bundleVersions);
        routes.put("service_providers.php", Misc::serviceProviders);
        routes.put("tneb_zones.php", Misc::ebZones);
        routes.put("news.php", Misc::news);
        routes.put("complaint_types.php", Misc::complaintTypes);
        routes.put("complaint_register.php", Misc::registerComplaint);
        routes.put("complaint_list.php", Misc::complaintList);
    }

    /** bundleVersionLink: message = [{name: "service_provider"|"bank", version}]. */
    static JSONObject bundleVersions(Portal.Req r) {
        JSONArray list = new JSONArray();
        for (Iterator<String> it = r.st.bundleVersions.keys(); it.hasNext(); ) {
            String name = it.next();
            list.put(json("name", name, "version", r.st.bundleVersions.optString(name)));
        }
        return ok(list);
    }

    /** serviceProvidersLink: no params. version = the service_provider bundle version; message = [{id, type, name, smscode}]. */
    static JSONObject serviceProviders(Portal.Req r) {
        return put(ok(State.pickAll(r.st.operators, "id", "type", "name", "smscode")), "version",
                r.st.bundleVersions.optString("service_provider"));
    }

    /** TNEB_Zones: pin = "105". message = [{id, zone_name}]. */
    static JSONObject ebZones(Portal.Req r) {
        return r.pinned(r.st.ebZones, "id", "zone_name");
    }

    /** newsNotifLink: username (""), GET or POST. message = [news line, …]. */
    static JSONObject news(Portal.Req r) {
        return ok(r.st.news);
    }

    /** complainsType: no params. message = [type name, …]. */
    static JSONObject complaintTypes(Portal.Req r) {
        return ok(r.st.complaintTypes);
    }

    /** complainRegister: user_name, type (a complaint type), title, comments. Records an open complaint. */
    static JSONObject registerComplaint(Portal.Req r) {
        State st = r.st;
        JSONObject u = r.user();
        String type = r.need("type");
        boolean known = false;
        for (int i = 0; i < st.complaintTypes.length(); i++) known |= st.complaintTypes.optString(i).equals(type);
        if (!known) return fail("Choose a complaint type");
        String title = r.need("title"), comments = r.need("comments");
        String id = st.nextId("complaint", 1001);
        st.complaints.add(json("id", id, "user_id", u.optString("id"), "type", type, "title", title,
                "comments", comments, "status", "open", "reply", "", "date", State.now()));
        return ok("Your complaint is registered. Ticket No: " + id);
    }

    /** complainList: user_name. message = the user's complaints, newest first: [{id, date, type, title, comments, status, reply, reply_date}]. */
    static JSONObject complaintList(Portal.Req r) {
        JSONObject u = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject c : State.newest(r.st.complaints, "user_id", List.of(u.optString("id"))))
            list.put(State.pick(c, "id", "date", "type", "title", "comments", "status", "reply", "reply_date"));
        return ok(list);
    }
}
