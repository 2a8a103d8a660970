package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.session.SessionHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Community tab, institutions, kindergartens, classes, kids, consultations and the cooperation application. */
public class CommunityTest extends ServerTest {

    /**
     * A list with header views wraps its adapter in a HeaderViewListAdapter. Unwrapping gives
     * positions without the header; e.g. data item 0 is list position 1 when there is one header.
     */
    static ListAdapter ad(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * A new row view for item i, built whether or not that row is on screen.
     */
    static View row(ListView lv, int i) {
        return ad(lv).getView(i, null, lv);
    }

    /** Position of the class or kid named name in the list, -1 when absent. */
    static int pos(ListView lv, String name) {
        for (int i = 0; i < ad(lv).getCount(); i++) {
            Object o = ad(lv).getItem(i);
            if (name.equals(o instanceof Kid ? ((Kid) o).getName() : ((Classes) o).getName())) return i;
        }
        return -1;
    }

    static Classes classes(ListView lv, String name) {
        return (Classes) ad(lv).getItem(pos(lv, name));
    }

    static State st() {
        return server.state();
    }

    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Runs only the tasks already due, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as another user, unlike login(): it stores neither the account id nor the phone, and
     * keeps the token only in Constant.
     */
    static void loginAs(String phone) throws Exception {
        token(phone);
        PreferenceUtils.setLogoutStatus(RuntimeEnvironment.getApplication(), false);
        SessionManager.getInstance().setPatientInfo(call("GET", Constant.PATIENT_ME, null).toJavaObject(PatientInfo.class));
    }

    /**
     * Opens the detail of kindergarten id and waits until its classes have been fetched and
     * listed.
     */
    static KindergartonDetailActivity kindergarten(long id) throws Exception {
        KindergartonDetailActivity a = start(KindergartonDetailActivity.class, intent(KindergartonDetailActivity.class)
                .putExtra("KindergartonId", id).putExtra("KindergartonName", "园").putExtra("InstitutionName", "机构"));
        waitFor(() -> ad(a.findViewById(R.id.kindergarton_detail_classes)).getCount() > 0);
        return a;
    }

    static int uploads() {
        synchronized (st()) {
            return (int) st().pictures.keySet().stream().filter(k -> k.endsWith(".jpg")).count();
        }
    }

    /** Waits until the stand-in holds more than n uploads and the app has heard of the last. */
    static void uploaded(int n) throws Exception {
        waitFor(() -> uploads() > n);
        Thread.sleep(1000);
        idle();
    }

    /** Whether the stand-in holds the uploaded picture at url. */
    static boolean held(String url) {
        synchronized (st()) {
            return st().pictures.containsKey(url.substring(url.lastIndexOf('/') + 1));
        }
    }

    /** Picks a picture from the gallery through PhotoUtils' chooser, opened by a click on view id. */
    static void pick(Activity a, int id) throws Exception {
        ServiceOrderTest.answer(a, id, 1, 8);
    }

    /** Chooses the first kid of the first class through the class wheel and ChooseKidActivity. */
    static void chooseKid(Activity a) throws Exception {
        // The class wheel is confirmed at its first entry. The kid screen that the confirm starts
        // is opened for real, and its first child is clicked. That screen's result code and intent
        // are then handed back to a.
        click(a, R.id.ll_choose_kid);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_wv).performClick();
        Intent req = started(a);
        ChooseKidActivity c = start(ChooseKidActivity.class, req);
        GridView g = c.findViewById(R.id.choose_child_gv);
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        shadowOf(a).receiveResult(req, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    static JSONObject lastRecord(int n) throws Exception {
        waitFor(() -> {
            synchronized (st()) {
                return st().records.size() > n;
            }
        });
        synchronized (st()) {
            return st().records.getJSONObject(st().records.size() - 1);
        }
    }

    /**
     * Two institutions are listed, and the first opens its detail with id 1. Image-text
     * consultation asks a logged-out user to log in. As 13800000005, outpatient shows a popup and
     * starts no screen, and apply opens the cooperation form. As the seed patient, video opens the
     * consultation screen with status 2.
     */
    @Test
    public void communityTab() throws Exception {
        MainActivity m = start(MainActivity.class);
        click(m, R.id.rl_community);
        ListView lv = m.findViewById(R.id.community_lv_institution);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getCount());
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent i = started(m);
        assertEquals(InstitutionDetailActivity.class.getName(), target(i));
        assertEquals(1L, i.getLongExtra("InstitutionId", 0));
        click(m, R.id.community_ll_image_text);
        assertEquals(LoginActivity.class.getName(), target(started(m)));
        loginAs("13800000005");
        click(m, R.id.community_ll_outpatient);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(m.getString(R.string.community_image_text_window_content), text(popup, R.id.single_button_window_content));
        assertNull(started(m));
        click(m, R.id.community_tv_apply);
        assertEquals(CooperationApplyActivity.class.getName(), target(started(m)));
        login();
        click(m, R.id.community_ll_video);
        assertEquals(2, started(m).getIntExtra("status", 0));
    }

    @Test
    public void institution() throws Exception {
        // The change is made under the lock, since the server's threads read the same object.
        JSONObject inst = State.find(st().institutions, "id", 1);
        String pic1 = inst.getString("pic1");
        synchronized (st()) {
            inst.put("pic1", ""); // no first picture: the second one is the first shown
        }
        Constant.PROGRESS_DIALOG = null; // as on a start that has shown no other request's dialog
        InstitutionDetailActivity a = start(InstitutionDetailActivity.class, intent(InstitutionDetailActivity.class)
                .putExtra("InstitutionId", 1L).putExtra("InstitutionName", "阳光教育集团"));
        try {
            waitFor(() -> a.findViewById(R.id.institution_detail_ll).getVisibility() == View.VISIBLE);
        } finally {
            synchronized (st()) {
                inst.put("pic1", pic1);
            }
        }
        // The loading dialog is closed once the detail is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("阳光教育集团下设两所幼儿园，注重孩子的健康成长。", text(a, R.id.institution_detail_remark));
        click(a, R.id.institution_detail_pic2);
        Intent big = started(a);
        assertEquals(ShowBigPicActivity.class.getName(), target(big));
        // POSITION picks the clicked picture out of PICS, and it must be the second picture.
        assertEquals("http://server.example/pictures/inst1b.png",
                ((ArrayList<?>) big.getSerializableExtra("PICS")).get(big.getIntExtra("POSITION", -1)));
        View r = row(a.findViewById(R.id.institution_lv_school), 0);
        assertEquals("阳光幼儿园（西湖园）", text(r, R.id.institution_kindergarton_item_tv_name));
        assertEquals("地址：杭州市西湖区文三路50号", text(r, R.id.institution_kindergarton_item_tv_address));
        r.findViewById(R.id.institution_kindergarton_item_iv_online_msg).performClick();
        assertEquals("1", SessionHelper.lastOpened);
        r.findViewById(R.id.institution_kindergarton_item_iv_tel).performClick();
        assertEquals("tel:0571-88000011", started(a).getDataString());
        r.findViewById(R.id.institution_kindergarton_item_ll).performClick();
        Intent k = started(a);
        assertEquals(11L, k.getLongExtra("KindergartonId", 0));
        assertEquals("阳光教育集团", k.getStringExtra("InstitutionName"));
    }

    @Test
    public void kindergarten() throws Exception {
        login();
        KindergartonDetailActivity a = kindergarten(11);
        ListView lv = a.findViewById(R.id.kindergarton_detail_classes), hw = a.findViewById(R.id.kindergarton_itme_healthWather_LV);
        assertEquals("张伟", text(a, R.id.kindergarton_itme_keeper_name));
        assertEquals("王老师", text(row(lv, pos(lv, "小一班")), R.id.classes_teacher_name));
        assertEquals("陈保健", text(row(hw, 0), R.id.kindergarton_itme_healthWather_name));
        click(a, R.id.tb_right_img);
        click(a, R.id.kindergarton_itme_keeper_add_classes);
        ClassesAddActivity c = start(ClassesAddActivity.class, started(a));
        type(c, R.id.classes_add_name, "大二班");
        type(c, R.id.classes_add_teachername, "赵老师");
        type(c, R.id.classes_add_phone, "13900000031");
        click(c, R.id.classes_add_save);
        waitFor(() -> pos(lv, "大二班") >= 0);
        String id = "" + classes(lv, "大二班").getId();
        assertTrue(SessionManager.getInstance().getPatientInfo().getPatient().getClassjson().get("11").containsKey(id));
        assertTrue(call("GET", Constant.PATIENT_ME, null).getJSONObject("patient").getJSONObject("classjson")
                .getJSONObject("11").containsKey(id));
        row(lv, pos(lv, "中一班")).findViewById(R.id.class_item_add_teacher).performClick();
        c = start(ClassesAddActivity.class, started(a));
        type(c, R.id.classes_add_teachername, "孙老师");
        type(c, R.id.classes_add_phone, "13900000032");
        click(c, R.id.classes_add_save);
        waitFor(() -> classes(lv, "中一班").getTeachers().size() == 1);
        ((ViewGroup) row(lv, pos(lv, "中一班")).findViewById(R.id.classes_teacher)).getChildAt(0)
                .findViewById(R.id.class_item_delete).performClick();
        confirm();
        waitFor(() -> classes(lv, "中一班").getTeachers().isEmpty());
        int p = pos(lv, "大二班");
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, p), p + 1, 0);
        confirm();
        waitFor(() -> pos(lv, "大二班") < 0);
        synchronized (st()) {
            assertNull(st().kidClass(Long.parseLong(id)));
        }
        row(hw, 0).findViewById(R.id.class_item_delete).performClick();
        confirm();
        // With no health watcher left, the list is hidden. Adding one shows it again.
        waitFor(() -> hw.getVisibility() == View.GONE);
        click(a, R.id.kindergarton_itme_healthWather_add);
        HealthWatcherAddActivity h = start(HealthWatcherAddActivity.class, started(a));
        type(h, R.id.healthwather_add_name, "陈保健");
        type(h, R.id.healthwather_add_phone, "13800000005");
        click(h, R.id.healthwather_add_save);
        waitFor(() -> hw.getVisibility() == View.VISIBLE);
        assertEquals("陈保健", text(row(hw, 0), R.id.kindergarton_itme_healthWather_name));
    }

    @Test
    public void classRoster() throws Exception {
        login();
        KindergartonDetailActivity d = kindergarten(11);
        ListView cl = d.findViewById(R.id.kindergarton_detail_classes);
        cl.performItemClick(row(cl, pos(cl, "小一班")), pos(cl, "小一班") + 1, 0);
        KidListActivity a = start(KidListActivity.class, started(d));
        ListView lv = a.findViewById(R.id.kid_lv);
        waitFor(() -> pos(lv, "刘小花") >= 0);
        assertEquals("班级：小一班", text(a, R.id.kidlist_classes_name));
        View r = row(lv, pos(lv, "刘小花"));
        r.findViewById(R.id.kid_item_msg).performClick();
        assertEquals("4", SessionHelper.lastOpened);
        r.findViewById(R.id.kid_item_tel).performClick();
        assertEquals("tel:13900000004", started(a).getDataString());
        r.findViewById(R.id.kid_item_healthRecord).performClick();
        assertEquals("刘小花", ((Kid) started(a).getSerializableExtra("KID")).getName());
        row(lv, pos(lv, "赵小乐")).findViewById(R.id.kid_item_msg).performClick();
        waitForToast("该学生没有联系认!");
        click(a, R.id.tb_right_img);
        KidAddActivity k = start(KidAddActivity.class, started(a));
        type(k, R.id.kid_add_name, "钱小多");
        type(k, R.id.kid_add_phone, "13900000041");
        click(k, R.id.kid_add_save);
        waitFor(() -> pos(lv, "钱小多") >= 0);
        synchronized (st()) {
            JSONObject parent = st().userByPhone("13900000041");
            // The parent is created by the add itself, so no password is set.
            assertNull(parent.get("pwd"));
            assertTrue(State.find(st().kids, "name", "钱小多").getJSONArray("parentIds").contains(parent.getLongValue("id")));
        }
        int p = pos(lv, "钱小多");
        Constant.PROGRESS_DIALOG = null; // as on a start that has shown no other request's dialog
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, p), p, 0);
        confirm();
        waitFor(() -> pos(lv, "钱小多") < 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addMyChild() throws Exception {
        login();
        KidAddActivity a = start(KidAddActivity.class, intent(KidAddActivity.class).putExtra("ADD_TYPE", 1));
        type(a, R.id.kid_add_name, "张小美");
        click(a, R.id.ll_female);
        click(a, R.id.choose_class);
        for (String title : new String[]{"请选择您孩子所在的机构", "请选择你孩子所在的校区", "请选择您孩子所在的班级"}) {
            // Each wheel opens only after the previous one is confirmed, so each is awaited by its
            // title.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && title.equals(text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.title_wv)));
            AlertDialog w = ShadowAlertDialog.getLatestAlertDialog();
            if (title.contains("班级")) w.findViewById(R.id.wheel_view_wv).scrollTo(0, 1000); // the last class, 中一班
            idle();
            w.findViewById(R.id.confirm_wv).performClick();
        }
        // The count is taken before the pick, so uploaded(n) waits for this picture.
        int n = uploads();
        pick(a, R.id.kid_add_headTv);
        Intent crop = started(a);
        assertEquals(ClipPictureActivity.class.getName(), target(crop));
        // Hands back the crop's result with the same path the crop was given, as if cropping had
        // finished.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", crop.getStringExtra("path")));
        uploaded(n);
        assertNull(Constant.HEAD_BITMAP); // the Mine tab's head picture stays the user's
        click(a, R.id.kid_add_save);
        waitForToast("添加成功");
        synchronized (st()) {
            JSONObject kid = State.find(st().kids, "name", "张小美");
            assertEquals("F", kid.getString("gender"));
            assertEquals(112L, kid.getLongValue("classId"));
            assertTrue(kid.getJSONArray("parentIds").contains(1L) && held(kid.getString("photo")));
        }
    }

    @Test
    public void imageTextConsultation() throws Exception {
        login();
        // status 1 is image-text, and the record's hospitalProfileType is 1 below. A submit
        // records one detail with both pictures, opens session 9000 and closes the screen.
        ImageTextOrVideoActivity a = start(ImageTextOrVideoActivity.class, intent(ImageTextOrVideoActivity.class).putExtra("status", 1));
        chooseKid(a);
        assertEquals("刘小花", text(a, R.id.kid_name));
        type(a, R.id.time, "2024-05-01");
        type(a, R.id.desc, "发烧两天");
        int n = uploads(), records = st().records.size();
        ServiceOrderTest.answer(a, R.id.img_1, 0, 5);
        uploaded(n);
        // The second picture first has an upload cancelled and an upload that fails. A tap during
        // its upload must not spoil it, so n + 1 uploads are awaited.
        ServiceOrderTest.cancelledThenFailedUpload(a, R.id.img_2);
        ServiceOrderTest.tapWhileUploading(a, R.id.img_2);
        uploaded(n + 1);
        assertEquals(4, ServiceOrderTest.shown(a, R.id.img_2).getWidth());
        Constant.PROGRESS_DIALOG = null; // as on a start that has shown no other request's dialog
        click(a, R.id.submit);
        JSONObject rec = lastRecord(records), detail = rec.getJSONArray("details").getJSONObject(0);
        waitFor(a::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("9000", SessionHelper.lastOpened);
        assertEquals(1, rec.getIntValue("hospitalProfileType"));
        assertEquals("发烧两天", detail.getString("opDesc"));
        assertEquals(2, detail.getJSONArray("pictures").size());
        assertTrue(held(detail.getJSONArray("pictures").getJSONObject(1).getString("picUrl")));
    }

    /**
     * The hospital and department come from the spinners at indexes 1 and 2. A submit dials the
     * service number and stores a type 3 record. Submitting the same choice again gives only a
     * toast and stores nothing.
     */
    @Test
    public void outpatient() throws Exception {
        login();
        CommunityOutpatientActivity a = start(CommunityOutpatientActivity.class);
        chooseKid(a);
        ((Spinner) a.findViewById(R.id.outpatient_hospital_spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.outpatient_department_spinner)).setSelection(2);
        idle();
        int records = st().records.size();
        // Cleared so that the wait below sees the app set it again.
        Constant.REFRESH = false;
        click(a, R.id.submit);
        assertEquals("tel:" + a.getString(R.string.community_service_tel), started(a).getDataString());
        JSONObject rec = lastRecord(records);
        assertEquals(3, rec.getIntValue("hospitalProfileType"));
        assertEquals("浙江大学医学院附属第一医院", rec.getString("hospital"));
        assertEquals("脑外科", rec.getString("department"));
        waitFor(() -> Constant.REFRESH); // the app heard the answer: the screen closes once the call ends
        click(a, R.id.submit); // the same hospital and department again: only the toast
        waitForToast("订单已提交，");
        assertEquals(records + 1, st().records.size());
    }

    @Test
    public void cooperation() throws Exception {
        login();
        CooperationApplyActivity a = start(CooperationApplyActivity.class);
        int[] ids = {R.id.institution_name_et, R.id.institution_school_num_et, R.id.institution_students_num_ed, R.id.contacts,
                R.id.post, R.id.phone, R.id.address};
        String[] v = {"彩虹幼教", "2", "300", "周先生", "园长", "13900000051", "杭州市上城区"};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
        int n = uploads();
        pick(a, R.id.license_img);
        uploaded(n);
        View lic = a.findViewById(R.id.license_img); // a long press asks before it replaces the license
        long t = SystemClock.uptimeMillis();
        // Down, then more than the long-press timeout of virtual time, then up, so the view's
        // pending long-press task runs before the release.
        lic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        lic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("是否重新上传营业执照？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // Picks the second chooser entry. Its result carries a file URI, as a picked picture
        // would, and that file must be uploaded as the n + 1-th picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(9, 9))));
        uploaded(n + 1);
        click(a, R.id.submit);
        waitForToast("请填写备注");
        type(a, R.id.remark, "合作");
        click(a, R.id.submit);
        waitForToast("申请成功，请等待审核，审核之后我们客服会联系您的。");
        synchronized (st()) {
            JSONObject app = State.find(st().applications, "name", "彩虹幼教");
            assertEquals("13900000051", app.getString("phone"));
            assertTrue(held(app.getString("pic1")));
        }
    }

    @Test
    public void anotherKeepersKindergarten() throws Exception {
        KindergartonDetailActivity a = kindergarten(12);
        ListView lv = a.findViewById(R.id.kindergarton_detail_classes);
        lv.performItemClick(row(lv, 0), 1, 0);
        assertEquals(LoginActivity.class.getName(), target(started(a)));
        login();
        a = kindergarten(12);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.tb_right_img).getVisibility());
        click(a, R.id.kindergarton_itme_keeper_msg);
        assertEquals("2", SessionHelper.lastOpened);
        ListView other = a.findViewById(R.id.kindergarton_detail_classes);
        other.performItemClick(row(other, 0), 1, 0);
        waitForToast("您没有权限!");
        assertNull(started(a));
    }

    @Test
    public void addingOneTwiceIsRefused() throws Exception {
        login();
        KindergartonDetailActivity a = kindergarten(11);
        ListView lv = a.findViewById(R.id.kindergarton_detail_classes), hw = a.findViewById(R.id.kindergarton_itme_healthWather_LV);
        click(a, R.id.tb_right_img);
        ((ViewGroup) row(lv, pos(lv, "小一班")).findViewById(R.id.classes_teacher)).getChildAt(0)
                .findViewById(R.id.class_item_add).performClick();
        ClassesAddActivity c = start(ClassesAddActivity.class, started(a));
        type(c, R.id.classes_add_teachername, "王老师");
        type(c, R.id.classes_add_phone, "13900000003");
        click(c, R.id.classes_add_save);
        waitForToast("添加失败,请重试");
        row(hw, 0).findViewById(R.id.class_item_add).performClick();
        HealthWatcherAddActivity h = start(HealthWatcherAddActivity.class, started(a));
        type(h, R.id.healthwather_add_name, "陈保健");
        type(h, R.id.healthwather_add_phone, "13800000005");
        click(h, R.id.healthwather_add_save);
        waitForToast("添加失败,请重试");
        assertFalse(c.isFinishing() || h.isFinishing());
    }

    @Test
    public void formsRefuseIncompleteInput() throws Exception {
        ClassesAddActivity c = start(ClassesAddActivity.class, intent(ClassesAddActivity.class)
                .putExtra("KindergartonId", 11L).putExtra(ClassesAddActivity.ADD_TYPE, 1));
        type(c, R.id.classes_add_name, "大三班");
        type(c, R.id.classes_add_teachername, "吴老师");
        type(c, R.id.classes_add_phone, "1390000");
        click(c, R.id.classes_add_save);
        waitForToast(c.getString(R.string.phone_error));
        KidAddActivity k = start(KidAddActivity.class, intent(KidAddActivity.class).putExtra("ADD_TYPE", 2).putExtra("CLASSES_ID", 111L));
        type(k, R.id.kid_add_name, "孙小明");
        click(k, R.id.kid_add_save);
        waitForToast("联系方式不能为空");
        CooperationApplyActivity o = start(CooperationApplyActivity.class);
        for (int id : new int[]{R.id.institution_name_et, R.id.institution_school_num_et, R.id.institution_students_num_ed})
            type(o, id, "1");
        click(o, R.id.submit);
        waitForToast("请上传您的营业执照");
        ImageTextOrVideoActivity i = start(ImageTextOrVideoActivity.class, intent(ImageTextOrVideoActivity.class).putExtra("status", 1));
        click(i, R.id.submit);
        waitForToast("请添加生病学生");
        synchronized (st()) {
            assertNull(State.find(st().kindergarton(11).getJSONArray("classes"), "name", "大三班"));
            assertNull(State.find(st().kids, "name", "孙小明"));
        }
    }
}
