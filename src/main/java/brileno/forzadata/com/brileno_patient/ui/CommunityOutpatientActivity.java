/*
 * Lets a parent pick a kid, a hospital and a department, then posts a hospital profile of type 3
 * and dials the community service number. Choosing a kid fetches the class list. A single class
 * with kids goes straight to ChooseKidActivity, while several open a wheel dialog first, and the
 * chosen Kid comes back through onActivityResult. The spinner listeners, the result callback and
 * submit share the selection fields, and isSuccess keeps a selection the server already accepted
 * from being posted again. A successful post sets Constant.REFRESH, which onResume checks to close
 * the screen when the user comes back from the call.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.OutpatientSpinnerAdapter;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Detail;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Kid;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ClassCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;
import brileno.forzadata.com.brileno_patient.view.WheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.RoundImageView;

public class CommunityOutpatientActivity extends KJActivity implements
		View.OnClickListener {
	/**
	 * Reused for both spinners, so after initSpinner it holds the department adapter.
	 */
	private OutpatientSpinnerAdapter adapter;
	private AlertDialog alertDialog;
	/**
	 * -1 means no kid has been chosen yet; onClick refuses to submit until onActivityResult stores
	 * a real id.
	 */
	private long kid_id = -1;

	@BindView(click = true, id = R.id.ll_choose_kid)
	private LinearLayout choose_child;
	@BindView(id = R.id.kid_name)
	private TextView kid_name;
	@BindView(id = R.id.kid_photo)
	private RoundImageView kid_photo;
	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(id = R.id.outpatient_hospital_spinner)
	private Spinner hospital_spinner;
	@BindView(id = R.id.outpatient_department_spinner)
	private Spinner department_spinner;
	@BindView(click = true, id = R.id.submit)
	private TextView submit;

	/**
	 * Index 0 of each array is a prompt entry rather than a choice, so the submit check needs an
	 * index of at least 1.
	 */
	private String[] hospitals = { "最佳就诊医院", "浙江大学医学院附属第一医院",
			"浙江大学医学院附属第二医院", "浙江大学医学院附属儿童医院", "杭州师范学院附属医院" };
	private String[] departments = { "科室", "普外科", "脑外科", "泌尿外科", "肿瘤外科",
			"呼吸内科", "内分泌科", "内科综合", "小儿泌尿科", "小儿消化科", "小儿心内科", "儿科综合",
			"小儿妇科", "骨科", "眼科" };

	/**
	 * Index into the class list shown in the wheel dialog, read when its confirm button is
	 * pressed.
	 */
	private int class_num = 0;
	/**
	 * Spinner positions map straight onto the arrays, so position 3 means hospitals[3]; both stay
	 * -1 until the first selection callback arrives.
	 */
	private int hospital_num = -1;
	private int department_num = -1;
	/**
	 * True once the server has accepted the current kid, hospital and department; any change to
	 * these resets it, so the next submit posts again.
	 */
	private boolean isSuccess = false;
	/** The hospital and department posted last. */
	private String hospital = "";
	private String department = "";

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_community_outpatient);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		initTitle();
		initSpinner();
	}

	/**
	 * @category 用于初始化spinner控件
	 */
	private void initSpinner() {
		adapter = new OutpatientSpinnerAdapter(aty, hospitals);
		hospital_spinner.setAdapter(adapter);
		hospital_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						hospital_num = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		adapter = new OutpatientSpinnerAdapter(aty, departments);
		department_spinner.setAdapter(adapter);
		department_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						department_num = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * @category 用于初始化标题
	 */
	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.community_outpatient));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choose_kid:
			chooseChild();
			break;
		case R.id.submit:
			// The checks run in order and stop at the first missing piece, so each tap shows at
			// most one toast; position 0, the prompt, counts as unselected.
			if (kid_id == -1) {
				ViewInject.toast(aty, "请添加生病学生");
			} else if (hospital_num < 1) {
				ViewInject.toast(aty, "请选择最佳就诊医院");
			} else if (department_num < 1) {
				ViewInject.toast(aty, "请选择科室");
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @category 用于提交数据
	 */
	private void submit() {
		HospitalProfile profile = new HospitalProfile();
		// The kid id is narrowed from long to int for the profile.
		profile.setAccId((int) kid_id);
		// Comparing against the last posted values detects a changed selection: posting hospital 2
		// and then switching to hospital 3 clears isSuccess, so the new choice is sent.
		if (!hospital.equals(hospitals[hospital_num])) {
			isSuccess = false;
			hospital = hospitals[hospital_num];
		}
		if (!department.equals(departments[department_num])) {
			isSuccess = false;
			department = departments[department_num];
		}
		profile.setHospital(hospital);
		profile.setDepartment(departments[department_num]);
		// Every profile from this screen has type 3 and an empty details list.
		profile.setHospitalProfileType(3);

		List<Detail> details = new ArrayList<Detail>();
		profile.setDetails(details);

		try {
			// The profile is serialized with fastjson and reparsed into an org.json object because
			// postJson takes a JSONObject; a parse failure skips both the call and the post.
			JSONObject value = new JSONObject(JSON.toJSONString(profile));
			// The phone call starts before the post and happens on every submit, whether or not
			// the post is sent.
			UIHelper.makeTelCall(aty,
					getString(R.string.community_service_tel));
			// A selection that was already accepted only shows a toast; otherwise the profile is
			// posted, and on success both isSuccess and the shared refresh flag are set.
			if (isSuccess == true) {
				ViewInject.toast(aty, "订单已提交，");
			} else {
				VolleyHttp.getInstance().postJson(Constant.ADD_HOSPITAL_PROFILE,
						value, new VoidCallBack() {

							@Override
							public void onSuccess(Void entity) {
								Constant.REFRESH = true;
								isSuccess = true;
							}

							@Override
							public void onFailed(String message) {
								ViewInject.toast(aty, message);
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//更新
		if (Constant.REFRESH) {
			Constant.REFRESH = false;
			finish();
		}

	}

	/**
	 * @category 用于选择小孩
	 */
	private void chooseChild() {
		// 获取班级信息
		VolleyHttp.getInstance().get(Constant.KID_LIST, true,
				new ClassCallBack() {

					@Override
					public void onSuccess(List<Classes> entity) {
						// Only classes whose kid list is non-null are kept, and their count picks
						// the path: more than one opens the wheel, exactly one opens
						// ChooseKidActivity with that class, and none shows a toast. A null
						// response does nothing.
						if (entity != null) {
							List<Classes> list = new ArrayList<Classes>();
							for (int i = 0; i < entity.size(); i++) {
								if (entity.get(i).getKids() != null) {
									list.add(entity.get(i));
								}
							}

							for (int i = 0; i < list.size(); i++) {
								Log.e("---------->",
										entity.get(i).getId() + ":"
												+ entity.get(i).getName());
							}

							if (list.size() > 1) {
								openClassSelector(list);
							} else if (list.size() == 1) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("classes", list.get(0));
								// Request code 1; the chosen kid comes back in onActivityResult.
								showActivityForResult(aty, ChooseKidActivity.class, 1, bundle);
							} else {
								ViewInject.toast(aty, "您还没有添加班级或学生，请添加后再进行操作");
							}
						}
					}

					@Override
					public void onFailed(String message) {
						ViewInject.toast(aty, message);
					}
				}, null);
	}

	/**
	 * @category 用于弹出框选择班级
	 */
	private void openClassSelector(final List<Classes> list) {
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view,
				null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		((TextView) outerView.findViewById(R.id.title_wv)).setText("请选择班级");
		TextView confirm_wv = (TextView) outerView
				.findViewById(R.id.confirm_wv);

		wv.setOffset(2);
		wv.setClassesItems(list);
		// The wheel starts on the first class, and class_num with it.
		wv.setSeletion(0);
		class_num = 0;
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				// The offset of 2 set above is subtracted from the reported index, so a reported
				// index of 4 gives class_num 2, the third class in list.
				class_num = selectedIndex - 2;
			}
		});

		try {
			// A dialog is built with this open's wheel unless one is still showing.
			if (alertDialog == null || !alertDialog.isShowing()) {
				alertDialog = new AlertDialog.Builder(this)
						.setView(outerView).show();
			} else {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Confirm passes list.get(class_num) to ChooseKidActivity with request code 1 and then
		// cancels the dialog.
		confirm_wv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("classes", list.get(class_num));
				showActivityForResult(aty, ChooseKidActivity.class, 1, bundle);
				alertDialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK leaves the current kid unchanged, and requestCode is not
		// checked.
		if(resultCode == RESULT_OK){
			Kid kid = (Kid)data.getExtras().getSerializable("kid");
			kid_name.setText(kid.getName());
			// Only a different kid resets isSuccess, so picking the same kid again does not repeat
			// the earlier post.
			if(kid_id != kid.getKidId()){
				kid_id = kid.getKidId();
				isSuccess = false;
			}
			String kid_head = kid.getPhoto();
			ImageLoader.getInstance().displayImage(kid_head,
					kid_photo, ImageLoaderKit.KidheadImageOption);
					
		}
	}
}
