// Stand-in of the app's server (the real server can't be had here): services and the patient's orders
// (creation, lists, detail, cancel, payment sign info, rating).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubserver.AppServer.Fail;
import stubserver.AppServer.Req;

/**
 * An order: {id, userId, serviceType (1 operation, 2 consultation, 8 doctor service, 9 examination,
 * 10 add-on booking), statusInt, serviceId, serviceName, price, createdTs, appointmentTs, patientPhone,
 * patientName, patientDesc, location, doctorId, date, surgeon, officeDoctors, rate*}.
 * statusInt: 0 to pay, 1 to receive, 2 accepted, 3 rejected, 4 interviewed, 5 canceled, 6 refunded,
 * 7 evaluated, 8 finished, 9 application.
 */
final class Orders {
    static final String[] STATUS = {"待支付", "待接诊", "已接诊", "已拒绝", "已面诊", "已取消", "已退款", "已评价", "已完成", "申请中"};

    private Orders() {
    }

    static void register(AppServer s) {
        final State st = s.state();
        s.get("/api/apppatient/services", false, r -> {
            JSONArray list = st.services.getJSONArray(r.tail);
            JSONObject v = new JSONObject();
            v.put("services", list == null ? new JSONArray() : list);
            return v;
        });
        s.post("/api/apppatient/createOfficeOrder", true, r -> {
            JSONObject sv = service(st, r.str("serviceId"), "2");
            JSONArray doctors = r.body.getJSONArray("doctors");
            if (doctors == null || doctors.isEmpty()) throw new Fail("请添加医生信息");
            JSONObject o = create(st, r, 2, 9, sv.getString("name"), sv.getDoubleValue("price"));
            o.put("officeDoctors", doctors);
            fill(o, r, "serviceId", "description", "urls", "startTime", "endTime");
            o.put("appointmentTs", r.lng("startTime"));
            return null;
        });
        s.post("/api/apppatient/createSurgeonOrder", true, r -> {
            JSONObject sv = service(st, r.str("serviceId"), "1");
            JSONObject o = create(st, r, 1, 9, sv.getString("name"), sv.getDoubleValue("price"));
            JSONObject surgeon = new JSONObject();
            fill(surgeon, r, "doctorName", "department", "hospital");
            o.put("surgeon", surgeon);
            fill(o, r, "serviceId", "description", "urls", "startTime", "endTime");
            o.put("appointmentTs", r.lng("startTime"));
            return null;
        });
        s.post("/api/apppatient/createDeaDocService", true, r -> {
            JSONObject d = st.doctor(r.lng("doctorId"));
            if (d == null) throw new Fail("医生不存在");
            JSONObject sv = State.find(d.getJSONArray("services"), "id", r.lng("serviceId"));
            if (sv == null) throw new Fail("服务不存在");
            int loc = (int) r.lng("locationId");
            JSONObject o = create(st, r, 8, 0, sv.getString("name"), sv.getDoubleValue("price"));
            o.put("doctorId", d.getLongValue("id"));
            o.put("location", loc >= 0 && loc < st.locations.size() ? st.locations.getString(loc) : "");
            fill(o, r, "serviceId", "appointmentTs", "patientDesc", "patientName");
            return payInfo(st, o);
        });
        s.post("/api/apppatient/createShortCutDeal", true, r -> {
            JSONObject sv = service(st, r.str("serviceId"), "9", "10");
            JSONObject o = create(st, r, 9, 0, sv.getString("name"), sv.getDoubleValue("price"));
            fill(o, r, "serviceId", "appointmentTs", "appointmentEndTs", "patientDesc");
            return payInfo(st, o);
        });
        s.post("/api/apppatient/yuyue", true, r -> {
            JSONObject d = st.doctor(r.lng("accid"));
            String date = r.str("date");
            if (d == null || date == null || Doctors.slot(d, date) == null) throw new Fail("该医生当天没有出诊");
            if (!st.addHaoOpen) throw new Fail("请在预约时间段内预约诊疗！");
            if (Doctors.left(st, d, date) == 0) throw new Fail("该医生本段时间预约诊疗已满！");
            JSONObject o = create(st, r, Doctors.RESERVATION, 0, "预约加号", st.settings.getDoubleValue("addHaoPrice"));
            o.put("doctorId", d.getLongValue("id"));
            o.put("date", date);
            o.put("appointmentTs", Doctors.parse(date).getTime());
            o.put("location", Doctors.slot(d, date).getString("locate"));
            return payInfo(st, o);
        });
        s.get("/api/apppatient/deals", true, r -> {
            int status = r.tail.isEmpty() ? 10 : (int) r.id();
            JSONArray a = new JSONArray();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                JSONObject o = st.orders.getJSONObject(i);
                if (o.getLongValue("userId") == r.user.getLongValue("id") && (status == 10 || o.getIntValue("statusInt") == status))
                    a.add(deal(st, o));
            }
            JSONObject v = new JSONObject();
            v.put("deals", a);
            return v;
        });
        s.get("/api/apppatient/dealid", true, r -> {
            JSONObject o = mine(st, r, r.id());
            JSONObject v = new JSONObject();
            v.put("serviceType", o.getIntValue("serviceType"));
            v.put("deal", deal(st, o));
            v.put("surgeon", o.get("surgeon"));
            v.put("officeDoctors", o.get("officeDoctors"));
            JSONObject d = st.doctor(o.getLongValue("doctorId"));
            if (d != null) v.put("doctor", Doctors.view(d, r.user));
            return v;
        });
        s.get("/api/apppatient/updateDeal", true, r -> {
            if (!"5".equals(r.seg(0))) throw new Fail("不支持的操作");
            JSONObject o = mine(st, r, r.id(1));
            if (o.getIntValue("statusInt") != 0 && o.getIntValue("statusInt") != 9) return false;
            o.put("statusInt", 5);
            return true;
        });
        s.get("/api/apppatient/chkDealDetail", true, r -> mine(st, r, r.id()).getIntValue("statusInt") == 0);
        s.get("/api/apppatient/pay", true, r -> {
            JSONObject o = mine(st, r, r.id());
            if (o.getIntValue("statusInt") != 0) throw new Fail("该订单已失效，不能支付");
            return payInfo(st, o);
        });
        s.post("/api/apppatient/dealRate", true, r -> {
            JSONObject o = mine(st, r, r.id());
            if (o.getIntValue("statusInt") != 4) return false;
            for (String k : new String[]{"rateDoctor", "rateEnvironment", "rateBrileno"}) {
                long v = r.lng(k);
                if (v < 1 || v > 5) throw new Fail("请评分");
                o.put(k, v);
            }
            o.put("rateComments", r.str("rateComments"));
            o.put("statusInt", 7);
            return true;
        });
    }

    /** The service serviceId among the services of the given types. */
    private static JSONObject service(State st, String serviceId, String... types) {
        for (String t : types) {
            JSONObject sv = State.find(st.services.getJSONArray(t), "id", serviceId == null ? null : serviceId.trim());
            if (sv != null) return sv;
        }
        throw new Fail("请选择服务类型");
    }

    private static JSONObject create(State st, Req r, int type, int status, String serviceName, double price) {
        JSONObject o = new JSONObject();
        o.put("id", st.nextId());
        o.put("userId", r.user.getLongValue("id"));
        o.put("serviceType", type);
        o.put("statusInt", status);
        o.put("serviceName", serviceName);
        o.put("price", price);
        o.put("createdTs", System.currentTimeMillis());
        String phone = r.str("patientPhone");
        o.put("patientPhone", phone == null || phone.isEmpty() ? r.user.getString("phone") : phone);
        st.orders.add(o);
        return o;
    }

    private static void fill(JSONObject o, Req r, String... keys) {
        for (String k : keys) o.put(k, r.body.get(k));
    }

    private static JSONObject mine(State st, Req r, long id) {
        JSONObject o = st.order(id);
        if (o == null || o.getLongValue("userId") != r.user.getLongValue("id")) throw new Fail("订单不存在");
        return o;
    }

    /** Deal as the app reads it, with doctor {photo, name} for the lists and doctorDetail {name, photo, job}. */
    static JSONObject deal(State st, JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "createdTs", "appointmentTs", "statusInt", "serviceName", "price", "patientPhone",
                "location", "rateComments"})
            v.put(k, o.get(k));
        for (String k : new String[]{"rateDoctor", "rateEnvironment", "rateBrileno"}) v.put(k, o.getIntValue(k));
        v.put("status", STATUS[o.getIntValue("statusInt")]);
        JSONObject d = st.doctor(o.getLongValue("doctorId")), detail = new JSONObject(), job = new JSONObject();
        if (d != null) {
            detail.put("name", d.getString("name"));
            detail.put("photo", d.getString("photo"));
            job.putAll(d.getJSONObject("job"));
        } else if (o.containsKey("surgeon")) {
            detail.put("name", o.getJSONObject("surgeon").getString("doctorName"));
            job.put("hospital", o.getJSONObject("surgeon").getString("hospital"));
            job.put("department", o.getJSONObject("surgeon").getString("department"));
        } else if (o.containsKey("officeDoctors")) {
            JSONObject first = o.getJSONArray("officeDoctors").getJSONObject(0);
            detail.put("name", first.getString("doctorName"));
            job.put("hospital", first.getString("hospital"));
        }
        detail.putIfAbsent("name", "");
        detail.putIfAbsent("photo", "");
        for (String k : new String[]{"title", "hospital", "department"}) job.putIfAbsent(k, "");
        detail.put("job", job);
        JSONObject doctor = new JSONObject();
        doctor.put("name", detail.get("name"));
        doctor.put("photo", detail.get("photo"));
        v.put("doctor", doctor);
        v.put("doctorDetail", detail);
        return v;
    }

    /** ComfirmPaymentResult: the deal and the sign info both payment SDKs take. */
    private static JSONObject payInfo(State st, JSONObject o) throws Exception {
        JSONObject pay = st.settings.getJSONObject("pay");
        String tradeNo = o.getString("id"), fee = String.format("%.2f", o.getDoubleValue("price"));
        JSONObject ali = new JSONObject();
        ali.put("partner", pay.getString("partner"));
        ali.put("seller_id", pay.getString("seller_id"));
        ali.put("out_trade_no", tradeNo);
        ali.put("subject", o.getString("serviceName"));
        ali.put("body", o.getString("serviceName"));
        ali.put("total_fee", fee);
        ali.put("notify_url", pay.getString("notify_url"));
        ali.put("sign", md5(pay.getString("partner") + tradeNo + fee));
        ali.put("sign_type", "RSA");
        JSONObject wx = new JSONObject();
        long ts = System.currentTimeMillis() / 1000;
        String nonce = State.random(16);
        wx.put("appId", pay.getString("appId"));
        wx.put("mchId", pay.getString("mchId"));
        wx.put("prepayId", "wx" + tradeNo + ts);
        wx.put("nonceStr", nonce);
        wx.put("timestamp", ts);
        wx.put("signKey", md5(pay.getString("appId") + tradeNo + nonce + ts).toUpperCase());
        JSONObject v = new JSONObject();
        v.put("deal", deal(st, o));
        v.put("alipaySignInfo", ali);
        v.put("paySignInfo", wx);
        return v;
    }

    private static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, h));
    }
}
