/*
 * Robolectric tests walk the doctor screens (city search, hospital, department, the my-doctors
 * list and the doctor profile) against the server set up by ServerTest. They check row counts, the
 * intent each tap starts and the server state a tap changes. Small static helpers chain the steps:
 * open starts an activity with string extras, list waits for an exact row count, item taps a row
 * and returns what it started, and type runs a search. On the profile page, profile waits for the
 * header and toggle confirms the personal-doctor dialog. Every test except the city search calls
 * login first.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.nim.demo.session.SessionHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search, hospitals, departments, my doctors and the doctor profile, against the stand-in. */
public class DoctorsTest extends ServerTest {

    /**
     * Extras are read as key/value pairs, with the key at k and the value at k+1, so the array
     * must have an even length; an odd one makes extras[k + 1] go out of range. For example
     * ("hospital", "市儿童医院") adds one extra.
     */
    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = intent(type);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return start(type, i);
    }

    /**
     * Returns only once the adapter exists and holds exactly count rows, so asking for 0 waits for
     * a list that has been emptied, not just any list. The rows arrive after the server answers,
     * which is why every test reads lists through this helper.
     */
    static ListView list(Activity a, int id, int count) throws Exception {
        ListView l = a.findViewById(id);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    /**
     * The click passes a null view and id 0, so the screen's listener can only use the position.
     * The tests take a null result to mean the tap started nothing.
     */
    static Intent item(Activity a, ListView l, int pos) {
        l.performItemClick(null, pos, 0);
        return started(a);
    }

    /**
     * Focuses the search box, fills it and presses the search button; the results come later, so
     * each call is followed by list().
     */
    static void type(Activity a, String s) {
        EditText e = a.findViewById(R.id.search);
        shadowOf(a).setCurrentFocus(e);
        e.setText(s);
        click(a, R.id.search_btn);
    }

    /**
     * Starts with two hospitals, narrows to one for the first city and to none for the second,
     * where the empty view must show.
     */
    @Test
    public void searchFindsHospitalsByCity() throws Exception {
        SearchActivity a = start(SearchActivity.class);
        ListView l = list(a, R.id.list_view, 2);
        assertEquals("市第一人民医院", l.getAdapter().getItem(1));
        type(a, "宁波");
        l = list(a, R.id.list_view, 1);
        // The intent is captured now and checked at the end, after the second search has replaced
        // the rows.
        Intent i = item(a, l, 0);
        type(a, "北京");
        list(a, R.id.list_view, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(HospitalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("省妇幼保健院", i.getStringExtra("hospital"));
    }

    @Test
    public void hospitalListsDepartmentsAndSearchesDoctors() throws Exception {
        login();
        HospitalActivity a = open(HospitalActivity.class, "hospital", "市儿童医院");
        ListView l = list(a, R.id.list_view, 3);
        Intent i = item(a, l, 2);
        assertEquals(DepartmentActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("小儿外科", i.getStringExtra("department"));
        // The search reuses the same ListView: it switches from departments to doctors, and row 0
        // then carries doctor id 101 as a long extra.
        type(a, "主任");
        l = list(a, R.id.list_view, 2);
        assertEquals(101, item(a, l, 0).getLongExtra("id", 0));
        type(a, "不存在");
        list(a, R.id.list_view, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void departmentListsItsDoctors() throws Exception {
        login();
        DepartmentActivity a = open(DepartmentActivity.class, "hospital", "市儿童医院", "department", "小儿呼吸科");
        ListView l = list(a, R.id.list_view, 2);
        assertEquals("小儿呼吸科", text(a, R.id.department));
        assertEquals(101, item(a, l, 0).getLongExtra("id", 0));
        // Tapping the second doctor starts nothing.
        assertNull(item(a, l, 1));
        // The first doctor's row, recycled for the second, who has no photo, no longer shows the first one's.
        View row = l.getAdapter().getView(0, null, l);
        ImageView photo = row.findViewById(R.id.head_photo);
        waitFor(() -> resource(photo) != R.drawable.default_doctor_head);
        // Passing row as the convertView is what makes the adapter recycle the first row for
        // position 1.
        l.getAdapter().getView(1, row, l);
        assertEquals(R.drawable.default_doctor_head, resource(photo));
    }

    @Test
    public void myDoctorsListAndFixedRow() throws Exception {
        login();
        DoctorActivity a = start(DoctorActivity.class);
        assertEquals("我的医生", text(a, R.id.tb_title));
        ListView l = list(a, R.id.pulltorefresh_list, 1);
        assertEquals(101, item(a, l, 0).getLongExtra("id", 0));
        click(a, R.id.brileno);
        Intent i = started(a);
        assertEquals(204, i.getLongExtra("id", 0));
        DoctorInfoActivity p = start(DoctorInfoActivity.class, i);
        // service2 becoming visible marks the profile for doctor 204 as loaded, so the visibility
        // checks after it see the final layout.
        waitFor(() -> p.findViewById(R.id.service2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.name).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.brileno).getVisibility());
    }

    @Test
    public void doctorProfileShowsScheduleAndServices() throws Exception {
        login();
        DoctorInfoActivity a = profile(101);
        assertEquals("市儿童医院", text(a, R.id.hospital));
        assertEquals("小儿呼吸科", text(a, R.id.department));
        assertEquals("门诊楼2层", text(a, R.id.monday_am));
        assertEquals("", text(a, R.id.monday_pm));
        // service2 leads to DealServiceActivity with the service id, its price and the doctor's
        // title as extras.
        click(a, R.id.service2);
        Intent i = started(a);
        assertEquals(DealServiceActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(802, i.getIntExtra("service_id", 0));
        // A delta of 0 requires the price to be exactly 60.0.
        assertEquals(60.0, i.getDoubleExtra("service_price", 0), 0);
        assertEquals("主任医师", i.getStringExtra("title"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.service5).getVisibility());
        // Id 999 has no doctor on the server, so the profile only shows the toast.
        start(DoctorInfoActivity.class, intent(999));
        waitForToast("医生不存在");
    }

    @Test
    public void chatOpensSession() throws Exception {
        login();
        click(profile(102), R.id.msg);
        // The assertion expects the doctor id as a string in SessionHelper.lastOpened after the
        // msg tap.
        assertEquals("102", SessionHelper.lastOpened);
    }

    @Test
    public void personalDoctorCancelAndSet() throws Exception {
        login();
        DoctorInfoActivity a = profile(101);
        DoctorActivity d = start(DoctorActivity.class);
        list(d, R.id.pulltorefresh_list, 1);
        // Doctor 101 starts as the one personal doctor. The label is the text the setting button
        // must show after the change, not the action taken.
        toggle(a, "设为私人医生");
        // The server state is read under its own lock here, as every other access in these tests
        // does.
        synchronized (server.state()) {
            assertEquals("[]", server.state().user(1).getJSONArray("personalDoctors").toJSONString());
        }
        // The list does not follow the change by itself, so onRefresh is called before waiting for
        // the new count.
        d.onRefresh();
        list(d, R.id.pulltorefresh_list, 0);
        toggle(a, "取消私人医生");
        d.onRefresh();
        list(d, R.id.pulltorefresh_list, 1);
    }

    static DoctorInfoActivity profile(long id) throws Exception {
        DoctorInfoActivity a = start(DoctorInfoActivity.class, intent(id));
        // Id 101 must show its full name-and-title header; any other id waits for the second
        // doctor's name prefix.
        waitFor(() -> text(a, R.id.name).startsWith(id == 101 ? "陈建国   主任医师" : "林晓燕"));
        return a;
    }

    static Intent intent(long id) {
        // The id goes in as a long so that the screens' getLongExtra("id", 0) reads it back.
        return intent(DoctorInfoActivity.class).putExtra("id", id);
    }

    /** The resource the view's picture was made from; none for a loaded photo. */
    public static int resource(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void toggle(DoctorInfoActivity a, String label) throws Exception {
        // The click must open the dialog first, because getLatestDialog returns whichever dialog
        // was shown last.
        click(a, R.id.setting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the button text changes, which happens only after the server has replied,
        // and then checks the dialog has closed.
        waitFor(() -> label.equals(text(a, R.id.setting)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
