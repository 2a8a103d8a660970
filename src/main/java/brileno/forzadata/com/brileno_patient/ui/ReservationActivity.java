/*
 * Shows a doctor's extra-appointment booking screen: a scrolling notice, a week grid of morning
 * and afternoon slots, the next bookable session and a footer button whose action depends on
 * booking state. setRootView starts one GET request and initWidget shows a progress dialog and
 * sets up the title bar. When the AddHao response arrives, onSuccess stores it in the addHao
 * field, which every later method reads: the notice is built from the deal list, the week grid is
 * filled, then initText picks one of three footer states. In the bookable state a click runs
 * yuyue, which may offer identity verification before toPay opens the payment screen.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.AddHao;
import brileno.forzadata.com.brileno_patient.domain.DealList;
import brileno.forzadata.com.brileno_patient.domain.Hao;
import brileno.forzadata.com.brileno_patient.domain.NewsModel;
import brileno.forzadata.com.brileno_patient.domain.Tomorrow;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.WXFriendsHelper;
import brileno.forzadata.com.brileno_patient.utils.http.callback.AddHaoCallBack;
import brileno.forzadata.com.brileno_patient.view.ScrollText;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 预约挂号主界面
 */
public class ReservationActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.title_txt)
    private TextView title;

    /**
     * 跑马灯
     */
    @BindView(id = R.id.annunciate)
    private ScrollText annunciate;

    @BindView(id = R.id.week_in_day)
    private TextView week_in_day;

    @BindView(id = R.id.time)
    private TextView time;

    @BindView(id = R.id.date)
    private TextView date;

    @BindView(id = R.id.department)
    private TextView department;

    @BindView(id = R.id.temps)
    private TextView temps;

    @BindView(id = R.id.surplus)
    private TextView surplus;

    @BindView(id = R.id.reservation)
    private TextView reservation;

    @BindView(id = R.id.weekday_am)
    private TextView weekday_am;

    @BindView(id = R.id.weekday_pm)
    private TextView weekday_pm;

    @BindView(id = R.id.monday_am)
    private TextView monday_am;

    @BindView(id = R.id.monday_pm)
    private TextView monday_pm;

    @BindView(id = R.id.tuesday_am)
    private TextView tuesday_am;

    @BindView(id = R.id.tuesday_pm)
    private TextView tuesday_pm;

    @BindView(id = R.id.wednesday_am)
    private TextView wednesday_am;

    @BindView(id = R.id.wednesday_pm)
    private TextView wednesday_pm;

    @BindView(id = R.id.thursday_am)
    private TextView thursday_am;

    @BindView(id = R.id.thursday_pm)
    private TextView thursday_pm;

    @BindView(id = R.id.friday_am)
    private TextView friday_am;

    @BindView(id = R.id.friday_pm)
    private TextView friday_pm;

    @BindView(id = R.id.saturday_am)
    private TextView saturday_am;

    @BindView(id = R.id.saturday_pm)
    private TextView saturday_pm;

    /**
     * Holds the response from initHao and stays null until onSuccess runs; initText, initFooter,
     * toPay and initHaoList are only reached after it is set.
     */
    private AddHao addHao;

    /**
     * Shared NewsModel instance assigned in initScrollText; setStateText reads its state list, so
     * it must not run before initScrollText.
     */
    private NewsModel newsModel;

    /**
     * Holds the same list as addHao.getList(), set at the start of initHaoList.
     */
    private List<Hao> haos;

    /**
     * Used by both the certification prompt and the share dialog; each click listener cancels
     * whatever dialog this field holds at click time.
     */
    private Dialog dialog;

    /**
     * Holds the notice dialog last shown by the footer; initDialog restyles this one, so it must
     * be assigned before initDialog is called.
     */
    private AlertDialog alertDialog;

    @Override
    public void setRootView() {
        // The booking request starts here, before initWidget sets up the title bar.
        setContentView(R.layout.brileno_reservation);
        //查询加号数据结束，之后填充数据，读取跑马灯，播放跑马灯，加载数据结束
        initHao();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The progress dialog's handle goes into the static Constant.PROGRESS_DIALOG rather than a
        // field of this activity.
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources().getString(R.string.send_request), true);
        initTitle();
    }

    private void initText() {
        // Fills the header from addHao and picks a footer state. Example: dayInWeek "星期二" with a
        // first tomorrow entry whose morning flag is true gives "星期二上午" and the range
        // "10:00-11:00".
        String week_in_day_str = addHao.getDayInWeek();
        if (addHao.getTomorrow() != null && addHao.getTomorrow().size() != 0) {
            // Morning is checked before afternoon, here and for the time range below, so both
            // show the same half of the day.
            if (addHao.getTomorrow().get(0).getDs().getMorning()) {
                week_in_day_str = week_in_day_str + "上午";
            } else if (addHao.getTomorrow().get(0).getDs().getAfternoon()) {
                week_in_day_str = week_in_day_str + "下午";
            }
        }
        week_in_day.setText(week_in_day_str);
        time.setText(getString(R.string.time) + addHao.getAddHaoEndTime());
        //根据加号的剩余时间和可约数进行判断预约的状态
        if( addHao.getTomorrow() == null || addHao.getTomorrow().size() == 0 ){
            for (int i = 0; i < addHao.getList().size(); i++) {
                if (addHao.getList().get(i).getDateInWeek().equals(addHao.getDayInWeek())) {
                    date.setText(addHao.getList().get(i).getDate());
                }
            }
            initFooter(2);
        }else{
            // Only the first tomorrow entry is used, here and in initFooter and toPay.
            date.setText(addHao.getTomorrow().get(0).getDs().getDate());
            department.setText(addHao.getTomorrow().get(0).getDs().getDepartment());
            String title_txt = addHao.getTomorrow().get(0).getTd().getJob().getTitle();
            title.setText(title_txt);
            // If neither the morning nor the afternoon flag is set, temps keeps its earlier text.
            if (addHao.getTomorrow().get(0).getDs().getMorning()) {
                temps.setText("10:00-11:00");
            } else if (addHao.getTomorrow().get(0).getDs().getAfternoon()) {
                temps.setText("16:00-17:00");
            }
            // isIntime 0 gives the pending state; 1 gives bookable when slots remain (leftCount 3
            // shows "剩余3个号") and full when leftCount is 0; 2 gives full. Any other value leaves
            // the footer untouched.
            switch (addHao.getIsIntime()) {
                case 0:
                    initFooter(0);
                    break;
                case 1:
                    int num = addHao.getTomorrow().get(0).getLeftCount();
                    if (num != 0) {
                        initFooter(1);
                    } else {
                        initFooter(2);
                    }
                    break;
                case 2:
                    initFooter(2);
                    break;
                default:
                    break;
            }
        }
    }

    // 底部UI状态处理
    private void initFooter(int state) {
        // Both texts start empty, so the pending and full states clear the remaining-count text,
        // and an unknown state clears both without attaching a listener.
        String surplus_txt = "";
        String reservation_txt = "";
        switch (state) {
            case 0:
                reservation_txt = "待开放";
                reservation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog = new AlertDialog.Builder(aty).setTitle("请在预约时间段内预约诊疗！").setPositiveButton("知道了", null).show();
                        alertDialog.setCanceledOnTouchOutside(false);
                        // initDialog runs after show(), once the dialog's views have been created.
                        initDialog();
                    }
                });
                break;
            case 1:
                surplus_txt = "剩余" + addHao.getTomorrow().get(0).getLeftCount() + "个号";
                reservation_txt = "预约";
                reservation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The saved phone must pass StringUtils.isPhone; otherwise the user is
                        // sent to AddPhoneActivity and no booking starts.
                        if (StringUtils.isPhone(PreferenceUtils.getPhone(aty))) {
                            yuyue();
                        } else {
                            showActivity(aty, AddPhoneActivity.class);
                        }
                    }
                });
                break;
            case 2:
                reservation_txt = "约满";
                reservation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog = new AlertDialog.Builder(aty).setTitle("该医生本段时间预约诊疗已满！").setPositiveButton("知道了", null).show();
                        alertDialog.setCanceledOnTouchOutside(false);
                        initDialog();
                    }
                });
                break;
        }
        surplus.setText(surplus_txt);
        reservation.setText(reservation_txt);
    }

    /**
     * 预约加号
     */
    private void yuyue() {
        // Unverified users get a two-button prompt: the first clears Constant.BEFORE_CERTI and
        // opens CertificationActivity, the second goes on to payment. Verified users go straight
        // to toPay.
        boolean isCertification = PreferenceUtils.getIsCertification(aty);
        if (!isCertification) {
            dialog = UIHelper.create().getCommonDialogView(aty,
                    "实名认证可享受首单免费，现在就去？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Constant.BEFORE_CERTI = false;
                            showActivity(aty, CertificationActivity.class);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            toPay();
                        }
                    },
                    "实名认证",
                    "果断放弃");
        } else {
            toPay();
        }
    }

    private void toPay() {
        // Passes type 1 and a JSON string holding the first tomorrow entry's date and doctor
        // accid, e.g. {"date":…,"accid":…}, to ConfirmPaymentActivity. If a put throws, the stack
        // trace is printed and no screen opens.
        Bundle bundle = new Bundle();
        JSONObject value = new JSONObject();
        try {
            value.put("date", addHao.getTomorrow().get(0).getDs().getDate());
            value.put("accid", addHao.getTomorrow().get(0).getDs().getDocAccid());
            bundle.putInt("type", 1);
            bundle.putString("value", value.toString());
            showActivity(aty, ConfirmPaymentActivity.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        // Reflection reaches AlertDialog's private mAlert controller and its mTitleView to recolor
        // the title. If either field name is absent, the exception is printed and the positive
        // button keeps its color too, since that step comes after.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true); //使mTitle可被外界访问
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextColor(getResources().getColor(R.color.text_color_666));
            Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setTextColor(getResources().getColor(R.color.app_color));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initHaoList() {
        // Marks both cells of the current day in rose_red, then writes each list entry's first
        // morning and first afternoon string into that day's cells. "星期天" maps to the weekday_*
        // cells; other day strings are ignored, and a later entry for the same day overwrites an
        // earlier one.
        haos = addHao.getList();
        String morning = "";
        String afternoon = "";
        String day = addHao.getDayInWeek();
        if ("星期一".equals(day)) {
            monday_am.setTextColor(getResources().getColor(R.color.rose_red));
            monday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期二".equals(day)) {
            tuesday_am.setTextColor(getResources().getColor(R.color.rose_red));
            tuesday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期三".equals(day)) {
            wednesday_am.setTextColor(getResources().getColor(R.color.rose_red));
            wednesday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期四".equals(day)) {
            thursday_am.setTextColor(getResources().getColor(R.color.rose_red));
            thursday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期五".equals(day)) {
            friday_am.setTextColor(getResources().getColor(R.color.rose_red));
            friday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期六".equals(day)) {
            saturday_am.setTextColor(getResources().getColor(R.color.rose_red));
            saturday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        } else if ("星期天".equals(day)) {
            weekday_am.setTextColor(getResources().getColor(R.color.rose_red));
            weekday_pm.setTextColor(getResources().getColor(R.color.rose_red));
        }
        for (int i = 0; i < haos.size(); i++) {
            Hao hao = haos.get(i);
            String dateInWeek = hao.getDateInWeek();
            // Example: an entry for "星期三" with morning ["A","B"] and afternoon null sets
            // wednesday_am to "A" and wednesday_pm to "".
            if (hao.getMorning() != null && hao.getMorning().size() > 0) {
                morning = hao.getMorning().get(0);
            }
            if (hao.getAfternoon() != null && hao.getAfternoon().size() > 0) {
                afternoon = hao.getAfternoon().get(0);
            }
            if ("星期一".equals(dateInWeek)) {
                monday_am.setText(morning);
                monday_pm.setText(afternoon);
            } else if ("星期二".equals(dateInWeek)) {
                tuesday_am.setText(morning);
                tuesday_pm.setText(afternoon);
            } else if ("星期三".equals(dateInWeek)) {
                wednesday_am.setText(morning);
                wednesday_pm.setText(afternoon);
            } else if ("星期四".equals(dateInWeek)) {
                thursday_am.setText(morning);
                thursday_pm.setText(afternoon);
            } else if ("星期五".equals(dateInWeek)) {
                friday_am.setText(morning);
                friday_pm.setText(afternoon);
            } else if ("星期六".equals(dateInWeek)) {
                saturday_am.setText(morning);
                saturday_pm.setText(afternoon);
            } else if ("星期天".equals(dateInWeek)) {
                weekday_am.setText(morning);
                weekday_pm.setText(afternoon);
            }
            // Reset per entry so a day without slots shows empty cells instead of the previous
            // entry's text.
            morning = "";
            afternoon = "";
        }
    }

    /**
     * 加号数据
     */
    private void initHao() {
        // On failure only a toast is shown; addHao stays null and no footer listener is attached.
        VolleyHttp.getInstance().get(Constant.RESERVATION_REGISTRATION, new AddHaoCallBack() {
            @Override
            public void onSuccess(AddHao entity) {
                addHao = entity;
                List<DealList> deallist = addHao.getDeallist();
                // A null deal list skips the scrolling notice, but the grid and header are still
                // filled; initHaoList runs before initText.
                if (deallist != null) {
                    initScrollText(deallist);
                }
                //查询加号结束，之后开始填充数据
                initHaoList();
                initText();
            }

            @Override
            public void onFailed(String failedMessage) {
                ViewInject.toast(failedMessage);
            }
        });
    }

    /**
     * 获取跑马灯的数据
     *
     * @param deallist
     */
    private void initScrollText(List<DealList> deallist) {
        String s = "";
        // Joins one message per non-empty phone into a single string; the trailing spaces keep
        // successive messages apart in the scrolled text.
        for (int i = 0; i < deallist.size(); i++) {
            String phone = deallist.get(i).getPhone();
            if (!StringUtils.isEmpty(phone)) {
                // Keeps the first three characters, then "****", then everything from index 7, so
                // "13812345678" becomes "138****5678"; the phone needs at least seven characters.
                String status = "恭喜手机号为" + phone.substring(0, 3) + "****" + phone.substring(7, phone.length()) + "的用户成功预约到专家号!                   ";
                s = s + status;
            }
        }
        newsModel = NewsModel.getInstance();
        // The text is stored on the shared model and read back from it; if every phone was empty
        // it is "" and setStateText does nothing.
        newsModel.setStatus(s);
        String strModel = newsModel.getStatus();
        //跑马灯数据获取结束，之后加载数据，加载数据结束
        setStateText(strModel);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread. Only ScrollText.SCROLL_WHAT is acted on.
     */
    private Handler handler = new Handler() {
        // This handler is passed to annunciate.init in setStateText.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ScrollText.SCROLL_WHAT:
                    if (annunciate != null) {
                        annunciate.scrollText();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置消息公示 跑马灯数据展示
     */
    private void setStateText(String strModel) {
        // The state list and text are set before init, and scrolling starts only after init has
        // the window manager and handler.
        if (!TextUtils.isEmpty(strModel)) {
            //设置TextView科滚动
            annunciate.setStateList(newsModel.getStateList());
            annunciate.setText(strModel); // 设置消息公告信息
            annunciate.init(getWindowManager(), handler); // 初始化公告信息
            annunciate.startScroll(); // 启动滚动公告信息
            annunciate.start();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The back button finishes the activity; the share button opens a two-option dialog whose
        // listeners each cancel it and call share3weixin with the same link and text, differing
        // only in the second argument, 0 or 1.
        titleBar.setMode(TitleBar.TitleBarMode.SHARE);
        titleBar.setTitle(getString(R.string.registration));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = UIHelper.create().getShareDialogView(aty,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                WXFriendsHelper.share3weixin("http://clinic.example/web/appointment/yuyuejiahao", 0, "预约诊疗", "儿医宝的这个诊疗活动太赞了，立即来抢～", "");
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                WXFriendsHelper.share3weixin("http://clinic.example/web/appointment/yuyuejiahao", 1, "预约诊疗", "儿医宝的这个诊疗活动太赞了，立即来抢～", "");
                            }
                        }
                );
            }
        });
    }

}
