/*
 * Fills in the consultation, operation, examination and doctor-service order forms, checks each
 * validation toast in turn, then checks the order the server stored and the payment confirmation
 * screen. The helpers answer the photo chooser with generated PNG files, pick dates, choose
 * spinner rows and read the server's newest order. The consultation and operation tests share the
 * same photo-slot steps: a camera shot, a cancelled camera, an upload refused because of an
 * expired token, and a tap during an upload.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.domain.Services;
import brileno.forzadata.com.brileno_patient.utils.Constant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consultation, operation, examination and doctor-service orders, and the payment confirmation. */
public class ServiceOrderTest extends ServerTest {

    /** Types into the EditText of that id (a spinner row may carry the same id). */
    public static void type(Activity a, int id, String s) {
        // Searches the whole decor view because findViewById could return a spinner row with the
        // same id and not the EditText.
        edit(a.getWindow().getDecorView(), id).setText(s);
    }

    /**
     * Depth-first, in child order; returns the first EditText with the id, or null when there is
     * none.
     */
    static EditText edit(View v, int id) {
        if (v instanceof EditText && v.getId() == id) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i), id);
            if (e != null) return e;
        }
        return null;
    }

    static void toast(String s) {
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Accepts the picker's preset date, then idles the main looper so the date listener has run
     * before the next step.
     */
    static void pickDate(Activity a, int id) {
        click(a, id);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity a, int pos) throws Exception {
        Spinner s = a.findViewById(R.id.spinner);
        // Waits until the spinner has pos + 1 items, since its entries may still be loading.
        waitFor(() -> s.getCount() > pos);
        s.setSelection(pos);
        waitFor(() -> true);
    }

    static PopupWindow popup() {
        // Null until the app has shown a popup window, which is how the order tests detect a
        // successful submit.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Taps slot and answers PhotoUtils' chooser: the camera (item 0) with a w x w photo in the file it
     * names, or the gallery (item 1) with a w x w picture; w 0 cancels.
     */
    static void answer(Activity a, int slot, int item, int w) throws Exception {
        click(a, slot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // started(a) is the chooser's camera or gallery intent; data stays null for the camera and
        // for a cancel.
        Intent req = started(a), data = null;
        if (w > 0 && item == 0) {
            // For the camera, the picture is written to the EXTRA_OUTPUT file the app named, and
            // the result carries no data.
            Files.copy(png(w, w).toPath(), Paths.get(((Uri) req.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                    StandardCopyOption.REPLACE_EXISTING);
        } else if (w > 0) {
            // For the gallery, the result's data is the file URI of the generated picture.
            data = new Intent().setData(Uri.fromFile(png(w, w)));
        }
        // w 0 gives RESULT_CANCELED, e.g. answer(a, slot, 0, 0) backs out of the camera.
        shadowOf(a).receiveResult(req, w > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Taps slot, picks a 4 x 4 picture from the gallery and waits for the upload (toggle shows). */
    static void addPhoto(Activity a, int slot, int toggle) throws Exception {
        answer(a, slot, 1, 4);
        waitFor(() -> a.findViewById(toggle).isShown());
    }

    /**
     * At slot: the camera again but cancelled, which adds nothing there, then a 6 x 6 picture whose
     * upload fails: the session has expired meanwhile.
     */
    static void cancelledThenFailedUpload(Activity a, int slot) throws Exception {
        answer(a, slot, 0, 0);
        assertNull(shown(a, slot));
        String token = Constant.TOKEN;
        // With the token replaced, the upload is refused with the "验证失效，请重新登录" toast; the real
        // token is put back afterwards so later requests work.
        Constant.TOKEN = "expired";
        answer(a, slot, 1, 6);
        waitForToast("验证失效，请重新登录");
        Constant.TOKEN = token;
    }

    /** Picks a 4 x 4 picture at slot and taps the slot again while it uploads: the picker stays shut. */
    static void tapWhileUploading(Activity a, int slot) throws Exception {
        answer(a, slot, 1, 4);
        // The second tap comes while the upload started by answer is still running.
        a.findViewById(slot).performClick();
        toast("图片上传中，请稍候");
        assertNull(started(a));
    }

    /** The picture the ImageView of that id shows, null for none. */
    static Bitmap shown(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // A non-bitmap drawable, such as a placeholder resource, counts as no picture.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static JSONObject lastOrder() {
        synchronized (server.state()) {
            // Newest order last; the lock keeps the read from landing in the middle of a server
            // update.
            return server.state().orders.getJSONObject(server.state().orders.size() - 1);
        }
    }

    @Test
    public void consultationOrder() throws Exception {
        login();
        ConsultationActivity a = start(ConsultationActivity.class);
        // Six taps on add end with the "最多邀请7位专家" toast.
        for (int i = 0; i < 6; i++) click(a, R.id.add);
        toast("最多邀请7位专家");
        // Each submit shows the toast for the next missing field: a doctor, then the consultation
        // method, then the time.
        click(a, R.id.submit);
        toast("请至少填写一个医生信息");
        ListView list = a.findViewById(R.id.list_view);
        ((EditText) list.getChildAt(1).findViewById(R.id.name)).setText("王医生");
        click(a, R.id.submit);
        toast("请选择会诊方式");
        select(a, 2);
        click(a, R.id.submit);
        toast("请选择就诊时间");
        pickDate(a, R.id.start_time);
        pickDate(a, R.id.end_time);
        // img_3 appears once the 5 x 5 camera shot in img_1 has uploaded.
        answer(a, R.id.img_1, 0, 5);
        waitFor(() -> a.findViewById(R.id.img_3).isShown());
        cancelledThenFailedUpload(a, R.id.img_2);
        addPhoto(a, R.id.img_2, R.id.img_4);
        // Width 4 is the picture that uploaded, not the 6 x 6 whose upload failed.
        assertEquals(4, shown(a, R.id.img_2).getWidth()); // the uploaded picture, not the failed one
        click(a, R.id.img_4); // delete mode
        // In delete mode, tapping img_1 and confirming removes it, which leaves one URL in the
        // order.
        click(a, R.id.img_1);
        confirm();
        assertFalse(a.findViewById(R.id.img_4).isShown());
        click(a, R.id.submit);
        waitFor(() -> popup() != null);
        // A second submit after the success popup is refused.
        click(a, R.id.submit);
        toast("已成功下单，请勿重复下单");
        JSONObject o = lastOrder();
        assertEquals(9, o.getIntValue("statusInt"));
        assertEquals(22, o.getIntValue("serviceId"));
        assertEquals("王医生", o.getJSONArray("officeDoctors").getJSONObject(0).getString("doctorName"));
        assertEquals(1, o.getString("urls").split(",").length);
        // The end date sits 14 days (14 x 86400000 ms) after the start date.
        assertEquals(14 * 86400000L, o.getLongValue("endTime") - o.getLongValue("startTime"));
        // The popup's button opens the order list on status 9 and closes this form.
        popup().getContentView().findViewById(R.id.button).performClick();
        Intent i = started(a);
        assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(9, i.getIntExtra("status", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void operationOrder() throws Exception {
        login();
        OperationActivity a = start(OperationActivity.class);
        click(a, R.id.submit);
        toast("请填写医生姓名");
        type(a, R.id.name, "李医生");
        click(a, R.id.submit);
        toast("请填写医院");
        type(a, R.id.hospital, "二院");
        click(a, R.id.submit);
        toast("请选择手术类型");
        select(a, 1);
        click(a, R.id.submit);
        toast("请选择预约时间");
        pickDate(a, R.id.start_time);
        pickDate(a, R.id.end_time);
        answer(a, R.id.img_1, 0, 5);
        waitFor(() -> a.findViewById(R.id.img_3).isShown());
        cancelledThenFailedUpload(a, R.id.img_2);
        // The tapped slot keeps the 4 x 4 upload that is already running, and img_4 shows once
        // that upload ends.
        tapWhileUploading(a, R.id.img_2);
        waitFor(() -> a.findViewById(R.id.img_4).isShown());
        assertEquals(4, shown(a, R.id.img_2).getWidth());
        click(a, R.id.submit);
        waitFor(() -> popup() != null);
        JSONObject o = lastOrder();
        assertEquals(1, o.getIntValue("serviceType"));
        assertEquals(9, o.getIntValue("statusInt"));
        assertEquals("李医生", o.getJSONObject("surgeon").getString("doctorName"));
        String[] urls = o.getString("urls").split(",");
        // Two URLs: the camera shot and the 4 x 4 picture, since nothing was deleted.
        assertEquals(2, urls.length);
        assertTrue(urls[1].startsWith("http://"));
        click(a, R.id.submit);
        toast("已成功下单，请勿重复下单");
        popup().getContentView().findViewById(R.id.button).performClick();
        assertEquals(9, started(a).getIntExtra("status", -1));
    }

    @Test
    public void examinationThenConfirmAndPay() throws Exception {
        login();
        ExaminationActivity a = start(ExaminationActivity.class);
        ListView list = a.findViewById(R.id.examination_list);
        // The specialist tab is chosen before the lists load, and the list must still fill with
        // specialist items when they arrive.
        click(a, R.id.specialist); // before the lists arrive: they come in under the chosen tab
        waitFor(() -> list.getCount() == 5 && ((Services) list.getItemAtPosition(0)).getName().equals("心脏彩超"));
        click(a, R.id.common);
        waitFor(() -> list.getCount() == 5 && ((Services) list.getItemAtPosition(0)).getName().equals("血常规"));
        click(a, R.id.submit);
        toast("请选择预约时间");
        pickDate(a, R.id.start_time);
        pickDate(a, R.id.end_time);
        click(a, R.id.submit);
        toast("请选择服务类型");
        click(a, R.id.specialist);
        assertTrue(list.getAdapter().getItem(0).toString(), text(list.getChildAt(0), R.id.name).startsWith("心脏彩超"));
        // The third specialist item is service 43, which the confirmation screen shows as "胸部CT"
        // at ¥300.0.
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(a, R.id.submit);
        Intent i = started(a);
        assertEquals(3, i.getIntExtra("type", 0));
        assertEquals("43", JSONObject.parseObject(i.getStringExtra("value")).getString("serviceId"));

        ConfirmPaymentActivity c = start(ConfirmPaymentActivity.class, i);
        waitFor(() -> text(c, R.id.service_name).equals("胸部CT"));
        JSONObject o = lastOrder();
        // The confirmation screen creates the order unpaid, with status 0.
        assertEquals(0, o.getIntValue("statusInt"));
        assertEquals("¥300.0", text(c, R.id.money));
        assertTrue(text(c, R.id.order_num).contains(o.getString("id")));
        click(c, R.id.confirm);
        toast(c.getString(R.string.not_install_wx_to_pay));
        click(c, R.id.alipay);
        // The alipay attempt fails through PayTask's 6001 result, so the order stays at 0 and the
        // screen stays open.
        click(c, R.id.confirm);
        waitForToast("支付失败");
        assertEquals(0, lastOrder().getIntValue("statusInt"));
        assertFalse(c.isFinishing());
    }

    @Test
    public void doctorService() throws Exception {
        login();
        // The extras carry the doctor and the service; a price of 200.0 is shown as "200元".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DealServiceActivity.class)
                .putExtra("doctorId", 101L).putExtra("name", "陈建国").putExtra("hospital", "市儿童医院")
                .putExtra("service_id", 803).putExtra("service_name", "专属面诊").putExtra("service_price", 200.0);
        DealServiceActivity a = start(DealServiceActivity.class, in);
        assertEquals("陈建国", text(a, R.id.name));
        assertEquals("200元", text(a, R.id.service_price));
        click(a, R.id.submit);
        toast(a.getString(R.string.empty_time));
        pickDate(a, R.id.time);
        click(a, R.id.submit);
        toast(a.getString(R.string.input_name));
        type(a, R.id.username, "小明");
        // "123" is rejected as a phone number before the order can go on.
        type(a, R.id.user_phone, "123");
        click(a, R.id.submit);
        toast("请输入正确的手机号码");
        type(a, R.id.user_phone, "13900000000");
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.submit);
        Intent i = started(a);
        assertEquals(2, i.getIntExtra("type", 0));
        ConfirmPaymentActivity c = start(ConfirmPaymentActivity.class, i);
        waitFor(() -> text(c, R.id.service_name).equals("专属面诊"));
        JSONObject o = lastOrder();
        // serviceType 8 is the doctor-service order that type 2 creates.
        assertEquals(8, o.getIntValue("serviceType"));
        assertEquals("13900000000", o.getString("patientPhone"));
        assertEquals("上门服务", o.getString("location"));
        assertEquals(c.getString(R.string.brileno), text(c, R.id.payee));
    }
}
