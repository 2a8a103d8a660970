/*
 * Edits one detail of a health profile. The detail's values appear as tags that the user toggles
 * on and off, and a text field holds a further description. The profile and a 1-based detail index
 * arrive as the "data" and "num" extras, which initData reads before fillUI builds the tags.
 * Saving writes the text back into that detail and posts the whole profile; on success it sets
 * Constant.REFRESH so HealthRecordActivity reloads when it resumes.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Detail;
import brileno.forzadata.com.brileno_patient.domain.HealthProfile;
import brileno.forzadata.com.brileno_patient.domain.Value;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;
import brileno.forzadata.com.brileno_patient.view.WordWrapView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class HealthRecordChangeActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.word_wrap)
    private WordWrapView wordWrapView;
    @BindView(id = R.id.op_desc)
    private EditText op_desc;
    @BindView(id = R.id.op_desc_hint)
    private TextView op_desc_hint;

    private HealthProfile data;
    private List<Value> values;
    /**
     * 1-based position of the edited detail, so every access uses num - 1; num = 1 selects the
     * first detail.
     */
    private int num;
    @BindView(id = R.id.layout)
    private LinearLayout layout;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_health_record_change);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Touching the layout moves focus onto it and hides the keyboard, so the text field loses
        // focus; returning false lets the touch continue to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) (HealthRecordChangeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(op_desc.getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titleBar.setTitle(getString(R.string.health_records));
        titleBar.setRightText(getString(R.string.save));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // Copies the typed text into the detail before serializing, so the posted JSON includes
        // it.
        data.getDetails().get(num - 1).setOpDesc(op_desc.getText().toString());
        // fastjson turns the profile into a string, which is parsed back into the org.json object
        // that postJson takes; a parse failure is only logged, and nothing is sent.
        String detailJson = JSON.toJSONString(data);
        try {
            JSONObject jsonObject = new JSONObject(detailJson);
            VolleyHttp.getInstance().postJson(Constant.ADD_HEALTH_PROFILE, jsonObject, new VoidCallBack() {
                @Override
                public void onSuccess(Void entity) {
                    // Set before finish so the record list reloads on its next resume.
                    Constant.REFRESH = true;
                    finish();
                }

                @Override
                public void onFailed(String message) {
                    ViewInject.toast(aty, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Precondition: the intent carries a HealthProfile under "data" and a num from 1 up to the
        // number of its details.
        data = (HealthProfile) getIntent().getExtras().getSerializable("data");
        num = getIntent().getExtras().getInt("num");
        values = data.getDetails().get(num - 1).getValues();
        fillUI();
    }

    private void fillUI() {
        name.setText("您的" + data.getDetails().get(num - 1).getName());
        op_desc_hint.setText("可输入补充您的" + data.getDetails().get(num - 1).getName());
        op_desc.setText(data.getDetails().get(num - 1).getOpDesc());
        // Adds one tag per value, styled from its current isCheck flag; a click flips the flag on
        // that Value object and restyles the tag in place.
        for (int i = 0; i < values.size(); i++) {
            final Value value = values.get(i);
            final TextView textview = new TextView(aty);
            textview.setText(values.get(i).getName());
            initTextViewBackgroup(textview, value);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // setPadding takes raw pixels, so this is 5 px on every side, while the text size
            // above is in sp.
            textview.setPadding(5, 5, 5, 5);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    value.setIsCheck(!value.getIsCheck());
                    initTextViewBackgroup(textview, value);
                }
            });
            wordWrapView.addView(textview);
        }
    }

    /**
     * Checked tags get the green background and white text; unchecked tags get a white background
     * with grey text.
     */
    private void initTextViewBackgroup(TextView textview, Value value) {
        if (value.getIsCheck()) {
            textview.setBackground(getResources().getDrawable(R.drawable.green_btn));
            textview.setTextColor(getResources().getColor(R.color.white));
        } else {
            textview.setBackgroundColor(getResources().getColor(R.color.white));
            textview.setTextColor(getResources().getColor(R.color.text_color_999));
        }
    }
}
