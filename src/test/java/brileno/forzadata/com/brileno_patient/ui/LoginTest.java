/*
 * Drives the login, registration, password-reset, activation and session-expiry screens under
 * Robolectric against the shared server from ServerTest, then checks toasts, started intents,
 * local preferences and the server's user records. Each screen is started from the intent the
 * previous one launched (started), so every test follows the real navigation. The helpers build on
 * one another: toastOn clicks and waits for a fresh toast, code uses it to request an SMS and
 * reads the code back, and assertLoggedIn checks that the token, account id, phone and password
 * agree across Constant, PreferenceUtils, AuthService, SessionManager and the server.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    /** Clicks and waits for the toast. */
    private static void toastOn(Activity a, int id, String toast) throws Exception {
        // Clearing toasts first means an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        waitForToast(toast);
    }

    /** A user of the stand-in without a password, as a school makes it. */
    private static String newUser(String phone) {
        State st = server.state();
        // Holding the state's lock keeps nextId and the add together, so another writer on the
        // same lock cannot take the same id in between.
        synchronized (st) {
            JSONObject u = new JSONObject();
            // No "pwd" key is set, so this account has no password; logging in with it leads to
            // activation, as accountWithoutPasswordOpensActivation checks.
            u.put("id", st.nextId());
            u.put("phone", phone);
            st.users.add(u);
        }
        return phone;
    }

    /** Gets the code on a screen with get_code, as the user reads it from the SMS. */
    private static String code(Activity a, String phone) throws Exception {
        // Waiting for the sent toast before reading lastSmsCode ensures the request has finished
        // and the code is recorded.
        toastOn(a, R.id.get_code, "验证码已发送");
        return server.lastSmsCode(phone);
    }

    private static void assertLoggedIn(Activity a, String phone, String pwd) throws Exception {
        // Waits for the screen to finish, then checks the token and ids it saved; the profile and
        // AuthService account arrive later, so those two checks poll.
        waitFor(a::isFinishing);
        assertFalse(Constant.TOKEN.isEmpty());
        assertEquals(Constant.TOKEN, PreferenceUtils.getToken(RuntimeEnvironment.getApplication()));
        assertEquals(Constant.AccountId, PreferenceUtils.getAccid(RuntimeEnvironment.getApplication()));
        // The server stores the id as a number, so it is turned into a string before comparing it
        // with AccountId.
        assertEquals(String.valueOf(server.state().userByPhone(phone).get("id")), Constant.AccountId);
        assertEquals(phone, PreferenceUtils.getPhone(RuntimeEnvironment.getApplication()));
        assertEquals(pwd, PreferenceUtils.getPassword(RuntimeEnvironment.getApplication())); // kept only by the reset screens
        assertFalse(PreferenceUtils.getLogoutStatus(RuntimeEnvironment.getApplication()));
        waitFor(() -> Constant.AccountId.equals(AuthService.getAccount()));
        waitFor(() -> SessionManager.getInstance().getPatientInfo() != null
                && phone.equals(SessionManager.getInstance().getPatientInfo().getPatient().getPhone()));
    }

    @Test
    public void logIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_mine);
        // While logged out, tapping the mine tab starts LoginActivity; started(main) hands that
        // intent over.
        LoginActivity a = start(LoginActivity.class, started(main));
        // The three toasts show the check order: phone first, then password, then the server's
        // wrong-password reply, after which the screen stays open.
        toastOn(a, R.id.login, "请输入手机号");
        type(a, R.id.phone, PHONE);
        toastOn(a, R.id.login, "请输入密码");
        type(a, R.id.password, "654321");
        toastOn(a, R.id.login, "密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.password, PASSWORD);
        click(a, R.id.login);
        assertLoggedIn(a, PHONE, "");
        // Once logged in, tapping the mine tab starts nothing, so started returns null.
        click(main, R.id.rl_mine);
        assertNull(started(main));
    }

    @Test
    public void accountWithoutPasswordOpensActivation() throws Exception {
        String phone = newUser("13700000001");
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.phone, phone);
        type(a, R.id.password, "whatever");
        click(a, R.id.login);
        // The activation screen starts only after the server replies, so the test polls before
        // taking the intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = started(a);
        assertEquals(AccountActivationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(phone, i.getStringExtra(AccountActivationActivity.PHONE));
        // The token stays empty because no login happened.
        assertTrue(Constant.TOKEN.isEmpty());
    }

    @Test
    public void register() throws Exception {
        String phone = "13700000002";
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register);
        RegisterActivity a = start(RegisterActivity.class, started(login));
        type(a, R.id.phone, phone);
        String code = code(a, phone);
        // The countdown may already have ticked once, so either 60 or 59 is accepted; idling 30
        // seconds moves it to 30 or 29.
        assertTrue(text(a, R.id.get_code).matches("(60|59)秒后重发"));
        assertFalse(a.findViewById(R.id.get_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.get_code).matches("(30|29)秒后重发"));
        // Another 31 seconds makes 61 in all, past the 60-second countdown, so the button resets
        // and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(a, R.id.get_code));
        assertTrue(a.findViewById(R.id.get_code).isEnabled());
        // The code fetched before the countdown is still accepted afterwards.
        type(a, R.id.code, code);
        type(a, R.id.password, "abc123");
        type(a, R.id.invite_code, "880001");
        click(a, R.id.register);
        assertLoggedIn(a, phone, "");
        // Registering also finishes the login screen, so going back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals("880001", server.state().userByPhone(phone).getString("inviteFromCode"));
    }

    @Test
    public void agreement() throws Exception {
        RegisterActivity r = start(RegisterActivity.class);
        click(r, R.id.terms);
        WebViewActivity a = start(WebViewActivity.class, started(r));
        assertEquals("用户协议", text(a, R.id.tb_title));
        assertEquals(Constant.AGREEMENT_URL, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void forgotPassword() throws Exception {
        String phone = newUser("13700000003");
        // Gives the account an existing password so the reset is shown to replace it.
        server.state().userByPhone(phone).put("pwd", "old123");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forget_pwd);
        ForgetPwdActivity a = start(ForgetPwdActivity.class, started(login));
        type(a, R.id.username, phone);
        type(a, R.id.code, code(a, phone));
        type(a, R.id.password, "new123");
        click(a, R.id.set_new_pwd);
        assertLoggedIn(a, phone, "new123");
        assertTrue(login.isFinishing());
    }

    @Test
    public void setFirstPassword() throws Exception {
        String phone = newUser("13700000004");
        // The phone reaches the activation screen only through the PHONE extra; the screen shows
        // it in a field the user cannot edit.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AccountActivationActivity.class).putExtra(AccountActivationActivity.PHONE, phone);
        AccountActivationActivity a = start(AccountActivationActivity.class, i);
        assertEquals(phone, text(a, R.id.username));
        assertFalse(a.findViewById(R.id.username).isEnabled());
        type(a, R.id.code, code(a, phone));
        type(a, R.id.password, "first1");
        click(a, R.id.set_new_pwd);
        assertLoggedIn(a, phone, "first1");
    }

    @Test
    public void sessionExpiry() throws Exception {
        login();
        // A token the server rejects makes the password change fail with the expired-session
        // dialog.
        Constant.TOKEN = "stale";
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        type(a, R.id.old_pwd, PASSWORD);
        type(a, R.id.new_pwd, "999999");
        type(a, R.id.new_pwd_again, "999999");
        click(a, R.id.submit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证失效，请重新登录", shadowOf(d).getMessage().toString());
        // The logout flag is already set before the dialog's button is pressed.
        assertTrue(PreferenceUtils.getLogoutStatus(RuntimeEnvironment.getApplication()));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        // The refused request left the server password unchanged.
        assertEquals(PASSWORD, server.state().userByPhone(PHONE).getString("pwd"));
    }

    /** The stand-in's refusals reach the screens, and the local checks come first. */
    @Test
    public void refusals() throws Exception {
        // An already registered phone is refused at the code request, and the button stays enabled
        // because no countdown began.
        RegisterActivity r = start(RegisterActivity.class);
        type(r, R.id.phone, PHONE);
        toastOn(r, R.id.get_code, "该手机号已注册");
        assertTrue(r.findViewById(R.id.get_code).isEnabled());
        String phone = "13700000005";
        type(r, R.id.phone, phone);
        // Missing code and a too-short password are rejected locally, before any SMS is requested.
        toastOn(r, R.id.register, "请输入验证码");
        type(r, R.id.code, "000000");
        type(r, R.id.password, "12");
        toastOn(r, R.id.register, "密码须为6-16位字母或数字");
        type(r, R.id.password, "abc123");
        code(r, phone);
        // Prefixing "x" makes the code wrong whatever the real code is; no user is created.
        type(r, R.id.code, "x" + server.lastSmsCode(phone));
        toastOn(r, R.id.register, "验证码错误");
        assertNull(server.state().userByPhone(phone));

        ForgetPwdActivity f = start(ForgetPwdActivity.class);
        type(f, R.id.username, "13700000006");
        // Reset refuses a phone with no account before sending a code.
        toastOn(f, R.id.get_code, "该手机号尚未注册");
        type(f, R.id.username, PHONE);
        code(f, PHONE);
        type(f, R.id.code, "x");
        type(f, R.id.password, "zzz999");
        toastOn(f, R.id.set_new_pwd, "验证码错误");
        assertFalse(f.isFinishing());
        // The failed reset left PHONE's password unchanged.
        assertEquals(PASSWORD, server.state().userByPhone(PHONE).getString("pwd"));
    }
}
