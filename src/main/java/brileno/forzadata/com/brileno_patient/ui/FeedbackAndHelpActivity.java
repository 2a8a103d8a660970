/*
 * Help and feedback menu with seven question rows, a feedback row and a call-service row, all
 * bound with click=true so taps reach widgetClick. widgetClick maps each row id to an action.
 * Question rows open QuestionActivity with their number, the feedback row opens FeedbackActivity,
 * and the call row shows a confirm dialog. Confirming dials the number held in
 * R.string.service_tel.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 帮助与反馈
 */
public class FeedbackAndHelpActivity extends KJActivity implements View.OnClickListener {

	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(click = true, id = R.id.question1)
	private RelativeLayout question1;
	@BindView(click = true, id = R.id.question2)
	private RelativeLayout question2;
	@BindView(click = true, id = R.id.question3)
	private RelativeLayout question3;
	@BindView(click = true, id = R.id.question4)
	private RelativeLayout question4;
	@BindView(click = true, id = R.id.question5)
	private RelativeLayout question5;
	@BindView(click = true, id = R.id.question6)
	private RelativeLayout question6;
	@BindView(click = true, id = R.id.question7)
	private RelativeLayout question7;
	@BindView(click = true, id = R.id.rl_feedback)
	private RelativeLayout rl_feedback;
	@BindView(click = true, id = R.id.rl_call_service)
	private RelativeLayout rl_call_service;
	
	private Dialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_feedback_and_help);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		initTitle();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		// Unknown ids fall to default and do nothing. A new row needs both click=true on its
		// binding and a case here.
		switch (v.getId()) {
			case R.id.question1:
				// The number passed is the row's order, from 1 for question1 to 7 for question7.
				showToActivity(1);	//参数1-7
				break;
	
			case R.id.question2:
				showToActivity(2);
				break;
	
			case R.id.question3:
				showToActivity(3);
				break;
	
			case R.id.question4:
				showToActivity(4);
				break;
	
			case R.id.question5:
				showToActivity(5);
				break;
	
			case R.id.question6:
				showToActivity(6);
				break;
	
			case R.id.question7:
				showToActivity(7);
				break;
	
			case R.id.rl_feedback:			//意见反馈
				showActivity(aty, FeedbackActivity.class);
				break;
	
			case R.id.rl_call_service:
				// The dialog shows the service number itself. confirmListener runs only when the
				// user confirms.
				dialog = UIHelper.create().getCommonDialogView(aty,
						getString(R.string.service_tel),
						confirmListener);
				break;

			default:
				break;
		}
	}
	
	/**
	 * This uses ACTION_CALL, which places the call directly instead of opening the dialer, so
	 * Android requires the CALL_PHONE permission for it.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			 Intent intent = new Intent(Intent.ACTION_CALL, Uri .parse("tel:" + getString(R.string.service_tel)));
             startActivity(intent);
		}
	};

	/**
	 * 帮助【问题】的界面，注意区分【意见反馈】
	 * @param num 问题序号
	 */
	private void showToActivity(int num) {
		Bundle bundle = new Bundle();
		// The question number travels in the bundle under the key num.
		bundle.putInt("num", num);
		showActivity(aty, QuestionActivity.class, bundle);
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
