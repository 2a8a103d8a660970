package brileno.forzadata.com.brileno_patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import brileno.forzadata.com.brileno_patient.domain.CustomPicture;
import brileno.forzadata.com.brileno_patient.fragment.CommunityFragment;
import brileno.forzadata.com.brileno_patient.fragment.HomePageFragment;
import brileno.forzadata.com.brileno_patient.fragment.MessageFragment;
import brileno.forzadata.com.brileno_patient.fragment.MineFragment;
import brileno.forzadata.com.brileno_patient.ui.*;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.view.showtips.ShowTipsView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, guide, the main tabs and the home screen, from the launcher or their screen. */
public class StartMainTest extends ServerTest {

    /**
     * The application of the current Robolectric sandbox, which holds the preferences the app
     * reads.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span,
     * without waiting in real time; e.g. idle(900) runs a task posted with a 1000 ms delay only
     * after a further idle(100).
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * started() gives null when nothing was started, so this throws a NullPointerException instead
     * of returning a name.
     */
    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * A dot counts as lit when its drawable is a GradientDrawable whose colour equals app_color;
     * any other drawable makes the cast throw.
     */
    private static boolean lit(Activity a, int dot) {
        return ((GradientDrawable) ((ImageView) a.findViewById(dot)).getDrawable()).getColor().getDefaultColor()
                == a.getResources().getColor(R.color.app_color);
    }

    /**
     * Sends both halves of a key press, so the screen sees one whole press whether it acts on key
     * down or on key up.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The banner page the pager shows. */
    private static View page(ViewPager pager) {
        // ViewPager places the page for item n at left = n × width, so the current page is the
        // child at currentItem × width; e.g. item 7 at width 480 sits at left 3360.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /**
     * The tips overlay is a direct child of the decor view; null means it is not showing.
     */
    private static ShowTipsView tips(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowTipsView) return (ShowTipsView) decor.getChildAt(i);
        }
        return null;
    }

    private static JSONObject state(boolean banner, int i) {
        synchronized (server.state()) {
            return (banner ? server.state().banners : server.state().doctors).getJSONObject(i);
        }
    }

    /**
     * The four fragments are compared in the order home, community, messages, mine. Exactly the
     * fragment of class frags[shown] must be visible, and only its tab label may carry app_color.
     */
    private static void assertTab(MainActivity m, int shown) {
        Class<?>[] frags = {HomePageFragment.class, CommunityFragment.class, MessageFragment.class, MineFragment.class};
        int[] texts = {R.id.ctv_home, R.id.ctv_community, R.id.ctv_msg, R.id.ctv_mine};
        List<Fragment> all = m.getSupportFragmentManager().getFragments();
        assertEquals(4, all.size());
        for (Fragment f : all) assertEquals(f.getClass() != frags[shown], f.isHidden());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == shown, ((CheckedTextView) m.findViewById(texts[i])).getCurrentTextColor()
                    == m.getResources().getColor(R.color.app_color));
        }
    }

    /**
     * On a first launch the splash opens the guide. With a saved session and isFirstIn set, it
     * instead restores the session from preferences, opens the main screen and logs in to IM.
     */
    @Test
    public void launchOpensGuideFirstThenMainWithSession() throws Exception {
        Activity splash = start(StartPageActivity.class);
        // Nothing has started after 900 ms, and the guide has started after 1000 ms, so the splash
        // delay lies in (900, 1000] ms.
        idle(900);
        assertNull(started(splash));
        idle(100);
        assertEquals(GuideActivity.class.getName(), cls(started(splash)));
        assertTrue(splash.isFinishing());

        // The session is saved only in preferences: the Constant copies are cleared so the splash
        // must restore them, and the IM token is cleared so the wait below sees the splash fetch a
        // new one.
        login();
        PreferenceUtils.setAccid(app(), Constant.AccountId);
        PreferenceUtils.setIsFirstIn(app(), true);
        String token = Constant.TOKEN;
        Constant.TOKEN = Constant.AccountId = "";
        Preferences.saveUserToken(null);
        splash = start(StartPageActivity.class);
        idle(1000);
        assertEquals(MainActivity.class.getName(), cls(started(splash)));
        assertEquals(token, Constant.TOKEN);
        assertEquals("1", Constant.AccountId);
        waitFor(() -> Preferences.getUserToken() != null);
        synchronized (server.state()) {
            assertEquals(server.state().user(1).getString("imToken"), Preferences.getUserToken());
        }
        assertEquals("1", AuthService.getAccount());
    }

    /**
     * The guide has three pages with one dot each. The use button is hidden before the last page,
     * back is ignored, and use records isFirstIn and opens the main screen.
     */
    @Test
    public void guidePagesDotsUseAndNoBack() {
        GuideActivity g = start(GuideActivity.class);
        ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(lit(g, R.id.dot1));
        pager.setCurrentItem(1);
        assertTrue(lit(g, R.id.dot2));
        assertFalse(lit(g, R.id.dot1));
        // click() at the end asserts performClick returns true, so the button must be usable on
        // the last page.
        assertEquals(View.GONE, g.findViewById(R.id.use).getVisibility());
        pager.setCurrentItem(2);
        assertTrue(lit(g, R.id.dot3));
        back(g);
        assertFalse(g.isFinishing());
        click(g, R.id.use);
        assertTrue(PreferenceUtils.getIsFirstIn(app()));
        assertEquals(MainActivity.class.getName(), cls(started(g)));
        assertTrue(g.isFinishing());
    }

    /**
     * With logout status true, messages and mine send the user to login and the home tab stays
     * shown. Once logged in, each row switches its own tab.
     */
    @Test
    public void tabsSwitchAndMessagesAndMineNeedLogin() throws Exception {
        login();
        PreferenceUtils.setLogoutStatus(app(), true);
        MainActivity m = start(MainActivity.class);
        click(m, R.id.rl_msg);
        assertEquals(LoginActivity.class.getName(), cls(started(m)));
        click(m, R.id.rl_mine);
        assertEquals(LoginActivity.class.getName(), cls(started(m)));
        assertTab(m, 0);
        PreferenceUtils.setLogoutStatus(app(), false);
        int[] rows = {R.id.rl_community, R.id.rl_msg, R.id.rl_mine, R.id.rl_home};
        // rows are listed in the tab order shifted by one, so row i shows tab (i + 1) % 4; e.g. i
        // = 3 is rl_home, tab 0.
        for (int i = 0; i < 4; i++) {
            click(m, rows[i]);
            assertTab(m, (i + 1) % 4);
        }
    }

    /**
     * Banners are fetched, saved to preferences and scrolled automatically, and a click opens
     * their page. When offline, the saved banners are still shown and still open their pages.
     */
    @Test
    public void bannerSavedScrollsOpensPageAndShowsOffline() throws Exception {
        // These statics outlive each test, so they are cleared to start the home screen as on a
        // fresh launch.
        Constant.imageIdList = null;
        Constant.cps = null;
        MainActivity m = start(MainActivity.class);
        waitFor(() -> PreferenceUtils.getBanner(app()) != null);
        List<CustomPicture> saved = PreferenceUtils.getBanner(app());
        assertEquals(state(true, 4).getString("pic_url"), saved.get(4).getPic_url());
        ViewPager pager = (ViewPager) m.findViewById(R.id.view_pager);
        idle(3000);
        // The pager item can run past 4, so the banner index is the item modulo 5; e.g. item 6
        // shows banner 1.
        int shown = pager.getCurrentItem() % 5;
        assertNotEquals(0, pager.getCurrentItem());
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5};
        for (int i = 0; i < 5; i++) assertEquals(i == shown, lit(m, dots[i]));
        page(pager).performClick();
        Intent web = started(m);
        assertEquals(WebViewActivity.class.getName(), cls(web));
        assertEquals(state(true, shown).getString("web_url"), web.getStringExtra("url"));
        assertEquals(state(true, shown).getString("information"), web.getStringExtra("title"));

        Constant.imageIdList = null;
        Constant.cps = null;
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            m = start(MainActivity.class);
            waitForToast("请检查网络");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        pager = (ViewPager) m.findViewById(R.id.view_pager);
        shown = pager.getCurrentItem() % 5;
        page(pager).performClick();
        assertEquals(state(true, shown).getString("web_url"), started(m).getStringExtra("url"));
    }

    @Test
    public void hotDoctorsShowAndOpenDoctorOrLogin() throws Exception {
        MainActivity m = start(MainActivity.class);
        final ListView list = (ListView) m.findViewById(R.id.hot_doctor);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        final View row = list.getChildAt(0);
        JSONObject d = state(false, 0);
        assertEquals(d.getString("name"), ((TextView) row.findViewById(R.id.name)).getText().toString());
        JSONObject job = d.getJSONObject("job");
        assertEquals(job.getString("title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(job.getString("hospital"), ((TextView) row.findViewById(R.id.hospital)).getText().toString());
        assertEquals(job.getString("department"), ((TextView) row.findViewById(R.id.department)).getText().toString());
        // The head picture is fetched separately, so it is awaited before the row counts as
        // complete.
        waitFor(() -> ((ImageView) row.findViewById(R.id.head_photo)).getDrawable() != null);
        list.performItemClick(row, 0, 0);
        assertEquals(LoginActivity.class.getName(), cls(started(m)));
        PreferenceUtils.setLogoutStatus(app(), false);
        list.performItemClick(row, 0, 0);
        Intent info = started(m);
        assertEquals(DoctorInfoActivity.class.getName(), cls(info));
        assertEquals(d.getLongValue("id"), info.getLongExtra("id", 0));
    }

    /**
     * While logged out the card button leads to login. After that, each of the five cards opens
     * its own screen.
     */
    @Test
    public void serviceCardsOpenTheirScreensOrLogin() {
        MainActivity m = start(MainActivity.class);
        click(m, R.id.press_button);
        assertEquals(LoginActivity.class.getName(), cls(started(m)));
        PreferenceUtils.setLogoutStatus(app(), false);
        Class<?>[] screens = {ConsultationActivity.class, DoctorActivity.class, ReservationActivity.class,
                ExaminationActivity.class, OperationActivity.class};
        Gallery gallery = (Gallery) m.findViewById(R.id.gallery);
        for (int k = 0; k < 5; k++) {
            // 1073741820 = 5 × 214748364, so position 1073741820 + k leaves remainder k, and card
            // k of the five is selected; idle(10) lets the selection settle before the press.
            gallery.setSelection(1073741820 + k);
            idle(10);
            click(m, R.id.press_button);
            assertEquals(screens[k].getName(), cls(started(m)));
        }
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        start(MainActivity.class);
        // The check runs on Volley's threads, so 1.5 s of real time passes while the looper is
        // stepped to deliver any answer.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) idle(50);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        synchronized (server.state()) {
            server.state().versionCode = BuildConfig.VERSION_CODE + 1;
        }
        try {
            MainActivity m = start(MainActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(d).getTitle().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
            Intent download = started(m);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(Constant.DOWNLOAD, download.getDataString());
        } finally {
            synchronized (server.state()) {
                server.state().versionCode = BuildConfig.VERSION_CODE;
            }
        }
    }

    /**
     * The tips overlay shows over the card button after 500 ms, and 知道了 removes it. It does not
     * come back on a later main screen, so its once-only state outlives the first screen.
     */
    @Test
    public void tipsShowOnceOverTheCardButton() {
        MainActivity m = start(MainActivity.class);
        idle(500);
        ShowTipsView t = tips(m);
        assertEquals("知道了", ((TextView) t.getChildAt(0)).getText().toString());
        t.getChildAt(0).performClick();
        assertNull(tips(m));
        m = start(MainActivity.class);
        idle(1000);
        assertNull(tips(m));
    }

    /**
     * The first back press shows a toast. A second press after 2001 ms counts as a first press
     * again and shows another toast. A press 1900 ms after that closes the screen without a toast,
     * so the window lies in [1900, 2001) ms.
     */
    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity m = start(MainActivity.class);
        back(m);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        idle(2001);
        back(m);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(m.isFinishing());
        idle(1900);
        back(m);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(m.isFinishing());
    }
}
