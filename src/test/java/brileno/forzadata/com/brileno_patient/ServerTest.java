package brileno.forzadata.com.brileno_patient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the server stand-in on a free port, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    public static final String PHONE = "13800000000", PASSWORD = "123456";
    protected static AppServer server;

    @Before
    public void startServer() throws Exception {
        // One stand-in per Robolectric sandbox (tests of another @Config run in another one).
        if (server == null) server = AppServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The app's statics outlive each test's application and activities. VolleyHttp would keep
        // the first test's context, and its queue answers cut off by a test's end, on which later
        // requests to the same URL wait: each test gets its own.
        Field instance = VolleyHttp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = VolleyHttp.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            RequestQueue old = (RequestQueue) queue.get(instance.get(null));
            if (old != null) old.stop();
            instance.set(null, null);
        }
        VolleyHttp.init(RuntimeEnvironment.getApplication());
        KJActivityStack.create().AppExit(null);
        // A bus of its own per test: screens of earlier tests are never destroyed, so stay subscribed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Constant.REFRESH = false;
        Constant.CHANGE_ORDER = false;
        Constant.SHOWHOME = false;
        Constant.HEAD_BITMAP = null;
        Constant.DIALOG = null;
        Constant.TOKEN = "";
        Constant.AccountId = "";
    }

    /** Runs the main looper until the condition holds, while Volley's threads fetch (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs phone (password PASSWORD) in at the stand-in and takes its token; answers the session. */
    public static JSONObject token(String phone) throws Exception {
        JSONObject data = call("POST", Constant.LOGIN, "{\"id\":\"" + phone + "\",\"pwd\":\"" + PASSWORD + "\",\"type\":1}");
        Constant.TOKEN = data.getString("X_AUTH_TOKEN");
        return data;
    }

    /** Logs the seed patient in at the stand-in and stores the session as the app's login does. */
    public static void login() throws Exception {
        JSONObject data = token(PHONE);
        Constant.AccountId = data.getString("accid");
        PreferenceUtils.setToken(RuntimeEnvironment.getApplication(), Constant.TOKEN);
        PreferenceUtils.setLogoutStatus(RuntimeEnvironment.getApplication(), false);
        PreferenceUtils.setPhone(RuntimeEnvironment.getApplication(), PHONE);
        SessionManager.getInstance().setPatientInfo(
                call("GET", Constant.PATIENT_ME, null).toJavaObject(PatientInfo.class));
    }

    /** A request to the stand-in outside the app, with the current token; answers the envelope's data. */
    public static JSONObject call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
        c.setRequestMethod(method);
        c.setRequestProperty("X-AUTH-TOKEN", Constant.TOKEN);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject envelope = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Object data = envelope.get("data");
            return data instanceof JSONObject ? (JSONObject) data : envelope;
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, intent(type));
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** A blank w x h PNG in the app's cache directory, as a picked picture. */
    public static File png(int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + w + ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    /** The next screen the activity started, and its class. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Presses 确定 on the dialog shown last. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("not clickable: " + id, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
