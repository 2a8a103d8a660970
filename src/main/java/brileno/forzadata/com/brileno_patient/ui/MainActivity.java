/*
 * Main screen with four tabs (home, community, messages, mine). Each tab's fragment sits in one
 * container and is switched by hiding and showing it. onCreate starts three network loads: the
 * patient profile, the hot-doctor list and the banner pictures. The last two hand their results to
 * the home fragment, and the profile is stored in the session. An update check also runs after a
 * short delay. The fields currentItem and index are shared by onClick and onResume and always
 * index the same order: tabs, ctvs and fragments all run home 0, community 1, messages 2, mine 3.
 * The back key needs two presses within 2000 ms to exit the app.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.CustomPicture;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.fragment.CommunityFragment;
import brileno.forzadata.com.brileno_patient.fragment.HomePageFragment;
import brileno.forzadata.com.brileno_patient.fragment.MessageFragment;
import brileno.forzadata.com.brileno_patient.fragment.MineFragment;
import brileno.forzadata.com.brileno_patient.update.UpdateHelper;
import brileno.forzadata.com.brileno_patient.utils.ActivityStack;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.CustomPictureCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.DoctorListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.PatientInfoCallBack;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;
import brileno.forzadata.com.brileno_patient.view.showtips.ShowTipsBuilder;
import brileno.forzadata.com.brileno_patient.view.showtips.ShowTipsView;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class MainActivity extends KJActivity implements View.OnClickListener {
    private CheckedTextView ctv_home, ctv_community, ctv_msg, ctv_mine;
    private RelativeLayout rl_home, rl_community, rl_msg, rl_mine;
    private RadioButton rb_home, rb_community, rb_msg, rb_mine;
    /**
     * Alias of the activity, used from the anonymous callbacks and runnables below.
     */
    private Activity aty = this;
    /**
     * Position of the visible fragment. It starts at 0 because initWidget leaves only the home
     * fragment shown; index holds the tab picked by the last click.
     */
    private int currentItem = 0;
    private int index = 0;
    /**
     * Bound to the main looper. It carries the request retries and the back-press reset, and all
     * of them are removed in onDestroy.
     */
    protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());
    HomePageFragment homePage;
    MessageFragment msg;
    MineFragment mine;
    private LayoutInflater inflater;
    private Dialog dialog;
    private PatientInfo userInfo;
    /**
     * True only during the 2000 ms window after a first back press.
     */
    private boolean isOnKeyBacking;
    private ArrayList<CheckedTextView> ctvs;
    private ArrayList<RelativeLayout> tabs;
    CommunityFragment community;
    private BaseFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded into the shared Constant before any of the requests below is issued.
        Constant.TOKEN = PreferenceUtils.getToken(this);
        KJLoger.debug("Constant.TOKEN=" + Constant.TOKEN);
        // The three request callbacks use homePage, which exists once super.onCreate has run
        // setRootView and initWidget.
        initCustomizePictures();
        initHotDoctor();

        // This is a separate Handler from mMainLoopHandler, so removeCallbacksAndMessages in
        // onDestroy does not cancel the pending update check.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UpdateHelper updateHelper = new UpdateHelper.Builder(aty)
                        .checkUrl(Constant.CHECK_VERSION)
                        .isAutoInstall(false)
                        .build();
                updateHelper.check();
            }
        }, 500);
        initPatientInfo();
    }

    private void initPatientInfo() {
        VolleyHttp.getInstance().get(Constant.PATIENT_ME, true, new PatientInfoCallBack() {
            @Override
            public void onSuccess(PatientInfo entity) {
                userInfo = entity;
                if(userInfo!=null){
                    SessionManager.getInstance().setPatientInfo(userInfo);
                }
            }

            @Override
            public void onFailed(String message) {
                // Retries every 1000 ms with no limit until a request succeeds or the screen is
                // destroyed. A null entity leaves the session unchanged.
                if (!isDestroyed()) mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initPatientInfo();
                    }
                }, 1000);
            }
        }, null, false);
    }

    /**
     * Inflates the layout and binds the tab views. onClick, setTabTextColor and onResume all index
     * the lists built here.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        rl_community = (RelativeLayout) findViewById(R.id.rl_community);
        rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
        rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
        // The order added here must match fragments; onResume looks up tabs.get(currentItem) to
        // repaint the chosen tab.
        tabs = new ArrayList<>();
        tabs.add(rl_home);
        tabs.add(rl_community);
        tabs.add(rl_msg);
        tabs.add(rl_mine);
        for (RelativeLayout tab : tabs) tab.setOnClickListener(this);

        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_community = (RadioButton) findViewById(R.id.rb_community);
        rb_msg = (RadioButton) findViewById(R.id.rb_msg);
        rb_mine = (RadioButton) findViewById(R.id.rb_mine);

        // The order must match tabs and fragments, because setTabTextColor colours the label at
        // the same index.
        ctvs = new ArrayList<>();

        ctv_home = (CheckedTextView) findViewById(R.id.ctv_home);
        ctvs.add(ctv_home);

        ctv_community = (CheckedTextView) findViewById(R.id.ctv_community);
        ctvs.add(ctv_community);

        ctv_msg = (CheckedTextView) findViewById(R.id.ctv_msg);
        ctvs.add(ctv_msg);

        ctv_mine = (CheckedTextView) findViewById(R.id.ctv_mine);
        ctvs.add(ctv_mine);

    }

    @Override
    public void initWidget() {
        inflater = LayoutInflater.from(getApplicationContext());

        msg = new MessageFragment();
        msg.setCtx(this);

        mine = new MineFragment();
        mine.setCtx(this);

        homePage = new HomePageFragment();
        homePage.setCtx(this);

        community = new CommunityFragment();
        community.setCtx(this);

        fragments = new BaseFragment[]{homePage, community, msg, mine};
        // All four fragments go into one container. The three others are hidden, so only home is
        // visible, which matches currentItem = 0.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentLayout, mine)
                .add(R.id.fragmentLayout, msg)
                .add(R.id.fragmentLayout, community)
                .add(R.id.fragmentLayout, homePage)
                .hide(msg).hide(mine)
                .hide(community).commit();
        // Only home is refreshed at start; each other fragment is first refreshed when onClick
        // switches to it.
        homePage.refresh();
    }

    private void initHotDoctor() {
        VolleyHttp.getInstance().get(Constant.HOT_DOCTOR, false, new DoctorListCallBack() {
            @Override
            public void onSuccess(List<Doctor> entity) {
                // The list is passed on without a null check.
                homePage.initHotDoctor(entity);
            }

            @Override
            public void onFailed(String message) {
                // Retries every 5000 ms with no limit until the list arrives or the screen is
                // destroyed.
                if (!isDestroyed()) mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initHotDoctor();
                    }
                }, 5000);
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        // Sets index and the four tab icons. For messages and mine, a logged-out user is sent to
        // login instead, and index keeps its old value. Example: currentItem 0, logged out, tap
        // messages: index stays 0, so the labels are repainted for tab 0 and nothing switches.
        switch (v.getId()) {
            case R.id.rl_home:
                index = 0;
                rb_home.setBackground(getResources().getDrawable(R.drawable.home_press));
                rb_community.setBackground(getResources().getDrawable(R.drawable.community_normal));
                rb_msg.setBackground(getResources().getDrawable(R.drawable.msg_normal));
                rb_mine.setBackground(getResources().getDrawable(R.drawable.mine_normal));
                break;
            case R.id.rl_community:
                index = 1;
                rb_home.setBackground(getResources().getDrawable(R.drawable.home_normal));
                rb_community.setBackground(getResources().getDrawable(R.drawable.community_press));
                rb_msg.setBackground(getResources().getDrawable(R.drawable.msg_normal));
                rb_mine.setBackground(getResources().getDrawable(R.drawable.mine_normal));
                break;
            case R.id.rl_msg:
                if (PreferenceUtils.getLogoutStatus(aty)) {
                    UIHelper.create().skipToLogin(aty);
                    break;
                }
                index = 2;
                rb_home.setBackground(getResources().getDrawable(R.drawable.home_normal));
                rb_community.setBackground(getResources().getDrawable(R.drawable.community_normal));
                rb_msg.setBackground(getResources().getDrawable(R.drawable.msg_press));
                rb_mine.setBackground(getResources().getDrawable(R.drawable.mine_normal));
                break;
            case R.id.rl_mine:
                if (PreferenceUtils.getLogoutStatus(aty)) {
                    UIHelper.create().skipToLogin(aty);
                    break;
                }
                index = 3;
                rb_home.setBackground(getResources().getDrawable(R.drawable.home_normal));
                rb_community.setBackground(getResources().getDrawable(R.drawable.community_normal));
                rb_msg.setBackground(getResources().getDrawable(R.drawable.msg_normal));
                rb_mine.setBackground(getResources().getDrawable(R.drawable.mine_press));
                break;
        }
        setTabTextColor(index);
        // Only a real change of tab refreshes and swaps fragments; tapping the shown tab just
        // repaints the labels. Clearing isOnKeyBacking means a back press after switching starts a
        // new exit window.
        if (currentItem != index) {
            isOnKeyBacking = false;
            fragments[index].refresh();
            getSupportFragmentManager().beginTransaction().hide(fragments[currentItem]).show(fragments[index]).commit();
            currentItem = index;
        }
    }

    /**
     * Paints the label at index in the app colour and all others grey; an index outside 0..3
     * leaves every label grey.
     */
    private void setTabTextColor(int index) {
        for (int i = 0; i < ctvs.size(); i++) {
            if (i == index) {
                ctvs.get(i).setTextColor(getResources().getColor(R.color.app_color));
            } else {
                ctvs.get(i).setTextColor(getResources().getColor(R.color.text_color_666));
            }
        }
    }

    /**
     * Returns the home, message and mine icons and labels to their normal look; the community tab
     * is left as it is.
     */
    protected void resetTabBtn() {
        rb_home.setBackgroundResource(R.drawable.home_normal);
        rb_msg.setBackgroundResource(R.drawable.msg_normal);
        rb_mine.setBackgroundResource(R.drawable.mine_normal);

        ctv_home.setTextColor(getResources().getColor(R.color.text_color_666));
        ctv_msg.setTextColor(getResources().getColor(R.color.text_color_666));
        ctv_mine.setTextColor(getResources().getColor(R.color.text_color_666));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default handling that would finish
        // the activity is skipped. Any other key goes to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出程序
            if (isOnKeyBacking) {// 双击退出
                // The second press within the window cancels the pending reset and then exits
                // through both activity stacks.
                mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
                isOnKeyBacking = false;
                KJActivityStack.create().AppExit(aty);
                ActivityStack.create().AppExit(aty);
            } else {
                isOnKeyBacking = true;
                ViewInject.toast(aty, "再按一次退出");
                // The first press opens the window; onBackTimeRunnable closes it after 2000 ms
                // unless a second press comes first.
                mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
        }
    };

    private void initCustomizePictures() {
        VolleyHttp.getInstance().get(Constant.FIRST_PAGE, false, new CustomPictureCallBack() {
            @Override
            public void onSuccess(List<CustomPicture> entity) {
                // The list is kept in Constant and saved to preferences as a fastjson string. Then
                // its picture URLs are copied, in the same order, into Constant.imageIdList for
                // the home pager.
                Constant.cps = entity;
                PreferenceUtils.setBanner(MainActivity.this, JSON.toJSONString(Constant.cps));
                ArrayList<String> paths = new ArrayList<>();
                for (CustomPicture cp : Constant.cps) {
                    paths.add(cp.getPic_url());
                }
                Constant.imageIdList = paths;
                homePage.initAutoScrollViewPager();
            }

            // A failure is ignored: unlike the other two requests, there is no retry.
            @Override
            public void onFailed(String message) {
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the mine fragment, whatever the request code.
        mine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constant.SHOWHOME is a one-shot flag asking to come back to home; it is cleared as soon
        // as it is read.
        if (Constant.SHOWHOME) {
            index = 0;
            Constant.SHOWHOME = false;
            if (currentItem != index) {
                // The switch is done first, so by the time onClick runs currentItem already equals
                // index. onClick then only repaints icons and labels, with no refresh and no
                // second transaction. Example: currentItem 3: hide mine, show home, currentItem
                // becomes 0, onClick(rl_home) paints home as pressed.
                getSupportFragmentManager().beginTransaction().hide(fragments[currentItem]).show(fragments[index]).commit();
                currentItem = index;
                onClick(tabs.get(currentItem));
            }

        }
        // Runs on every resume, but the tip shows only while the preference flag is set, and it is
        // cleared right after showing.
        initTip();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes any open exit window, so after returning the user needs two
        // presses again.
        isOnKeyBacking = false;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending retries and back-press reset, which hold this screen.
        mMainLoopHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Points the tip at a view supplied by the home fragment, after a 500 ms delay and with a
     * background alpha of 40.
     */
    private void initTip() {
        if (PreferenceUtils.getNeedShowTips(aty)) {
            ShowTipsView showtips = new ShowTipsBuilder(this)
                    .setTarget(homePage.getShowTipsTargetView())
                    .setDelay(500)
                    .setBackgroundAlpha(40)
                    .build();
            showtips.show(this);
            PreferenceUtils.setNeedShowTips(aty, false);
        }

    }
}
