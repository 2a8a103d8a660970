// Stand-in of the app's server (the real server can't be had here): institutions, kindergartons, classes,
// teachers, health watchers, kids and the cooperation application.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.AppServer.Fail;
import stubserver.AppServer.Req;

/**
 * Who may change what: the keeper of a kindergarton (keeperId) manages it, its classes, teachers, health
 * watchers and kids; a teacher manages the kids of their classes. PATIENT_ME hands the same out as
 * idjson/classjson (see Accounts.me).
 */
final class Community {
    private Community() {
    }

    static void register(AppServer s) {
        final State st = s.state();
        s.get("/api/apppatient/institution", false, r -> {
            if (!r.tail.isEmpty()) {
                JSONObject inst = State.find(st.institutions, "id", r.id());
                if (inst == null) throw new Fail("机构不存在");
                JSONObject v = institution(inst);
                JSONArray kgs = new JSONArray();
                for (Object o : inst.getJSONArray("kindergartons")) kgs.add(kindergarton(st, (JSONObject) o));
                v.put("kindergartons", kgs);
                return v;
            }
            JSONArray a = new JSONArray();
            for (int i = 0; i < st.institutions.size(); i++) a.add(institution(st.institutions.getJSONObject(i)));
            return a;
        });
        s.get("/api/apppatient/institutions", false, r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < st.institutions.size(); i++) {
                JSONObject inst = st.institutions.getJSONObject(i), v = new JSONObject();
                JSONArray kgs = new JSONArray();
                for (Object o : inst.getJSONArray("kindergartons")) {
                    JSONObject kg = (JSONObject) o, k = new JSONObject();
                    JSONArray classes = new JSONArray();
                    for (Object c : kg.getJSONArray("classes")) {
                        JSONObject cl = new JSONObject();
                        cl.put("id", ((JSONObject) c).get("id"));
                        cl.put("name", ((JSONObject) c).get("name"));
                        classes.add(cl);
                    }
                    k.put("id", kg.get("id"));
                    k.put("name", kg.get("name"));
                    k.put("classes", classes);
                    kgs.add(k);
                }
                v.put("id", inst.get("id"));
                v.put("name", inst.get("name"));
                v.put("kindergartons", kgs);
                a.add(v);
            }
            return a;
        });
        s.get("/api/apppatient/kindergarton", false, r -> {
            JSONObject kg = st.kindergarton(r.id());
            if (kg == null) throw new Fail("校区不存在");
            JSONObject v = kindergarton(st, kg);
            JSONArray classes = new JSONArray();
            for (Object c : kg.getJSONArray("classes")) classes.add(kidClass(st, kg, (JSONObject) c, false));
            v.put("classes", classes);
            v.put("healthWather", st.patients(kg.getJSONArray("healthWatherIds")));
            return v;
        });
        s.post("/api/apppatient/addClass", true, r -> {
            JSONObject kg = keeperOf(r, st.kindergarton(r.lng("kindergartonId")));
            String name = required(r, "name", "班级名字不能为空");
            JSONObject teacher = st.accountFor(phone(r), required(r, "teacherName", "班主任不能为空"));
            JSONObject cl = new JSONObject();
            cl.put("id", st.nextId());
            cl.put("name", name);
            cl.put("teacherIds", new JSONArray());
            cl.getJSONArray("teacherIds").add(teacher.getLongValue("id"));
            kg.getJSONArray("classes").add(cl);
            return cl.getIntValue("id");
        });
        s.post("/api/apppatient/delClass", true, r -> {
            long id = r.id();
            JSONObject kg = keeperOf(r, st.kindergartonOfClass(id));
            kg.getJSONArray("classes").remove(st.kidClass(id));
            for (int i = 0; i < st.kids.size(); i++)
                if (st.kids.getJSONObject(i).getLongValue("classId") == id) st.kids.getJSONObject(i).put("classId", 0);
            return true;
        });
        s.post("/api/apppatient/addTeacherForClass", true, r -> {
            JSONObject cl = classOf(st, r, r.lng("kidClassId"));
            JSONObject t = st.accountFor(phone(r), required(r, "name", "老师姓名不能为空"));
            if (State.has(cl.getJSONArray("teacherIds"), t.getLongValue("id"))) return false;
            cl.getJSONArray("teacherIds").add(t.getLongValue("id"));
            return true;
        });
        s.post("/api/apppatient/delTeacherInClass", true, r -> {
            return State.remove(classOf(st, r, r.lng("kidClassId")).getJSONArray("teacherIds"), r.lng("id"));
        });
        s.post("/api/apppatient/addHealthKeeper", true, r -> {
            JSONObject kg = keeperOf(r, st.kindergarton(r.lng("kindergatonId")));
            JSONObject w = st.accountFor(phone(r), required(r, "name", "名字不能为空"));
            if (State.has(kg.getJSONArray("healthWatherIds"), w.getLongValue("id"))) return false;
            kg.getJSONArray("healthWatherIds").add(w.getLongValue("id"));
            return true;
        });
        s.post("/api/apppatient/delHealthKeeper", true, r -> {
            return State.remove(keeperOf(r, st.kindergarton(r.lng("kindergatonId"))).getJSONArray("healthWatherIds"), r.lng("id"));
        });
        s.get("/api/apppatient/kidlist", true, r -> {
            JSONArray a = new JSONArray();
            long me = r.user.getLongValue("id");
            for (JSONObject kg : st.kindergartons())
                for (Object c : kg.getJSONArray("classes"))
                    if (mayClass(kg, (JSONObject) c, me) || State.has(kg.getJSONArray("healthWatherIds"), me))
                        a.add(kidClass(st, kg, (JSONObject) c, true));
            return a;
        });
        s.get("/api/apppatient/kidclassDetail", true, r -> {
            long id = r.id();
            JSONObject cl = st.kidClass(id);
            if (cl == null) throw new Fail("班级不存在");
            JSONObject v = kidClass(st, st.kindergartonOfClass(id), cl, true);
            if (!v.containsKey("kids")) v.put("kids", new JSONArray());
            return v;
        });
        s.post("/api/apppatient/addKid", true, r -> {
            long classId = r.lng("kidClassId");
            classOf(st, r, classId);
            String name = required(r, "name", "名字不能为空");
            JSONObject parent = st.accountFor(phone(r), name + "家长");
            newKid(st, r, name, classId, parent);
            return true;
        });
        s.post("/api/apppatient/delKid", true, r -> {
            long classId = r.lng("kidClassId");
            classOf(st, r, classId);
            JSONObject kid = st.kid(r.lng("id"));
            if (kid == null || kid.getLongValue("classId") != classId) return false;
            kid.put("classId", 0);
            return true;
        });
        s.post("/api/apppatient/addKidInMe", true, r -> {
            String name = required(r, "name", "名字不能为空");
            long classId = r.lng("kidClassId");
            if (classId != 0 && st.kidClass(classId) == null) throw new Fail("班级不存在");
            return kid(st, newKid(st, r, name, classId, r.user));
        });
        s.post("/api/apppatient/applyInstitution", true, r -> {
            JSONObject a = new JSONObject();
            for (String k : new String[]{"name", "corpNum", "childrenNum", "pic1", "contact", "title", "phone", "address", "remark"})
                a.put(k, required(r, k, "请填写完整的申请信息"));
            Accounts.mobile(a.getString("phone"));
            a.put("id", st.nextId());
            a.put("userId", r.user.getLongValue("id"));
            a.put("status", "pending");
            st.applications.add(a);
            return institution(a);
        });
    }

    private static JSONObject institution(JSONObject inst) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "remark", "pic1", "pic2", "pic3", "address", "phone"}) v.put(k, inst.get(k));
        return v;
    }

    /** Kindergarton {id, name, address, pic, phone, keeper}. */
    private static JSONObject kindergarton(State st, JSONObject kg) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"id", "name", "address", "pic", "phone"}) v.put(key, kg.get(key));
        v.put("keeper", st.patient(kg.getLongValue("keeperId")));
        return v;
    }

    /** Classes {id, name, kindergartonId, teachers}, with kids when asked and the class has any. */
    private static JSONObject kidClass(State st, JSONObject kg, JSONObject cl, boolean withKids) {
        JSONObject v = new JSONObject();
        v.put("id", cl.get("id"));
        v.put("name", cl.get("name"));
        v.put("kindergartonId", kg.get("id"));
        v.put("teachers", st.patients(cl.getJSONArray("teacherIds")));
        JSONArray kids = new JSONArray();
        for (int i = 0; withKids && i < st.kids.size(); i++)
            if (st.kids.getJSONObject(i).getLongValue("classId") == cl.getLongValue("id")) kids.add(kid(st, st.kids.getJSONObject(i)));
        if (!kids.isEmpty()) v.put("kids", kids);
        return v;
    }

    /** Kid {id, kidId (the same), name, photo, gender, classId, parents}. */
    static JSONObject kid(State st, JSONObject k) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"id", "name", "photo", "gender", "classId"}) v.put(key, k.get(key));
        v.put("kidId", k.get("id"));
        v.put("parents", st.patients(k.getJSONArray("parentIds")));
        return v;
    }

    private static JSONObject newKid(State st, Req r, String name, long classId, JSONObject parent) {
        JSONObject k = new JSONObject();
        k.put("id", st.nextId());
        k.put("name", name);
        k.put("photo", r.str("photo") == null ? "" : r.str("photo"));
        k.put("gender", r.str("gender") == null ? "" : r.str("gender"));
        k.put("classId", classId);
        k.put("parentIds", new JSONArray());
        k.getJSONArray("parentIds").add(parent.getLongValue("id"));
        st.kids.add(k);
        return k;
    }

    private static boolean mayClass(JSONObject kg, JSONObject cl, long user) {
        return kg.getLongValue("keeperId") == user || State.has(cl.getJSONArray("teacherIds"), user);
    }

    private static JSONObject keeperOf(Req r, JSONObject kg) {
        if (kg == null) throw new Fail("校区不存在");
        if (kg.getLongValue("keeperId") != r.user.getLongValue("id")) throw new Fail("没有权限");
        return kg;
    }

    /** Class classId, which the user may manage. */
    private static JSONObject classOf(State st, Req r, long classId) {
        JSONObject cl = st.kidClass(classId);
        if (cl == null) throw new Fail("班级不存在");
        if (!mayClass(st.kindergartonOfClass(classId), cl, r.user.getLongValue("id"))) throw new Fail("没有权限");
        return cl;
    }

    private static String required(Req r, String key, String message) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(message);
        return v.trim();
    }

    private static String phone(Req r) {
        return Accounts.mobile(required(r, "phone", "联系方式不能为空"));
    }
}
