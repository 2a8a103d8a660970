/*
 * Collects free-text feedback and a phone number and posts them to the server as JSON. The submit
 * button checks only that the feedback text is not empty, then submit builds the body, shows a
 * progress dialog and sends the request. On success the screen shows a toast and closes itself. On
 * failure it shows the server message and stays open so the user can try again.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(id = R.id.feedback_txt)
	private EditText feedback_txt;
	@BindView(id = R.id.phone)
	private EditText phone;
	@BindView(click = true, id = R.id.submit)
	private Button submit;
	@BindView(id = R.id.layout)
	private LinearLayout layout;

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_feedback);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		initTitle();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// StringUtils.isEmpty is given the raw Editable. The phone field is not checked,
				// so it may be sent empty.
				if (StringUtils.isEmpty(feedback_txt.getText()))
					ViewInject.toast(aty, getString(R.string.feedback_empty));
				else
					submit();
			}
		});
	}

	private void submit() {
		Map<String, String> params = new HashMap<>();
		// The keys content and phone are the body fields. The map becomes a JSONObject whose
		// values are all strings.
		params.put("content", feedback_txt.getText().toString());
		params.put("phone", phone.getText().toString());
		// The dialog is stored in the shared Constant.PROGRESS_DIALOG slot before the request
		// starts.
		Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getString(R.string.send_request), false);
		VolleyHttp.getInstance().postJson(Constant.FEEDBACK, new JSONObject(params), new VoidCallBack() {
			@Override
			public void onSuccess(Void entity) {
				ViewInject.toast(aty, "提交成功");
				finish();
			}

			@Override
			public void onFailed(String message) {
				ViewInject.toast(aty, message);
			}
		});
	}

	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.help_feedback));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
