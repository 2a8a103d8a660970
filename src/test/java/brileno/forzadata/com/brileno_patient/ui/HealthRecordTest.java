/*
 * Robolectric tests cover a child's case-record screens: the case list, the record detail, adding
 * and editing records with photo uploads, the health-profile tags and photo cropping. Tests seed
 * or read the server's records, kids, users and pictures directly under the state's lock. They
 * restore the kids and user fields they change in finally blocks, so later tests find the usual
 * first child 501 and user 1. Three private helpers are shared: caseList opens the list and waits
 * for its adapter, row renders one row and reads a TextView from it, and records counts the stored
 * records of a child. Several photo steps reuse static helpers from ServiceOrderTest.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.event.ClassesDetailRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import de.greenrobot.event.EventBus;
import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps real pixel images, which the crop test measures after decoding its
 * result file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthRecordTest extends ServerTest {

    /**
     * Waits only for an adapter to exist, not for any row count; callers read getCount themselves.
     */
    private static HealthRecordActivity caseList(Intent i) throws Exception {
        HealthRecordActivity a = start(HealthRecordActivity.class, i);
        waitFor(() -> ((ListView) a.findViewById(R.id.list_view)).getAdapter() != null);
        return a;
    }

    /**
     * Builds row i fresh, passing no convertView, and reads the text of one view in it, so it
     * never touches the rows on screen.
     */
    private static String row(HealthRecordActivity a, int i, int id) {
        ListView l = a.findViewById(R.id.list_view);
        return text(l.getAdapter().getView(i, null, l), id);
    }

    /**
     * Counts server records whose accId equals kid, scanning the whole array under the state's
     * lock.
     */
    private static int records(long kid) {
        synchronized (server.state()) {
            int n = 0;
            for (int i = 0; i < server.state().records.size(); i++)
                if (server.state().records.getJSONObject(i).getLongValue("accId") == kid) n++;
            return n;
        }
    }

    @Test
    public void caseListOfTheFirstChildOpensAddAndDeletesARecord() throws Exception {
        login();
        // Seeds a record for child 501 through the API so the test has a known row to delete.
        call("POST", Constant.ADD_HOSPITAL_PROFILE, "{\"accId\":501,\"visitTime\":4102444800000,"
                + "\"hospital\":\"删除医院\",\"department\":\"外科\",\"docName\":\"王\"}");
        int before = records(501);
        HealthRecordActivity a = caseList(intent(HealthRecordActivity.class));
        assertEquals("张小宝", text(a, R.id.name));
        assertEquals("添加病例", text(a, R.id.add_cottom_text));
        ListView l = a.findViewById(R.id.list_view);
        // The list shows one row more than the stored records, and the new record sits at position
        // 1.
        assertEquals(before + 1, l.getCount());
        assertEquals("删除医院", row(a, 1, R.id.record_item_hospital));
        click(a, R.id.ll_add_cottom);
        Intent add = started(a);
        assertEquals(AddRecordActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(501, add.getLongExtra("kid_id", 0));

        // Long-press on row 1 opens the delete confirmation, and the positive button confirms it.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After deletion the list shrinks by one row and the server holds one record fewer, which
        // shows the delete reached the server.
        waitFor(() -> l.getCount() == before);
        assertEquals(before - 1, records(501));
        assertNotEquals("删除医院", row(a, 1, R.id.record_item_hospital));
    }

    @Test
    public void caseListOfAPassedKidAndOfAnAccountWithoutChildren() throws Exception {
        login();
        // Takes the first child from the kid-list API and zeroes its id; with that Kid passed in,
        // the screen still shows the name and child 501's records.
        Kid kid = call("GET", Constant.MY_KID_LIST, null).getJSONArray("data").getJSONObject(0).toJavaObject(Kid.class);
        kid.setId(0);
        ActivityController<HealthRecordActivity> c = Robolectric.buildActivity(HealthRecordActivity.class,
                intent(HealthRecordActivity.class).putExtra(HealthRecordActivity.KID, kid)).setup();
        HealthRecordActivity a = c.get();
        waitFor(() -> ((ListView) a.findViewById(R.id.list_view)).getAdapter() != null);
        assertEquals("张小宝", text(a, R.id.name));
        assertEquals(records(501) + 1, ((ListView) a.findViewById(R.id.list_view)).getCount());
        // A reload that fails (the child is gone from the account meanwhile) closes its progress dialog.
        JSONArray kids = server.state().kids;
        JSONObject gone = State.find(kids, "id", 501);
        // The index is saved so that the finally block puts the child back in the same place,
        // keeping 501 first for later tests that read data[0].
        int at = kids.indexOf(gone);
        synchronized (server.state()) {
            kids.remove(at);
        }
        try {
            // The static REFRESH flag is set before pause and resume so that the resume reloads;
            // the reload fails because child 501 is missing.
            Constant.REFRESH = true;
            c.pause().resume();
            waitForToast("学生不存在");
        } finally {
            synchronized (server.state()) {
                kids.add(at, gone);
            }
        }
        // Even after the failure, the progress dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Switches the session to another account, one that has no children, so the screen offers
        // to add a child instead.
        token("13800000005");
        HealthRecordActivity none = start(HealthRecordActivity.class);
        waitForToast("您的账号下尚未添加孩子");
        assertEquals("添加宝宝", text(none, R.id.add_cottom_text));
        click(none, R.id.ll_add_cottom);
        Intent kidAdd = started(none);
        assertEquals(KidAddActivity.class.getName(), kidAdd.getComponent().getClassName());
        // The add-child screen gets ADD_TYPE 1 from this button.
        assertEquals(1, kidAdd.getIntExtra("ADD_TYPE", 0));

        // Seeds a new child straight into the server's kids array; the finally block removes it
        // again.
        JSONObject k = JSONObject.parseObject("{\"id\":9501,\"name\":\"新宝宝\",\"gender\":\"F\",\"photo\":\"\",\"classId\":0,\"parentIds\":[5]}");
        synchronized (server.state()) {
            server.state().kids.add(k);
        }
        try {
            // Posting this event is what makes the open screen fetch the kids again, after which
            // it shows the new child and switches the button back.
            EventBus.getDefault().post(new ClassesDetailRefreshEvent());
            waitFor(() -> "新宝宝".equals(text(none, R.id.name)));
            assertEquals("添加病例", text(none, R.id.add_cottom_text));
        } finally {
            synchronized (server.state()) {
                server.state().kids.remove(k);
            }
        }
    }

    @Test
    public void recordDetailShowsTheTappedRecord() throws Exception {
        login();
        // Reuses the first child's photo URL as the record's picture, so the detail screen has an
        // image it can load.
        String pic = call("GET", Constant.MY_KID_LIST, null).getJSONArray("data").getJSONObject(0).getString("photo");
        call("POST", Constant.ADD_HOSPITAL_PROFILE, "{\"accId\":501,\"visitTime\":4102531200000,\"visitStatus\":1,"
                + "\"hospital\":\"详情医院\",\"department\":\"眼科\",\"docName\":\"李医生\","
                + "\"details\":[{\"opDesc\":\"视力下降\",\"pictures\":[{\"picUrl\":\"" + pic + "\"}]}]}");
        HealthRecordActivity list = caseList(intent(HealthRecordActivity.class));
        ListView l = list.findViewById(R.id.list_view);
        // Taps row 1, the seeded record; the intent it starts is handed to the detail screen.
        l.performItemClick(null, 1, 1);
        HealthRecordItemActivity a = start(HealthRecordItemActivity.class, started(list));
        // visitStatus 1 is shown as this status label, and the add test below relies on the same
        // mapping.
        assertEquals("复诊", text(a, R.id.status));
        assertEquals("2100-01-02", text(a, R.id.time));
        assertEquals("眼科/李医生", text(a, R.id.name));
        assertEquals("详情医院", text(a, R.id.hospital));
        assertEquals("视力下降", text(a, R.id.desc));
        waitFor(() -> ((ImageView) a.findViewById(R.id.img_1)).getDrawable() != null);
    }

    @Test
    public void addRecordChecksItsFieldsUploadsAPhotoAndSaves() throws Exception {
        login();
        HealthRecordActivity list = caseList(intent(HealthRecordActivity.class));
        click(list, R.id.ll_add_cottom);
        AddRecordActivity a = start(AddRecordActivity.class, started(list));
        // Saving checks the fields in this order: time, hospital, department. Each empty field
        // gives its own toast and stops the save, so the fields are filled one at a time.
        click(a, R.id.tb_right_txt);
        assertEquals("请输入时间", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.time)).setText("2099-03-04");
        click(a, R.id.tb_right_txt);
        assertEquals("请输入医院", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.hospital)).setText("新增医院");
        click(a, R.id.tb_right_txt);
        assertEquals("请输入科室", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.department)).setText("儿科");
        // Marks the visit as a follow-up, which is stored as visitStatus 1 and checked below.
        click(a, R.id.subsequent_visit);
        click(a, R.id.tb_right_txt);

        AddRecordDescActivity d = start(AddRecordDescActivity.class, started(a));
        ((TextView) d.findViewById(R.id.desc)).setText("发烧");
        click(d, R.id.img_1);
        // Tapping the first photo slot opens a choice dialog; item 1 leads to the gallery
        // ACTION_PICK.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = started(d);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a file URI of a 40x30 PNG, as if a photo had been chosen.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(40, 30))));
        // img_3 becoming visible is the sign used here that the picked photo took a slot.
        waitFor(() -> d.findViewById(R.id.img_3).getVisibility() == View.VISIBLE);
        click(d, R.id.tb_right_txt);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent back = started(d);
        assertEquals(HealthRecordActivity.class.getName(), back.getComponent().getClassName());
        // Back to the list it came from (singleTop with CLEAR_TOP), which reloads on resume.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        assertNotEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        JSONObject rec;
        synchronized (server.state()) {
            rec = State.find(server.state().records, "hospital", "新增医院");
        }
        assertEquals(1, rec.getIntValue("visitStatus"));
        assertEquals(501, rec.getIntValue("accId"));
        JSONObject d0 = rec.getJSONArray("details").getJSONObject(0);
        assertEquals("发烧", d0.getString("opDesc"));
        String url = d0.getJSONArray("pictures").getJSONObject(0).getString("picUrl");
        synchronized (server.state()) {
            // The text after the last '/' in the URL is the key of the uploaded picture; for
            // ".../a.png" it is "a.png". A non-null entry proves the upload reached the server.
            assertNotNull(server.state().pictures.get(url.substring(url.lastIndexOf('/') + 1)));
        }
        // onResume is called by hand to trigger the reload, after which row 1 shows the new
        // record.
        list.onResume();
        waitFor(() -> "新增医院".equals(row(list, 1, R.id.record_item_hospital)));
        assertEquals("复诊", row(list, 1, R.id.record_item_status));
    }

    @Test
    public void editingARecordKeepsItsDescriptionsAndPhotos() throws Exception {
        login();
        String pic = call("GET", Constant.MY_KID_LIST, null).getJSONArray("data").getJSONObject(0).getString("photo");
        HospitalProfile p = JSONObject.parseObject("{\"hospital\":\"编辑医院\",\"department\":\"儿科\",\"details\":["
                + "{\"opDesc\":\"一\",\"pictures\":[{\"picUrl\":\"" + pic + "\"}]},{\"opDesc\":\"二\",\"pictures\":[]},"
                + "{\"opDesc\":\"三\",\"pictures\":[]}]}", HospitalProfile.class);
        // Opens the description screen directly with an existing profile of three details, the
        // first with one stored photo; the boolean extra is true.
        AddRecordDescActivity d = start(AddRecordDescActivity.class, intent(AddRecordDescActivity.class)
                .putExtra("profile", p).putExtra("kid_id", 501L).putExtra("boolean", true));
        waitFor(() -> ServiceOrderTest.shown(d, R.id.img_1) != null); // the stored photo
        ServiceOrderTest.answer(d, R.id.img_2, 0, 5);
        waitFor(() -> d.findViewById(R.id.img_4).getVisibility() == View.VISIBLE);
        ServiceOrderTest.cancelledThenFailedUpload(d, R.id.img_3);
        ServiceOrderTest.tapWhileUploading(d, R.id.img_3);
        waitFor(() -> d.findViewById(R.id.img_5).getVisibility() == View.VISIBLE);
        assertEquals(4, ServiceOrderTest.shown(d, R.id.img_3).getWidth());
        click(d, R.id.tb_right_txt);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        JSONArray details;
        synchronized (server.state()) {
            details = State.find(server.state().records, "hospital", "编辑医院").getJSONArray("details");
        }
        // The save must keep the second and third descriptions and give the first detail three
        // pictures in all.
        assertEquals("二", details.getJSONObject(1).getString("opDesc"));
        assertEquals("三", details.getJSONObject(2).getString("opDesc"));
        assertEquals(3, details.getJSONObject(0).getJSONArray("pictures").size());
    }

    @Test
    public void aRecordForAnUnknownChildIsRefusedAndTheScreenStays() throws Exception {
        login();
        HospitalProfile p = new HospitalProfile();
        p.setHospital("无主医院");
        p.setDepartment("儿科");
        AddRecordDescActivity d = start(AddRecordDescActivity.class, intent(AddRecordDescActivity.class)
                .putExtra("profile", p).putExtra("kid_id", 9999L).putExtra("boolean", false));
        // The save is refused with a toast: nothing starts and no record is stored.
        click(d, R.id.tb_right_txt);
        waitForToast("请添加生病学生");
        assertNull(started(d));
        synchronized (server.state()) {
            assertNull(State.find(server.state().records, "hospital", "无主医院"));
        }
    }

    @Test
    public void healthProfileTagsAndNoteAreSavedAndShownOnReturn() throws Exception {
        synchronized (server.state()) {
            // Gives user 1 a real name before login; the look screen's first row must then begin
            // with that name and two spaces.
            server.state().user(1).put("realName", JSONObject.parseObject("{\"name\":\"张伟\",\"identiti\":\"110101199001011234\"}"));
        }
        try {
            login();
            HealthRecordLookActivity look = start(HealthRecordLookActivity.class);
            ListView l = look.findViewById(R.id.list_view);
            waitFor(() -> l.getAdapter() != null);
            View row0 = l.getAdapter().getView(0, null, l);
            assertTrue(((TextView) row0.findViewById(R.id.text)).getText().toString().startsWith("张伟  "));
            l.performItemClick(null, 1, 1);
            HealthRecordChangeActivity c = start(HealthRecordChangeActivity.class, started(look));
            assertEquals("您的过敏史", text(c, R.id.name));
            ViewGroup tags = c.findViewById(R.id.word_wrap);
            // Tag 1 is tapped twice, and the expected text shows that the second tap cancels the
            // first, so only tag 0 stays chosen.
            tags.getChildAt(0).performClick();
            tags.getChildAt(1).performClick();
            tags.getChildAt(1).performClick();
            ((TextView) c.findViewById(R.id.op_desc)).setText("芒果");
            click(c, R.id.tb_right_txt);
            // The change screen closes itself after a successful save, and the wait relies on
            // that.
            waitFor(c::isFinishing);
            JSONArray saved;
            synchronized (server.state()) {
                saved = server.state().user(1).getJSONArray("healthProfile");
            }
            assertEquals("芒果", saved.getJSONObject(0).getString("opDesc"));
            // Keeps the old adapter so the wait can tell when the reload after onResume has
            // replaced it.
            Object loaded = l.getAdapter();
            look.onResume();
            waitFor(() -> l.getAdapter() != loaded);
            assertEquals("青霉素    ", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.text)).getText().toString());
        } finally {
            synchronized (server.state()) {
                server.state().user(1).remove("realName");
                server.state().user(1).remove("healthProfile");
            }
        }
    }

    @Test
    public void cropReturnsTheSquareOfThePickedPhoto() throws Exception {
        // A 300x200 PNG is cropped to a 200x200 square, so the side of the square comes from the
        // shorter edge.
        Intent i = intent(ClipPictureActivity.class).putExtra("path", png(300, 200).getPath()).putExtra("code", 3);
        ClipPictureActivity a = start(ClipPictureActivity.class, i);
        click(a, R.id.id_action_clip);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap b = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("path"));
        assertEquals(200, b.getWidth());
        assertEquals(200, b.getHeight());

        // A path with no file behind it gives the load-failure toast.
        start(ClipPictureActivity.class, intent(ClipPictureActivity.class).putExtra("path", "/nope.png"));
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }
}
