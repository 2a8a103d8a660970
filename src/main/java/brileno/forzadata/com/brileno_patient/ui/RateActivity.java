/*
 * Collects a rating for one order: three rows of five star images whose scores are kept in
 * rateDoctor, rateEnvironment and rateBrileno, plus a free-text comment. Star taps go through
 * widgetClick, which stores the score for that row and repaints the row with rating. rating works
 * on the ordered row lists that initImgs builds. Confirm packs the four values into JSON, closes
 * the screen and posts them for the order id from the intent. On a true reply it sets
 * Constant.CHANGE_ORDER so OrderActivity reloads when it resumes.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 请求患者进行点评的页面
 *
 */
public class RateActivity extends KJActivity implements View.OnClickListener {

    @BindView(id = R.id.rate_txt)
    private EditText rate_txt;
    @BindView(click = true, id = R.id.cancel)
    private Button cancel;
    @BindView(click = true, id = R.id.confirm)
    private Button confirm;
    /**
     * Star images named img_row_column; each is clickable and sits at index column minus one in
     * its row list.
     */
    @BindView(click = true, id = R.id.img_1_1)
    private ImageView img_1_1;
    @BindView(click = true, id = R.id.img_1_2)
    private ImageView img_1_2;
    @BindView(click = true, id = R.id.img_1_3)
    private ImageView img_1_3;
    @BindView(click = true, id = R.id.img_1_4)
    private ImageView img_1_4;
    @BindView(click = true, id = R.id.img_1_5)
    private ImageView img_1_5;
    @BindView(click = true, id = R.id.img_2_1)
    private ImageView img_2_1;
    @BindView(click = true, id = R.id.img_2_2)
    private ImageView img_2_2;
    @BindView(click = true, id = R.id.img_2_3)
    private ImageView img_2_3;
    @BindView(click = true, id = R.id.img_2_4)
    private ImageView img_2_4;
    @BindView(click = true, id = R.id.img_2_5)
    private ImageView img_2_5;
    @BindView(click = true, id = R.id.img_3_1)
    private ImageView img_3_1;
    @BindView(click = true, id = R.id.img_3_2)
    private ImageView img_3_2;
    @BindView(click = true, id = R.id.img_3_3)
    private ImageView img_3_3;
    @BindView(click = true, id = R.id.img_3_4)
    private ImageView img_3_4;
    @BindView(click = true, id = R.id.img_3_5)
    private ImageView img_3_5;
    /**
     * Root container; touching it pulls focus away from the comment box so the keyboard can be
     * hidden.
     */
    @BindView(id = R.id.layout)
    private LinearLayout layout;

    /**
     * Order id from the intent, appended directly to Constant.DEAL_RATE to form the submit URL.
     */
    private long id;
    /**
     * Row lists filled in column order by initImgs; rating relies on that order.
     */
    private List<ImageView> imgs_1 = new ArrayList<>();
    private List<ImageView> imgs_2 = new ArrayList<>();
    private List<ImageView> imgs_3 = new ArrayList<>();
    private int rateDoctor = 5;//默认为满星
    private int rateEnvironment = 5;
    private int rateBrileno = 5;
    /**
     * Read from the text box only when confirm is tapped.
     */
    private String rateComments = "";

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_rate);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        id = getIntent().getExtras().getLong("id");

        // Moving focus onto the layout takes it from the comment box; returning false lets the
        // touch carry on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rate_txt.getWindowToken(), 0);
                return false;
            }
        });

        // Covers focus loss by other means, such as the clearFocus in widgetClick, so the keyboard
        // is hidden whenever the text box loses focus.
        rate_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rate_txt.getWindowToken(), 0);
                }
            }
        });

        // initImgs must run before rating, which indexes the lists; these calls paint each row
        // with its default of five stars.
        initImgs();
        rating(imgs_1, rateDoctor);
        rating(imgs_2, rateEnvironment);
        rating(imgs_3, rateBrileno);
    }

    /**
     * 设置点击事件
     *
     * @param v view 控件
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clearing focus first hides the keyboard through the focus listener on any click.
        rate_txt.clearFocus();
        switch (v.getId()) {
            // Each star sets its row's score to its column and repaints the row, e.g. img_2_3 sets
            // rateEnvironment to 3 and lights the first three stars of row two.
            case R.id.img_1_1:
                rateDoctor = 1;
                rating(imgs_1, rateDoctor);
                break;
            case R.id.img_1_2:
                rateDoctor = 2;
                rating(imgs_1, rateDoctor);
                break;
            case R.id.img_1_3:
                rateDoctor = 3;
                rating(imgs_1, rateDoctor);
                break;
            case R.id.img_1_4:
                rateDoctor = 4;
                rating(imgs_1, rateDoctor);
                break;
            case R.id.img_1_5:
                rateDoctor = 5;
                rating(imgs_1, rateDoctor);
                break;
            case R.id.img_2_1:
                rateEnvironment = 1;
                rating(imgs_2, rateEnvironment);
                break;
            case R.id.img_2_2:
                rateEnvironment = 2;
                rating(imgs_2, rateEnvironment);
                break;
            case R.id.img_2_3:
                rateEnvironment = 3;
                rating(imgs_2, rateEnvironment);
                break;
            case R.id.img_2_4:
                rateEnvironment = 4;
                rating(imgs_2, rateEnvironment);
                break;
            case R.id.img_2_5:
                rateEnvironment = 5;
                rating(imgs_2, rateEnvironment);
                break;
            case R.id.img_3_1:
                rateBrileno = 1;
                rating(imgs_3, rateBrileno);
                break;
            case R.id.img_3_2:
                rateBrileno = 2;
                rating(imgs_3, rateBrileno);
                break;
            case R.id.img_3_3:
                rateBrileno = 3;
                rating(imgs_3, rateBrileno);
                break;
            case R.id.img_3_4:
                rateBrileno = 4;
                rating(imgs_3, rateBrileno);
                break;
            case R.id.img_3_5:
                rateBrileno = 5;
                rating(imgs_3, rateBrileno);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                // The comment is captured only here, so text typed without confirming is never
                // sent.
                rateComments = rate_txt.getText().toString();
                submit();
                break;
        }
    }

    /**
     * 提交评价
     */
    private void submit() {
        JSONObject value = new JSONObject();
        try {
            // JSON keys match the field names; a JSONException is only logged, so the post still
            // goes out with whatever was put before it.
            value.put("rateComments", rateComments);
            value.put("rateDoctor", rateDoctor);
            value.put("rateEnvironment", rateEnvironment);
            value.put("rateBrileno", rateBrileno);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // finish runs in finally, so the screen closes before the post call below, and the
            // outcome is reported only by toast.
            finish();
        }
        VolleyHttp.getInstance().postJson(Constant.DEAL_RATE + id, value, new BooleanCallBack() {
            @Override
            public void onSuccess(Boolean entity) {
                // A false reply shows nothing and leaves the change flag untouched.
                if (entity) {
                    ViewInject.toast("评价成功");
                    // Makes OrderActivity reload its list in onResume.
                    Constant.CHANGE_ORDER = true;
                }
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
            }
        });

    }

    /**
     * 设置星星的点选情况
     *
     * @param list 具体设置的list
     * @param num  点了几个星
     */
    private void rating(List<ImageView> list, int num) {
        int i;
        // Every star is cleared first, then the first num are lit. For num 3 on a five-image row,
        // indices 0 to 2 end up lit and 3 to 4 unlit. num must not exceed the list size, and 0
        // leaves the row blank.
        for (i = 0; i < list.size(); i++) {
            list.get(i).setImageResource(R.drawable.no_sign);
        }

        for (i = 0; i < num; i++) {
            list.get(i).setImageResource(R.drawable.sign);
        }
    }

    /**
     * 初始化list
     */
    private void initImgs() {
        // Order matters: in each row, index i is the star for score i + 1.
        imgs_1.add(img_1_1);
        imgs_1.add(img_1_2);
        imgs_1.add(img_1_3);
        imgs_1.add(img_1_4);
        imgs_1.add(img_1_5);
        imgs_2.add(img_2_1);
        imgs_2.add(img_2_2);
        imgs_2.add(img_2_3);
        imgs_2.add(img_2_4);
        imgs_2.add(img_2_5);
        imgs_3.add(img_3_1);
        imgs_3.add(img_3_2);
        imgs_3.add(img_3_3);
        imgs_3.add(img_3_4);
        imgs_3.add(img_3_5);
    }

}
