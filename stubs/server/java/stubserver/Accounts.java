// Stand-in of the app's server (the real server can't be had here): accounts, SMS codes, tokens and the
// patient's own data (PATIENT_ME, YUNXIN).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.UUID;

import stubserver.AppServer.Fail;
import stubserver.AppServer.Req;

final class Accounts {
    private Accounts() {
    }

    static void register(AppServer s) {
        final State st = s.state();
        s.post("/api/apppatient/login", false, r -> {
            JSONObject u = st.userByPhone(r.str("id"));
            if (u == null) throw new Fail("该账号不存在");
            if (u.getString("pwd") == null) throw new Fail("该账号尚未设置密码");
            if (!u.getString("pwd").equals(r.str("pwd"))) throw new Fail("密码错误");
            return session(st, u);
        });
        s.any("/api/auth/requestPatientAccountInsTypeByPhone", false, r -> {
            JSONObject u = st.userByPhone(r.str("phone") != null ? r.str("phone") : r.tail);
            return u == null ? 0 : u.getString("pwd") == null ? 2 : 1;
        });
        s.post("/api/auth/requestSmsCodePatientCheckUserNotExist", false, r -> {
            String phone = phone(r);
            if (st.userByPhone(phone) != null) throw new Fail("该手机号已注册");
            return sendSms(st, phone);
        });
        s.post("/api/auth/requestSmsCodePatientCheckUserExist", false, r -> {
            String phone = phone(r);
            if (st.userByPhone(phone) == null) throw new Fail("该手机号尚未注册");
            return sendSms(st, phone);
        });
        s.post("/api/apppatient/register", false, r -> {
            String phone = phone(r), pwd = password(r.str("password")), invite = r.str("inviteCode");
            if (st.userByPhone(phone) != null) throw new Fail("该手机号已注册");
            if (invite != null && !invite.isEmpty() && State.find(st.users, "inviteToCode", invite) == null) throw new Fail("邀请码不存在");
            checkSms(st, phone, r.str("phonePin"));
            JSONObject u = st.accountFor(phone, "");
            u.put("pwd", pwd);
            u.put("inviteFromCode", invite);
            JSONObject res = session(st, u);
            res.put("accessToken", res.getString("X_AUTH_TOKEN"));
            return res;
        });
        s.post("/api/apppatient/resetPwd", false, r -> {
            String phone = phone(r), pwd = password(r.str("password"));
            JSONObject u = st.userByPhone(phone);
            if (u == null) throw new Fail("该手机号尚未注册");
            checkSms(st, phone, r.str("phonePin"));
            u.put("pwd", pwd);
            st.tokens.values().removeIf(id -> id == u.getLongValue("id"));
            return null;
        });
        s.post("/api/apppatient/updatePwd", true, r -> {
            if (!r.user.getString("pwd").equals(r.str("oldPwd"))) throw new Fail("原密码错误");
            r.user.put("pwd", password(r.str("freshPwd")));
            st.tokens.values().removeIf(id -> id == r.user.getLongValue("id"));
            return session(st, r.user);
        });
        s.post("/api/apppatient/realname", true, r -> {
            String name = r.str("name"), id = r.str("identiti");
            if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]|\\d{15}")) return false;
            JSONObject real = new JSONObject();
            real.put("name", name.trim());
            real.put("identiti", id);
            r.user.put("realName", real);
            return true;
        });
        s.post("/api/apppatient/setPhone", true, r -> {
            String phone = phone(r);
            if (st.userByPhone(phone) != null) throw new Fail("该手机号已被使用");
            checkSms(st, phone, r.str("phonePin"));
            r.user.put("phone", phone);
            return null;
        });
        s.post("/api/apppatient/headimg", true, r -> {
            String photo = r.str("photo");
            if (photo == null || photo.isEmpty()) return false;
            r.user.put("photo", photo);
            return true;
        });
        s.post("/api/feedback", false, r -> {
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new Fail("反馈内容不能为空");
            JSONObject f = new JSONObject();
            f.put("userId", r.user == null ? null : r.user.get("id"));
            f.put("content", content);
            f.put("phone", r.str("phone"));
            f.put("createdTs", System.currentTimeMillis());
            st.feedback.add(f);
            return null;
        });
        s.get("/api/apppatient/me", true, r -> me(st, r.user));
        s.get("/api/doctor/yunxin/yunxinacc", true, r -> {
            if (r.user.getString("imToken") == null) r.user.put("imToken", UUID.randomUUID().toString().replace("-", ""));
            JSONObject v = new JSONObject();
            v.put("token", r.user.getString("imToken"));
            v.put("accid", r.user.getString("id"));
            return v;
        });
    }

    /** A fresh token for u: {"X_AUTH_TOKEN", "accid"}. */
    static JSONObject session(State st, JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u.getLongValue("id"));
        JSONObject v = new JSONObject();
        v.put("X_AUTH_TOKEN", token);
        v.put("accid", u.getString("id"));
        return v;
    }

    private static String phone(Req r) {
        return mobile(r.str("phone"));
    }

    /** p, when it is a mobile number. */
    static String mobile(String p) {
        if (p == null || !p.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        return p;
    }

    private static String password(String p) {
        if (p == null || p.length() < 6) throw new Fail("密码至少6位");
        return p;
    }

    private static String sendSms(State st, String phone) {
        String code = State.random(6);
        st.smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return "验证码已发送";
    }

    private static void checkSms(State st, String phone, String code) {
        if (code == null || !code.equals(st.smsCodes.get(phone))) throw new Fail("验证码错误");
        st.smsCodes.remove(phone);
    }

    /** PatientInfo of u: order counters, real name, and the patient with its community permissions. */
    static JSONObject me(State st, JSONObject u) {
        long id = u.getLongValue("id");
        int[] count = new int[10];
        for (int i = 0; i < st.orders.size(); i++) {
            JSONObject o = st.orders.getJSONObject(i);
            if (o.getLongValue("userId") == id) count[o.getIntValue("statusInt")]++;
        }
        JSONObject real = u.getJSONObject("realName");
        JSONObject p = new JSONObject();
        p.put("id", id);
        p.put("patientId", id);
        p.put("name", name(u));
        p.put("phone", u.getString("phone"));
        p.put("photo", u.getString("photo"));
        p.put("gender", u.getString("gender"));
        p.put("sex", "F".equals(u.getString("gender")) ? 2 : 1);
        p.put("inviteToCode", u.getString("inviteToCode"));
        p.put("inviteFromCode", u.getString("inviteFromCode"));
        // idjson: {institutionId: {kindergartonId: kindergartonId}} of the kindergartons u keeps;
        // classjson: {kindergartonId: {classId: classId}} of every class there and of the classes u teaches.
        JSONObject idjson = new JSONObject(), classjson = new JSONObject();
        for (int i = 0; i < st.institutions.size(); i++) {
            JSONObject inst = st.institutions.getJSONObject(i);
            JSONArray kgs = inst.getJSONArray("kindergartons");
            for (int j = 0; j < kgs.size(); j++) {
                JSONObject kg = kgs.getJSONObject(j);
                String kgId = kg.getString("id");
                boolean keeper = kg.getLongValue("keeperId") == id;
                if (keeper) idjson.computeIfAbsent(inst.getString("id"), k -> new JSONObject());
                if (keeper) idjson.getJSONObject(inst.getString("id")).put(kgId, kgId);
                JSONArray classes = kg.getJSONArray("classes");
                for (int c = 0; c < classes.size(); c++) {
                    JSONObject cl = classes.getJSONObject(c);
                    if (keeper || State.has(cl.getJSONArray("teacherIds"), id)) {
                        classjson.computeIfAbsent(kgId, k -> new JSONObject());
                        classjson.getJSONObject(kgId).put(cl.getString("id"), cl.getString("id"));
                    }
                }
                if (keeper) classjson.computeIfAbsent(kgId, k -> new JSONObject());
            }
        }
        p.put("idjson", idjson);
        p.put("classjson", classjson);
        JSONObject info = new JSONObject();
        info.put("isThirdParty", u.getBooleanValue("isThirdParty"));
        info.put("toPay", count[0]);
        info.put("application", count[9]);
        info.put("accepted", count[2]);
        info.put("interviewed", count[4]);
        info.put("kefuId", st.settings.getIntValue("kefuId"));
        info.put("realName", real);
        info.put("patient", p);
        return info;
    }

    /** The real name of u when certified, else its name. */
    static String name(JSONObject u) {
        JSONObject real = u.getJSONObject("realName");
        return real != null ? real.getString("name") : u.getString("name");
    }

    /** Age in years from an 18-digit identity number, "" when unknown. */
    static String age(JSONObject u) {
        JSONObject real = u.getJSONObject("realName");
        String id = real == null ? null : real.getString("identiti");
        if (id == null || id.length() != 18) return "";
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
        if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(id.substring(10, 12))
                || now.get(Calendar.MONTH) + 1 == Integer.parseInt(id.substring(10, 12)) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(id.substring(12, 14)))
            years--;
        return years + "岁";
    }
}
