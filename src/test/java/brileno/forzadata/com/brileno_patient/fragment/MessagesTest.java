package brileno.forzadata.com.brileno_patient.fragment;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.ServerTest;
import brileno.forzadata.com.brileno_patient.ui.MainActivity;
import brileno.forzadata.com.brileno_patient.ui.StartPageActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.YunXinUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends ServerTest {

    /** Splash with a saved session: IM token from YUNXIN, saved with the account id, IM login. */
    @Test
    public void imLoginFromSplash() throws Exception {
        login();
        // The account id and isFirstIn are saved, so the splash skips the guide and logs in to IM
        // with this account. Clearing the IM token makes the wait below see a newly fetched one.
        PreferenceUtils.setAccid(RuntimeEnvironment.getApplication(), Constant.AccountId);
        PreferenceUtils.setIsFirstIn(RuntimeEnvironment.getApplication(), true);
        Preferences.saveUserToken(null);
        Activity splash = start(StartPageActivity.class);
        // 1100 ms of virtual time covers the splash delay before the main screen starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        waitFor(() -> Preferences.getUserToken() != null);
        synchronized (server.state()) {
            assertEquals(server.state().user(1).getString("imToken"), Preferences.getUserToken());
        }
        assertEquals("1", Preferences.getUserAccount());
        waitFor(() -> "1".equals(AuthService.getAccount()));
    }

    /** No account id saved: the IM stand-in refuses the login. */
    @Test
    public void imLoginRefused() throws Exception {
        login();
        // The session token stays valid; only the account id is cleared.
        Constant.AccountId = "";
        YunXinUtil.login();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.login_failed));
    }

    /** A stale session token: the fetch's 401 stays silent (no relogin dialog) and no IM login follows. */
    @Test
    public void imLoginStaleSession() throws Exception {
        Preferences.saveUserToken(null);
        Constant.DIALOG = null;
        Constant.TOKEN = "stale";
        Constant.AccountId = "1";
        YunXinUtil.login();
        // Here waitFor just steps the looper for 2 real seconds, long enough for any answer or
        // dialog to arrive.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(Constant.DIALOG);
        assertNull(Preferences.getUserToken());
    }

    /** Recent conversations of the IM account, newest first; refreshed on the login's event and on the tab. */
    @Test
    public void messagesTab() throws Exception {
        // Two sessions are opened under IM account 1: 9 with a display name, then 8 without one,
        // so 8 is the newer. Switching IM to a new account afterwards means the list fills only
        // after the app logs account 1 back in.
        AuthService im = NIMClient.getService(AuthService.class);
        im.login(new LoginInfo("1", "t"));
        SessionHelper.startP2PSession(RuntimeEnvironment.getApplication(), "9", "王医生");
        SessionHelper.startP2PSession(RuntimeEnvironment.getApplication(), "8");
        im.login(new LoginInfo("other" + System.nanoTime(), "t"));
        login();
        MainActivity a = start(MainActivity.class);
        click(a, R.id.rl_msg);
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.fragmentLayout)).getChildAt(1)
                .findViewById(R.id.list_view);
        // Before YunXinUtil.login the IM account is the other one, so the list is empty.
        assertEquals(0, list.getAdapter().getCount());
        YunXinUtil.login();
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // Newest first, and a conversation without a display name shows its account id.
        assertEquals("8", name(list, 0));
        assertEquals("王医生", name(list, 1));
        list.performItemClick(null, 1, 1);
        assertEquals("9", SessionHelper.lastOpened);
        click(a, R.id.rl_home);
        click(a, R.id.rl_msg);
        // Opening session 9 made it the most recent, so after the tab is shown again it comes
        // first.
        assertEquals("王医生", name(list, 0));
    }

    /**
     * Builds row i from the adapter directly, so it works whether or not the row is laid out.
     */
    private static String name(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.message_item_name);
    }
}
