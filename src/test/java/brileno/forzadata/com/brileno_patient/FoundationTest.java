/*
 * Checks that VolleyHttp gives typed callbacks a parsed entity or a failure message, that
 * @BindView binds a title and a click listener in a real activity, and the ID-card and StringUtils
 * rules. The request test shares the two-slot got array: slot 0 takes a success value, slot 1 a
 * failure message, and each phase clears the slot the previous phase filled so that await waits
 * for a fresh result.
 */
package brileno.forzadata.com.brileno_patient;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.kymjs.kjframe.utils.StringUtils;

import java.util.List;

import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.ui.FeedbackAndHelpActivity;
import brileno.forzadata.com.brileno_patient.ui.QuestionActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.IdcardUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.DoctorListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.LoginCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.StringCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.LoginResult;

import static org.junit.Assert.*;

/** The HTTP layer's typed callbacks, @BindView, and the ID-card and string rules. */
public class FoundationTest extends ServerTest {
    private final Object[] got = new Object[2];

    private void await() throws Exception {
        // The condition holds once either callback has stored a value.
        waitFor(() -> got[0] != null || got[1] != null);
    }

    @Test
    public void typedCallbacksGetEntityOrServerMessage() throws Exception {
        VolleyHttp.getInstance().get(Constant.HOT_DOCTOR, false, new DoctorListCallBack() {
            public void onSuccess(List<Doctor> e) { got[0] = e; }
            public void onFailed(String m) { got[1] = m; }
        }, null);
        await();
        List<Doctor> doctors = (List<Doctor>) got[0];
        // Takes the expected hospital from the server state while holding that object's lock, and
        // compares it with the nested job field of the first parsed Doctor.
        synchronized (server.state()) {
            assertEquals(server.state().doctors.getJSONObject(0).getJSONObject("job").getString("hospital"),
                    doctors.get(0).getJob().getHospital());
        }

        got[0] = null;
        // With a wrong password the login must fail and pass the server's message to onFailed
        // instead of a LoginResult.
        VolleyHttp.getInstance().postJson(Constant.LOGIN, new JSONObject("{\"id\":\"" + PHONE + "\",\"pwd\":\"bad\",\"type\":1}"),
                false, new LoginCallBack() {
                    public void onSuccess(LoginResult e) { got[0] = e; }
                    public void onFailed(String m) { got[1] = m; }
                });
        await();
        assertEquals("密码错误", got[1]);

        got[1] = null;
        // This request must end in onFailed: the success slot stays null and a message arrives.
        VolleyHttp.getInstance().get(Constant.AGREEMENT_URL, false, new StringCallBack() {
            public void onSuccess(String e) { got[0] = e; }
            public void onFailed(String m) { got[1] = m; }
        }, null);
        await();
        assertNull(got[0]);
        assertNotNull(got[1]);
    }

    @Test
    public void bindViewBindsFieldsAndClicks() {
        Activity a = start(FeedbackAndHelpActivity.class);
        assertEquals(a.getString(R.string.help_feedback), text(a, R.id.tb_title));
        // Clicking the bound question3 view must start QuestionActivity with num 3.
        click(a, R.id.question3);
        android.content.Intent next = started(a);
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("num", 0));
    }

    @Test
    public void idcardRules() {
        // Accepts an X check character in either case and a 15-digit number.
        assertTrue(IdcardUtils.validateCard("11010519491231002X"));
        assertTrue(IdcardUtils.validateCard("11010519491231002x"));
        assertTrue(IdcardUtils.validateCard("110105491231002"));
        // Rejects a wrong check digit, month 13, a 16-digit length and null.
        assertFalse(IdcardUtils.validateCard("110105194912310021"));
        assertFalse(IdcardUtils.validateCard("110105194913310028"));
        assertFalse(IdcardUtils.validateCard("1101051949123100"));
        assertFalse(IdcardUtils.validateCard(null));
        assertEquals("F", IdcardUtils.getGenderByIdCard("11010519491231002X"));
        assertEquals("M", IdcardUtils.getGenderByIdCard("110105491231001"));
    }

    @Test
    public void stringRules() {
        assertTrue(StringUtils.isEmpty((CharSequence) null));
        assertTrue(StringUtils.isEmpty(""));
        // Only length counts, so a single space isn't empty.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmpty("a", "", "b"));
        assertFalse(StringUtils.isEmpty("a", "b"));
        assertTrue(StringUtils.isPhone("13800000000"));
        assertFalse(StringUtils.isPhone("12800000000"));
        assertFalse(StringUtils.isPhone("1380000000"));
        assertTrue(StringUtils.isPassword("abc123"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("abc 123"));
        // Non-lenient parsing accepts 29 February only in a leap year; slashes already fail the
        // pattern.
        assertTrue(StringUtils.isValidDate("2024-02-29"));
        assertFalse(StringUtils.isValidDate("2023-02-29"));
        assertFalse(StringUtils.isValidDate("2023/02/01"));
        // The space becomes %20 and the Chinese character becomes its three UTF-8 bytes.
        assertEquals("a%20%E5%8C%BB", StringUtils.toUtf8String("a 医"));
        assertEquals("0000000042", StringUtils.getOrderNum("42"));
    }
}
