// Stand-in of the app's server (the real server can't be had here): health records of the children
// (hospital profiles) and the patient's health profile.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.AppServer.Fail;

/**
 * A record (HospitalProfile): {id, userId (who added it), accId (the kid), hospitalProfileType (0 case
 * record, 1 image-text, 2 video, 3 outpatient), visitStatus, visitTime, hospital, department, docName,
 * details [{type 1..3, opDesc, pictures [{picUrl}]}]}.
 */
final class Health {
    private Health() {
    }

    static void register(AppServer s) {
        final State st = s.state();
        s.get("/api/apppatient/mykidlist", true, r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < st.kids.size(); i++)
                if (State.has(st.kids.getJSONObject(i).getJSONArray("parentIds"), r.user.getLongValue("id")))
                    a.add(Community.kid(st, st.kids.getJSONObject(i)));
            return a;
        });
        s.get("/api/apppatient/gtHospital", true, r -> {
            long kid = r.id();
            if (st.kid(kid) == null) throw new Fail("学生不存在");
            JSONArray a = new JSONArray();
            for (int i = 0; i < st.records.size(); i++)
                if (st.records.getJSONObject(i).getLongValue("accId") == kid) a.add(st.records.getJSONObject(i));
            a.sort((x, y) -> Long.compare(((JSONObject) y).getLongValue("visitTime"), ((JSONObject) x).getLongValue("visitTime")));
            return a;
        });
        s.post("/api/apppatient/delHospitalProfile", true, r -> {
            JSONObject rec = State.find(st.records, "id", r.lng("id"));
            if (rec == null || !mayEdit(st, r.user, rec)) return false;
            return st.records.remove(rec);
        });
        s.post("/api/apppatient/addHospitalProfile", true, r -> {
            if (st.kid(r.lng("accId")) == null) throw new Fail("请添加生病学生");
            JSONObject rec = (JSONObject) r.body.clone(), old = r.lng("id") > 0 ? State.find(st.records, "id", r.lng("id")) : null;
            if (old != null && !mayEdit(st, r.user, old)) throw new Fail("没有权限修改该病例");
            JSONArray details = rec.getJSONArray("details") == null ? new JSONArray() : rec.getJSONArray("details");
            for (int i = 0; i < 3; i++) {
                if (details.size() <= i) details.add(new JSONObject());
                JSONObject d = details.getJSONObject(i);
                d.put("type", i + 1);
                d.putIfAbsent("opDesc", "");
                d.putIfAbsent("pictures", new JSONArray());
            }
            rec.put("details", details);
            if (rec.getLongValue("visitTime") == 0) rec.put("visitTime", System.currentTimeMillis());
            if (old != null) {
                rec.put("userId", old.get("userId"));
                st.records.set(st.records.indexOf(old), rec);
            } else {
                rec.put("id", st.nextId());
                rec.put("userId", r.user.getLongValue("id"));
                st.records.add(rec);
            }
            return null;
        });
        s.get("/api/apppatient/healthProfile", true, r -> {
            JSONObject v = new JSONObject();
            v.put("name", Accounts.name(r.user));
            v.put("age", Accounts.age(r.user));
            JSONArray mine = r.user.getJSONArray("healthProfile");
            v.put("details", mine != null ? mine : st.healthTemplate);
            return v;
        });
        s.post("/api/apppatient/addHealthProfile", true, r -> {
            JSONArray details = r.body.getJSONArray("details");
            if (details == null || details.isEmpty()) throw new Fail("健康档案为空");
            r.user.put("healthProfile", details);
            return null;
        });
    }

    /** The one who added the record, or a parent of its kid. */
    private static boolean mayEdit(State st, JSONObject user, JSONObject rec) {
        JSONObject kid = st.kid(rec.getLongValue("accId"));
        long id = user.getLongValue("id");
        return rec.getLongValue("userId") == id || kid != null && State.has(kid.getJSONArray("parentIds"), id);
    }
}
