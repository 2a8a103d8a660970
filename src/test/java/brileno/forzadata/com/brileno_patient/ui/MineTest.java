/*
 * Tests the mine tab of MainActivity and the profile, settings, avatar, certification, invitation
 * and feedback screens it opens, against the shared server from ServerTest. mine() logs in, builds
 * MainActivity through a controller kept in ctl, and waits until the tab's invite text and photo
 * have loaded; tests that open other screens pause and resume ctl around them so the main screen
 * goes through its lifecycle. mv, mt, head and tap read or click views inside main.mine's view
 * rather than the activity's. restore runs after each test and undoes what the tests change on the
 * first server user and its orders, the share expiry and the static certification flag, so later
 * tests start from the same state.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends ServerTest {
    /**
     * Valid ID number used for certification; with it the profile shows the male icon.
     */
    static final String ID = "110101199003070011";
    /**
     * Set by mine(); tests use it to pause and resume the main screen while another screen handles
     * input.
     */
    ActivityController<MainActivity> ctl;

    @After
    public void restore() {
        // Resets under the state's lock the fields tests change: name, password, phone, photo and
        // third-party flag.
        synchronized (server.state()) {
            JSONObject u = user();
            u.remove("realName");
            u.put("pwd", PASSWORD);
            u.put("phone", PHONE);
            u.put("photo", "http://server.example/pictures/user1.png");
            u.remove("isThirdParty");
            server.state().shareExpire = 0;
            // Only orders tagged with "t5" are removed, the ones mineTabShowsProfileAndRefreshes
            // added.
            server.state().orders.removeIf(o -> ((JSONObject) o).containsKey("t5"));
        }
        // This static flag would otherwise carry a certification into later tests.
        Constant.isCertification = false;
    }

    /**
     * Gives the first user a real-name record, so the next profile load reports the account as
     * certified.
     */
    static void certify(String id) {
        JSONObject real = new JSONObject();
        real.put("name", "张三");
        real.put("identiti", id);
        synchronized (server.state()) {
            user().put("realName", real);
        }
    }

    /**
     * The first user is the logged-in account: the profile check in changePassword returns id 1,
     * and restore resets its phone to PHONE.
     */
    static JSONObject user() {
        return server.state().users.getJSONObject(0);
    }

    /** Logged in, the main screen on the mine tab, its profile and photo loaded. */
    MainActivity mine() throws Exception {
        login();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        click(main, R.id.rl_mine);
        // Waits for both the profile text and the server's photo to load, so later asserts see a
        // filled tab.
        waitFor(() -> mt(main, R.id.invite_txt).startsWith("邀请码"));
        waitFor(() -> head(main).getPixel(5, 5) == 0xFF76A5AF); // the user's photo, from the stand-in
        return main;
    }

    static View mv(MainActivity main, int id) {
        return main.mine.getView().findViewById(id);
    }

    static String mt(MainActivity main, int id) {
        return ((TextView) mv(main, id)).getText().toString();
    }

    static Bitmap head(MainActivity main) {
        return ((BitmapDrawable) ((android.widget.ImageView) mv(main, R.id.head_photo)).getDrawable()).getBitmap();
    }

    /**
     * Clicks a view in the tab and returns the intent it started, or null if none.
     */
    static Intent tap(MainActivity main, int id) {
        mv(main, id).performClick();
        return started(main);
    }

    @Test
    public void mineTabShowsProfileAndRefreshes() throws Exception {
        MainActivity main = mine();
        assertEquals("邀请码：880001", mt(main, R.id.invite_txt));
        assertEquals(View.VISIBLE, mv(main, R.id.un_certification).getVisibility());
        assertEquals(View.GONE, mv(main, R.id.name).getVisibility());
        // The arrays run in parallel: the counter in nums[i] counts orders whose status is
        // status[i].
        int[] nums = {R.id.no_payment_num, R.id.pending_num, R.id.accepted_num, R.id.completed_num}, status = {0, 9, 2, 4};
        int[] before = new int[4];
        synchronized (server.state()) {
            // Reading the counters and adding orders under one lock keeps a refresh from seeing
            // half the orders; row i gets i+1 orders, so 1, 2, 3 and 4.
            for (int i = 0; i < 4; i++) {
                before[i] = Integer.parseInt(mt(main, nums[i]));
                for (int k = 0; k <= i; k++) server.state().orders.add(new JSONObject().fluentPut("userId", 1).fluentPut("statusInt", status[i]).fluentPut("t5", 1));
            }
        }
        certify(ID);
        main.mine.onRefresh();
        waitFor(() -> "张三".equals(mt(main, R.id.name)));
        assertEquals(View.VISIBLE, mv(main, R.id.certification).getVisibility());
        assertEquals(R.drawable.male, shadowOf(((android.widget.ImageView) mv(main, R.id.sex)).getDrawable()).getCreatedFromResId());
        // Each counter rises by exactly i+1, for example the third by 3.
        for (int i = 0; i < 4; i++) assertEquals(before[i] + i + 1, Integer.parseInt(mt(main, nums[i])));
    }

    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = mine();
        mv(main, R.id.head_photo).performClick();
        // The second item of the photo dialog opens the picker with ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = started(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        // An 80 by 60 PNG in the cache dir is returned as the picked image.
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The main screen is paused while the pick and clip results come back, as when returning
        // from another screen.
        ctl.pause();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent clipIntent = started(main);
        ClipPictureActivity clip = start(ClipPictureActivity.class, clipIntent);
        click(clip, R.id.id_action_clip);
        waitFor(clip::isFinishing);
        // The clip screen's result is passed back to the main screen by hand, with the clip intent
        // as the request.
        shadowOf(main).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        ctl.resume();
        waitForToast("更改成功");
        // A width of 60 instead of the source's 80 shows the clipped image is shown.
        assertEquals(60, head(main).getWidth());
        String photo;
        synchronized (server.state()) {
            photo = user().getString("photo");
        }
        // The photo URL saved locally matches the one the upload stored on the server.
        assertEquals(photo, PreferenceUtils.getPhoto(main));
        assertTrue(photo.contains("/pictures/"));
    }

    @Test
    public void shortcuts() throws Exception {
        MainActivity main = mine();
        int[] rows = {R.id.order_layout, R.id.no_payment_layout, R.id.pending_layout, R.id.accepted_layout, R.id.completed_layout};
        // Expected "status" extra for each row in rows; the first row opens the full order list.
        int[] status = {10, 0, 9, 2, 4};
        for (int i = 0; i < rows.length; i++) {
            Intent it = tap(main, rows[i]);
            assertEquals(OrderActivity.class.getName(), it.getComponent().getClassName());
            assertEquals(status[i], it.getExtras().getInt("status"));
        }
        assertEquals(HealthRecordActivity.class.getName(), tap(main, R.id.health_records).getComponent().getClassName());
        assertEquals(DoctorActivity.class.getName(), tap(main, R.id.mine_doctor).getComponent().getClassName());
        assertEquals(FeedbackAndHelpActivity.class.getName(), tap(main, R.id.feedback).getComponent().getClassName());
        // Starting OrderActivity with the intent for the pending row checks that it opens with
        // that extra.
        start(OrderActivity.class, tap(main, R.id.pending_layout));
    }

    @Test
    public void settingsAndLogout() throws Exception {
        login();
        SettingActivity u = start(SettingActivity.class);
        // Before certification the health-record entry leads to certification; after certify it
        // opens the record list, which fills from the server.
        click(u, R.id.rl_health_record);
        assertEquals(CertificationActivity.class.getName(), started(u).getComponent().getClassName());
        certify(ID);
        MainActivity main = mine();
        SettingActivity s = start(SettingActivity.class, tap(main, R.id.setting));
        click(s, R.id.rl_account_setting);
        assertEquals(AccountSettingActivityActivity.class.getName(), started(s).getComponent().getClassName());
        click(s, R.id.rl_health_record);
        android.widget.ListView list = start(HealthRecordLookActivity.class, started(s)).findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() > 0);
        // Pausing the main screen while settings logs out lets it react on resume: the home tab is
        // shown again and the mine tab leads to login.
        ctl.pause();
        click(s, R.id.logout);
        assertTrue(s.isFinishing());
        assertEquals("", Constant.TOKEN);
        assertTrue(PreferenceUtils.getLogoutStatus(main));
        ctl.resume();
        assertTrue(main.mine.isHidden());
        assertFalse(main.homePage.isHidden());
        click(main, R.id.rl_mine);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void accountSettings() throws Exception {
        login();
        AccountSettingActivityActivity a = start(AccountSettingActivityActivity.class);
        assertEquals("未认证", text(a, R.id.status));
        assertEquals(PHONE, text(a, R.id.phone));
        click(a, R.id.change_pwd);
        assertEquals(ChangePasswordActivity.class.getName(), started(a).getComponent().getClassName());
        click(a, R.id.rl_status);
        assertEquals(CertificationActivity.class.getName(), started(a).getComponent().getClassName());
        // A third-party account needs a fresh login before the settings screen shows it.
        synchronized (server.state()) {
            user().put("isThirdParty", true);
        }
        login();
        a = start(AccountSettingActivityActivity.class);
        assertEquals("第三方登录", text(a, R.id.phone));
        assertEquals(View.GONE, a.findViewById(R.id.txt_pwd).getVisibility());
        // performClick returns false when the view has no click listener, so password change
        // cannot be opened.
        assertFalse(a.findViewById(R.id.change_pwd).performClick());
    }

    @Test
    public void changePassword() throws Exception {
        login();
        // The old token is kept to show that a password change issues a new one.
        String old = Constant.TOKEN;
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        type(a, R.id.old_pwd, PASSWORD);
        type(a, R.id.new_pwd, "abcdef");
        type(a, R.id.new_pwd_again, "abcdeg");
        click(a, R.id.submit);
        // Mismatched new passwords are rejected at once and the new-password field is cleared.
        assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.new_pwd));
        type(a, R.id.new_pwd, "abc");
        type(a, R.id.new_pwd_again, "abc");
        click(a, R.id.submit);
        assertEquals(a.getString(R.string.change_password_length), ShadowToast.getTextOfLatestToast());
        type(a, R.id.new_pwd, "abcdef");
        type(a, R.id.new_pwd_again, "abcdef");
        click(a, R.id.submit);
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        assertFalse(old.equals(Constant.TOKEN));
        assertEquals(Constant.TOKEN, PreferenceUtils.getToken(a));
        // With the new token the profile request still returns user 1.
        assertEquals("1", call("GET", Constant.PATIENT_ME, null).getJSONObject("patient").getString("id"));
        synchronized (server.state()) {
            assertEquals("abcdef", user().getString("pwd"));
        }
    }

    @Test
    public void certification() throws Exception {
        MainActivity main = mine();
        Intent it = tap(main, R.id.txt_certification);
        assertEquals(CertificationActivity.class.getName(), it.getComponent().getClassName());
        // Paused while the certification screen runs, so on resume the tab reloads and shows the
        // name.
        ctl.pause();
        CertificationActivity c = start(CertificationActivity.class, it);
        assertEquals(PHONE, text(c, R.id.phone));
        type(c, R.id.name, "张三");
        type(c, R.id.id_card, ID);
        click(c, R.id.tb_right_txt);
        waitForToast("认证成功");
        assertTrue(c.isFinishing());
        ctl.resume();
        waitFor(() -> "张三".equals(mt(main, R.id.name)));
        // Once certified, tapping the name opens the certified details with the same name and ID.
        AuthenticatedActivity a = start(AuthenticatedActivity.class, tap(main, R.id.name));
        assertEquals("张三", text(a, R.id.name));
        assertEquals(ID, text(a, R.id.id_card));
    }

    @Test
    public void bindPhone() throws Exception {
        MainActivity main = mine();
        // With no stored phone, the certification entry opens AddPhoneActivity instead.
        PreferenceUtils.setPhone(main, "");
        AddPhoneActivity a = start(AddPhoneActivity.class, tap(main, R.id.txt_certification));
        String phone = "13900000099";
        type(a, R.id.phone, phone);
        click(a, R.id.get_code);
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(a, R.id.code, server.lastSmsCode(phone));
        click(a, R.id.tb_right_txt);
        waitFor(a::isFinishing);
        // After binding, the flow goes on to certification, and both the stored phone and the
        // server's phone change.
        assertEquals(CertificationActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(phone, PreferenceUtils.getPhone(a));
        synchronized (server.state()) {
            assertEquals(phone, user().getString("phone"));
        }
    }

    @Test
    public void inviteFriends() throws Exception {
        MainActivity main = mine();
        mv(main, R.id.mine_invite).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first invite dialog tries to share and ends with the toast that the
        // WeChat client is missing.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            // A nonzero shareExpire makes the next invite show a different dialog whose message
            // contains "来晚啦".
            server.state().shareExpire = 1;
        }
        mv(main, R.id.mine_invite).performClick();
        // Polling until the latest dialog is no longer d waits for the second dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        AlertDialog late = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(late).getMessage().toString().contains("来晚啦"));
        late.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming that dialog opens another share dialog; its negative button also tries to
        // share.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share != late && share.isShowing());
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpAndFeedback() throws Exception {
        login();
        FeedbackAndHelpActivity h = start(FeedbackAndHelpActivity.class);
        // Questions and answers are paired by index; each question opens QuestionActivity showing
        // its answer.
        int[] q = {R.id.question1, R.id.question2, R.id.question3, R.id.question4, R.id.question5, R.id.question6, R.id.question7};
        int[] ans = {R.string.answer1, R.string.answer2, R.string.answer3, R.string.answer4, R.string.answer5, R.string.answer6, R.string.answer7};
        for (int i = 0; i < 7; i++) {
            click(h, q[i]);
            QuestionActivity qa = start(QuestionActivity.class, started(h));
            assertEquals(h.getString(ans[i]), text(qa, R.id.answer));
        }
        click(h, R.id.rl_call_service);
        // The call intent is started only after the dialog is confirmed.
        confirm();
        Intent call = started(h);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + h.getString(R.string.service_tel), call.getDataString());
        click(h, R.id.rl_feedback);
        FeedbackActivity f = start(FeedbackActivity.class, started(h));
        // Empty feedback is rejected locally.
        click(f, R.id.submit);
        assertEquals(f.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        type(f, R.id.feedback_txt, "太慢了");
        type(f, R.id.phone, "13700000000");
        click(f, R.id.submit);
        waitForToast("提交成功");
        synchronized (server.state()) {
            // The last feedback entry is the one just sent, tied to user 1.
            JSONObject fb = server.state().feedback.getJSONObject(server.state().feedback.size() - 1);
            assertEquals("太慢了", fb.getString("content"));
            assertEquals("13700000000", fb.getString("phone"));
            assertEquals(1, fb.getIntValue("userId"));
        }
    }

    @Test
    public void certificationRules() throws Exception {
        MainActivity main = mine();
        CertificationActivity c = start(CertificationActivity.class, tap(main, R.id.txt_certification));
        // An empty name is rejected before the ID number is checked.
        click(c, R.id.tb_right_txt);
        assertEquals(c.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        type(c, R.id.name, "李四");
        for (String bad : new String[]{"11010119900307001", "110101199002300013", "110101209003070018", "11010190030700A"}) {
            ShadowToast.reset();
            type(c, R.id.id_card, bad);
            click(c, R.id.tb_right_txt);
            // Each bad number gives the same error toast; passing bad as the message names the
            // value that failed.
            assertEquals(bad, c.getString(R.string.id_card_error), ShadowToast.getTextOfLatestToast());
        }
        // A lowercase x as the last character is accepted, and this ID shows the female icon.
        type(c, R.id.id_card, "11010119900307002x");
        click(c, R.id.tb_right_txt);
        waitForToast("认证成功");
        main.mine.refresh();
        waitFor(() -> "李四".equals(mt(main, R.id.name)));
        assertEquals(R.drawable.female, shadowOf(((android.widget.ImageView) mv(main, R.id.sex)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverRefusals() throws Exception {
        login();
        String token = Constant.TOKEN;
        ChangePasswordActivity p = start(ChangePasswordActivity.class);
        // A wrong old password is refused by the server; the token stays the same and the screen
        // stays open.
        type(p, R.id.old_pwd, "654321");
        type(p, R.id.new_pwd, "abcdef");
        type(p, R.id.new_pwd_again, "abcdef");
        click(p, R.id.submit);
        waitForToast("原密码错误");
        assertEquals(token, Constant.TOKEN);
        assertFalse(p.isFinishing());
        AddPhoneActivity a = start(AddPhoneActivity.class);
        type(a, R.id.phone, "13800000001");
        click(a, R.id.get_code);
        // Binding a phone that already has an account is refused at the code request.
        waitForToast("该手机号已注册");
        type(a, R.id.phone, "13900000098");
        click(a, R.id.get_code);
        waitFor(() -> server.lastSmsCode("13900000098") != null);
        // Chooses a code that is certainly different from the one sent.
        type(a, R.id.code, "000000".equals(server.lastSmsCode("13900000098")) ? "111111" : "000000");
        click(a, R.id.tb_right_txt);
        waitForToast("验证码错误");
        // The refused code starts no next screen and leaves the server phone as PHONE.
        assertNull(started(a));
        synchronized (server.state()) {
            assertEquals(PHONE, user().getString("phone"));
        }
    }
}
