// Stand-in of the app's server (the real server can't be had here): doctors, hospitals, search, personal
// doctors and the add-on booking overview.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.AppServer.Fail;

final class Doctors {
    static final String[] WEEK = {"", "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /** serviceType of the orders made by APPOINTMENT (the add-on booking). */
    static final int RESERVATION = 10;

    private Doctors() {
    }

    static void register(AppServer s) {
        final State st = s.state();
        s.get("/api/apppatient/hotdoctors", false, r -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < st.doctors.size(); i++)
                if (st.doctors.getJSONObject(i).getBooleanValue("hot")) a.add(view(st.doctors.getJSONObject(i), r.user));
            return a;
        });
        s.get("/api/apppatient/recommendHospital", false, r -> hospitals(st, "recommend", true));
        s.get("/api/apppatient/city", false, r -> hospitals(st, "city", r.tail));
        s.get("/api/apppatient/hospitals", false, r -> {
            JSONObject h = State.find(st.hospitals, "name", r.seg(0));
            if (h == null) throw new Fail("医院不存在");
            if (r.seg(1) == null) {
                JSONObject v = new JSONObject();
                v.put("departments", h.getJSONArray("departments"));
                return v.toJSONString();
            }
            JSONObject v = new JSONObject();
            v.put("doctors", search(st, h.getString("name"), null, r.seg(1)));
            return v;
        });
        s.post("/api/apppatient/searchInCity", false, r -> {
            String value = r.str("value");
            JSONArray a = new JSONArray();
            JSONObject v = new JSONObject();
            v.put("doctors", search(st, value == null || value.isEmpty() ? null : value, r.str("keyword"), null));
            a.add(v);
            return a;
        });
        s.get("/api/apppatient/personalDoctors", true, r -> {
            JSONArray a = new JSONArray();
            for (Object id : r.user.getJSONArray("personalDoctors")) {
                JSONObject d = st.doctor(Long.parseLong(String.valueOf(id)));
                if (d != null) a.add(view(d, r.user));
            }
            JSONObject v = new JSONObject();
            v.put("doctors", a);
            return v;
        });
        s.get("/api/apppatient/doctor", false, r -> {
            JSONObject d = st.doctor(r.id());
            if (d == null) throw new Fail("医生不存在");
            JSONObject v = new JSONObject();
            v.put("doctor", view(d, r.user));
            v.put("services", d.getJSONArray("services"));
            return v;
        });
        s.post("/api/apppatient/setPersonDoctor", true, r -> {
            long id = r.id();
            if (st.doctor(id) == null) throw new Fail("医生不存在");
            JSONArray mine = r.user.getJSONArray("personalDoctors");
            State.remove(mine, id);
            if (r.body.getBooleanValue("isSetDoctor")) mine.add(id);
            return true;
        });
        s.get("/api/apppatient/addhao", false, r -> addHao(st));
    }

    /** Doctor as the app reads it: id, name, photo, description, job, isPersonal (for user), schedules. */
    static JSONObject view(JSONObject d, JSONObject user) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "photo", "description", "job"}) v.put(k, d.get(k));
        v.put("isPersonal", user != null && State.has(user.getJSONArray("personalDoctors"), d.getLongValue("id")));
        JSONArray sch = new JSONArray();
        for (int i = 0; i < d.getJSONArray("schedules").size(); i++) {
            JSONObject s = (JSONObject) d.getJSONArray("schedules").getJSONObject(i).clone();
            s.put("department", d.getJSONObject("job").getString("department"));
            s.put("docAccId", d.get("id"));
            s.put("times", new JSONArray());
            sch.add(s);
        }
        v.put("schedules", sch);
        return v;
    }

    private static JSONArray hospitals(State st, String key, Object value) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < st.hospitals.size(); i++) {
            JSONObject h = st.hospitals.getJSONObject(i);
            if (String.valueOf(value).equals(h.getString(key))) {
                JSONObject v = new JSONObject();
                for (String k : new String[]{"name", "city", "level", "address", "pic"}) v.put(k, h.get(k));
                a.add(v);
            }
        }
        return a;
    }

    /**
     * SearchDoctor rows {accountId, advanced, name, title, hospital, department, photo} of the hospitals named
     * place (or of the city place; all when null), filtered by keyword and department. Doctors of the app are
     * "advanced" (they have a profile); the others are listed only.
     */
    private static JSONArray search(State st, String place, String keyword, String department) {
        JSONArray a = new JSONArray();
        for (JSONArray list : new JSONArray[]{st.doctors, st.plainDoctors}) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject d = list.getJSONObject(i);
                JSONObject job = d.containsKey("job") ? d.getJSONObject("job") : d;
                JSONObject h = State.find(st.hospitals, "name", job.getString("hospital"));
                if (h == null || place != null && !place.equals(h.getString("name")) && !place.equals(h.getString("city"))) continue;
                if (department != null && !department.equals(job.getString("department"))) continue;
                if (keyword != null && !keyword.isEmpty() && !(d.getString("name") + job.getString("department") + job.getString("title")).contains(keyword)) continue;
                JSONObject v = new JSONObject();
                v.put("accountId", list == st.doctors ? d.getLongValue("id") : 0);
                v.put("advanced", list == st.doctors);
                v.put("name", d.getString("name"));
                v.put("photo", list == st.doctors ? d.getString("photo") : "");
                for (String k : new String[]{"title", "hospital", "department"}) v.put(k, job.getString(k));
                a.add(v);
            }
        }
        return a;
    }

    static String date(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The schedule entry of doctor d on the weekday of date (yyyy-MM-dd), or null. */
    static JSONObject slot(JSONObject d, String date) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(date));
        return State.find(d.getJSONArray("schedules"), "dayInWeek", c.get(Calendar.DAY_OF_WEEK));
    }

    /** Add-on numbers of doctor d still free on date. */
    static int left(State st, JSONObject d, String date) {
        JSONObject slot = slot(d, date);
        int left = slot == null ? 0 : slot.getIntValue("count");
        for (int i = 0; i < st.orders.size(); i++) {
            JSONObject o = st.orders.getJSONObject(i);
            if (o.getIntValue("serviceType") == RESERVATION && o.getLongValue("doctorId") == d.getLongValue("id")
                    && date.equals(o.getString("date")) && o.getIntValue("statusInt") != 5) left--;
        }
        return Math.max(left, 0);
    }

    /**
     * AddHao: the add-on timetable of the booking day's week, the booking day (tomorrow, dayInWeek) with its
     * slots and what is left, and the latest bookings.
     */
    private static JSONObject addHao(State st) {
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DATE, 1);
        JSONObject v = new JSONObject();
        v.put("addHaoEndTime", st.settings.getString("addHaoEndTime"));
        v.put("dayInWeek", WEEK[t.get(Calendar.DAY_OF_WEEK)]);
        JSONArray list = new JSONArray();
        Calendar c = (Calendar) t.clone();
        c.add(Calendar.DATE, -((t.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
            JSONObject hao = new JSONObject();
            JSONArray morning = new JSONArray(), afternoon = new JSONArray();
            for (int j = 0; j < st.doctors.size(); j++) {
                JSONObject d = st.doctors.getJSONObject(j), slot = State.find(d.getJSONArray("schedules"), "dayInWeek", c.get(Calendar.DAY_OF_WEEK));
                if (slot != null && slot.getBooleanValue("morning")) morning.add(d.getString("name"));
                if (slot != null && slot.getBooleanValue("afternoon")) afternoon.add(d.getString("name"));
            }
            hao.put("dateInWeek", WEEK[c.get(Calendar.DAY_OF_WEEK)]);
            hao.put("date", date(c));
            hao.put("morning", morning);
            hao.put("afternoon", afternoon);
            list.add(hao);
        }
        v.put("list", list);
        String tomorrow = date(t);
        JSONArray free = new JSONArray(), full = new JSONArray();
        for (int j = 0; j < st.doctors.size(); j++) {
            JSONObject d = st.doctors.getJSONObject(j), slot = slot(d, tomorrow);
            if (slot == null) continue;
            JSONObject ds = new JSONObject();
            ds.put("date", tomorrow);
            ds.put("department", d.getJSONObject("job").getString("department"));
            ds.put("morning", slot.getBooleanValue("morning"));
            ds.put("afternoon", slot.getBooleanValue("afternoon"));
            ds.put("docAccid", d.getLongValue("id"));
            ds.put("dayInWeek", t.get(Calendar.DAY_OF_WEEK));
            ds.put("times", new JSONArray());
            JSONObject tm = new JSONObject();
            tm.put("leftCount", left(st, d, tomorrow));
            tm.put("td", view(d, null));
            tm.put("ds", ds);
            (tm.getIntValue("leftCount") > 0 ? free : full).add(tm);
        }
        free.addAll(full);
        v.put("tomorrow", free);
        v.put("isIntime", !st.addHaoOpen ? 0 : free.isEmpty() || free.getJSONObject(0).getIntValue("leftCount") == 0 ? 2 : 1);
        JSONArray deals = new JSONArray();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            JSONObject o = st.orders.getJSONObject(i);
            if (o.getIntValue("serviceType") == RESERVATION && o.getIntValue("statusInt") != 5) {
                JSONObject p = new JSONObject();
                p.put("phone", o.getString("patientPhone"));
                deals.add(p);
            }
        }
        v.put("deallist", deals);
        return v;
    }

    static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (Exception e) {
            throw new Fail("日期格式错误");
        }
    }
}
