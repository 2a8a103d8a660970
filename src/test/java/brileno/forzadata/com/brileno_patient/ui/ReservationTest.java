/*
 * Checks the reservation screen, which shows the doctors' morning and afternoon rota for the week
 * and books tomorrow's slot, along with its not-open and full dialogs, the share dialog and the QR
 * capture screen fed with made-up camera frames. open() starts the screen and treats a non-empty
 * reservation button as the sign that the data has loaded. Tests that change the server state's
 * addHaoOpen flag or its order list do so under the state's lock and restore both in a finally
 * block.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-on booking overview, its share, and the QR scanner. */
public class ReservationTest extends ServerTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 (weekday_am) is Sunday and 6 is Saturday.
     */
    static final int[] AM = {R.id.weekday_am, R.id.monday_am, R.id.tuesday_am, R.id.wednesday_am,
            R.id.thursday_am, R.id.friday_am, R.id.saturday_am};

    static ReservationActivity open() throws Exception {
        ReservationActivity a = start(ReservationActivity.class);
        waitFor(() -> text(a, R.id.reservation).length() > 0);
        return a;
    }

    /**
     * Tomorrow in the default time zone, in the yyyy-MM-dd form the screen shows and the booking
     * sends.
     */
    static String tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Clicks a button of the most recently shown dialog, e.g. DialogInterface.BUTTON_NEGATIVE.
     */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void overviewAndBooking() throws Exception {
        login();
        ReservationActivity a = open();
        assertEquals("陈建国", text(a, R.id.monday_am));
        assertEquals("吴丽", text(a, R.id.monday_pm));
        assertEquals("周明", text(a, R.id.weekday_am));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // E.g. Wednesday gives DAY_OF_WEEK 4 and day 3, which selects AM[3] = wednesday_am and the
        // character "三".
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(a.getResources().getColor(R.color.rose_red), ((TextView) a.findViewById(AM[day])).getCurrentTextColor());
        assertTrue(text(a, R.id.week_in_day).startsWith("星期" + "天一二三四五六".charAt(day)));
        assertEquals(tomorrow(), text(a, R.id.date));
        assertEquals("预约", text(a, R.id.reservation));
        assertTrue(text(a, R.id.surplus).matches("剩余\\d+个号"));
        click(a, R.id.reservation);
        // The negative button goes on to payment; the positive one leads to certification, as the
        // next test shows.
        button(DialogInterface.BUTTON_NEGATIVE);
        Intent i = started(a);
        assertEquals(ConfirmPaymentActivity.class.getName(), i.getComponent().getClassName());
        // Type 1 marks a reservation booking; its JSON value carries the date and the doctor's
        // accid.
        assertEquals(1, i.getIntExtra("type", 0));
        JSONObject v = JSONObject.parseObject(i.getStringExtra("value"));
        assertEquals(tomorrow(), v.getString("date"));
        synchronized (server.state()) {
            assertEquals(text(a, R.id.department), server.state().doctor(v.getLongValue("accid")).getJSONObject("job").getString("department"));
        }
        // The confirmation screen creates the order on start: a serviceType 10 order whose id ends
        // the displayed order number.
        ConfirmPaymentActivity p = start(ConfirmPaymentActivity.class, i);
        waitFor(() -> text(p, R.id.order_num).length() > 0);
        synchronized (server.state()) {
            JSONObject o = ServiceOrderTest.lastOrder();
            assertEquals(10, o.getIntValue("serviceType"));
            assertTrue(text(p, R.id.order_num).endsWith(o.getString("id")));
        }
    }

    @Test
    public void bookingChecksPhoneAndCertification() throws Exception {
        login();
        ReservationActivity a = open();
        click(a, R.id.reservation);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CertificationActivity.class.getName(), started(a).getComponent().getClassName());
        // Once certified, the tap goes straight to payment with no dialog.
        PreferenceUtils.setIsCertification(a, true);
        click(a, R.id.reservation);
        assertEquals(ConfirmPaymentActivity.class.getName(), started(a).getComponent().getClassName());
        // An empty phone sends the patient to AddPhoneActivity, even though the account is
        // certified.
        PreferenceUtils.setPhone(a, "");
        click(a, R.id.reservation);
        assertEquals(AddPhoneActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void notOpenAndFullShowTheirDialogs() throws Exception {
        login();
        JSONArray added = new JSONArray();
        try {
            synchronized (server.state()) {
                State st = server.state();
                // With booking closed the button reads "待开放" and tapping it shows the booking-time
                // dialog.
                st.addHaoOpen = false;
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                // For each doctor, finds tomorrow's schedule entry by dayInWeek and adds one
                // booked order per slot in its count; a doctor with no entry gets none.
                for (int j = 0; j < st.doctors.size(); j++) {
                    JSONObject slot = State.find(st.doctors.getJSONObject(j).getJSONArray("schedules"), "dayInWeek", c.get(Calendar.DAY_OF_WEEK));
                    for (int k = 0; slot != null && k < slot.getIntValue("count"); k++)
                        added.add(JSONObject.parseObject("{serviceType:10,statusInt:1,patientPhone:'13912345678',doctorId:"
                                + st.doctors.getJSONObject(j).get("id") + ",date:'" + tomorrow() + "'}"));
                }
                // The added orders are kept in a list so the finally block can remove exactly
                // these.
                st.orders.addAll(added);
            }
            ReservationActivity a = open();
            assertEquals("待开放", text(a, R.id.reservation));
            click(a, R.id.reservation);
            assertEquals("请在预约时间段内预约诊疗！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            synchronized (server.state()) {
                server.state().addHaoOpen = true;
            }
            a = open();
            assertEquals("约满", text(a, R.id.reservation));
            // The announcement masks the booked phone 13912345678 as 139****5678.
            assertTrue(text(a, R.id.annunciate).startsWith("恭喜手机号为139****5678的用户成功预约到专家号!"));
            click(a, R.id.reservation);
            assertEquals("该医生本段时间预约诊疗已满！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            // Restores the open flag and the order list so later tests see the server's default
            // state.
            synchronized (server.state()) {
                server.state().addHaoOpen = true;
                server.state().orders.removeAll(added);
            }
        }
    }

    @Test
    public void shareCampaign() throws Exception {
        // Runs without login; the share dialog's positive button leads to the "您还未安装微信客户端" toast.
        ReservationActivity a = open();
        click(a, R.id.tb_share);
        button(DialogInterface.BUTTON_POSITIVE);
        waitForToast("您还未安装微信客户端");
    }

    @Test
    public void qrScanReadsPreviewFrame() throws Exception {
        // The permission must be granted before start so the activity can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaCaptureActivity a = start(MipcaCaptureActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Fires surfaceCreated on every registered callback so the activity opens its camera.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        // The private camera field is read by reflection; it becomes null once a code has been
        // decoded.
        Field f = MipcaCaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(a);
        Camera.Size s = camera.getParameters().getPreviewSize();
        // One full-resolution luminance plane plus half as many chroma bytes, e.g. 640 x 480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[s.width * s.height * 3 / 2];
        // An even gray frame holds no code, so the result keeps showing the scan prompt.
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("将二维码放入框内，即可自动扫描", text(a, R.id.result));
        BitMatrix m = new QRCodeWriter().encode("http://clinic.example/doctor/101", BarcodeFormat.QR_CODE, s.width, s.height);
        // Only the luminance plane is overwritten, black 0 for set modules and white 255 for the
        // rest; the chroma stays at 128.
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++) frame[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("http://clinic.example/doctor/101", text(a, R.id.result));
        // After a successful decode the activity has dropped its camera.
        assertNull(f.get(a));
    }
}
