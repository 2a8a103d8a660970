/*
 * Lets a patient book an examination. Two service lists are fetched from the server, one for each
 * tab, and shown in a single list where one row can be marked with a check image. initData starts
 * both fetches, and each success callback stores its own list and then rebuilds the adapter for
 * the tab that isChecked names. The tab buttons swap datas and restyle themselves, list taps set
 * num, and refreshChecked redraws the five check images from num and isChecked. submit reads the
 * two dates, the description and num, and passes a JSON payload to ConfirmPaymentActivity.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.ExaminationAdapter;
import brileno.forzadata.com.brileno_patient.domain.Services;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ServicesCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ServiceResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 检查预约
 */
public class ExaminationActivity extends KJActivity {

	
	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(click = true, id = R.id.common)
	private Button common;
	@BindView(click = true, id = R.id.specialist)
	private Button specialist;
	@BindView(id = R.id.examination_list)
	private ListView examination_list;
	@BindView(click = true, id = R.id.start_time)
	private TextView start_time;
	@BindView(click = true, id = R.id.end_time)
	private TextView end_time;
	@BindView(id = R.id.desc)
	private EditText desc;
	@BindView(id = R.id.submit)
	private Button submit;
	@BindView(id = R.id.layout)
	private LinearLayout layout;
	
	@BindView(id = R.id.img_1)
	private ImageView img_1;
	@BindView(id = R.id.img_2)
	private ImageView img_2;
	@BindView(id = R.id.img_3)
	private ImageView img_3;
	@BindView(id = R.id.img_4)
	private ImageView img_4;
	@BindView(id = R.id.img_5)
	private ImageView img_5;
	
	/**
	 * Each fetch callback creates and attaches a new adapter. Tab switches reuse the existing one
	 * through upDateList.
	 */
	private ExaminationAdapter adapter;
	
	//定义数据：常用检查、专科检查
	private List<Services> common_datas = new ArrayList<Services>();
	private List<Services> specialist_datas = new ArrayList<Services>();
	/**
	 * The list the current tab shows. It is pointed at common_datas or specialist_datas rather
	 * than copied, and it is reassigned whenever a fetch replaces either list.
	 */
	private List<Services> datas = new ArrayList<Services>();
	
	private boolean isChecked = false;		//是否选中专科检查
	
	/**
	 * 选中的位置：专科检查的位置加5，未选中为-1
	 */
	private int num = -1;
	
	/**
	 * The five check images in row order, filled in initData. Entry i marks row i of the current
	 * tab, so only the first five rows of a tab can show a mark.
	 */
	private List<ImageView> imgs = new ArrayList<ImageView>();
	
	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_examination);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
				getString(R.string.send_request), true);
		
		// 9 fetches the common services and 10 the specialist ones. The callback's switch keys on
		// the same two numbers.
		initData(9);
		initData(10);
		ViewInject.dismissProgressDialog();
		
		
		// The order matters: refreshChecked uses the row position as the index, so img_1 must be
		// entry 0.
		imgs.add(img_1);
		imgs.add(img_2);
		imgs.add(img_3);
		imgs.add(img_4);
		imgs.add(img_5);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the empty layout moves focus off desc and hides the keyboard. Returning
				// false leaves the touch unconsumed, so other handlers still receive it.
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				layout.requestFocus();
				InputMethodManager imm = (InputMethodManager) aty
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(desc.getWindowToken(), 0); 
				
				return false;
			}
		});
		initTitle();
		setListener();
	}
	
	private void setListener() {
		
		/**
		 * 包括检查时间设置、列表等
		 */
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		start_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The start picker opens on whatever start_time currently shows.
				ViewInject.create().getDateDialog(start_time.getText().toString(), "", start_time, false);
			}
		});
		
		end_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//默认显示两周后的日期
				long ts = Utils.getTimestamp(DateUtil.getCurrentDate()) + 14 * DateUtil.DAY_MILLSEC;
				// The end picker always opens two weeks after today, not on the field's text. The
				// date is today's timestamp plus 14 times DateUtil.DAY_MILLSEC.
				Date date = new Date(ts);
				String time = DateUtil.fortmat2yyyy_MM_dd(date);
				ViewInject.create().getDateDialog(time, "", end_time, false);
			}
		});
		
		common.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This acts only when the specialist tab is active, so tapping the tab that is
				// already active changes nothing.
				if (isChecked) {
					datas = common_datas;
					if (adapter != null)
						adapter .upDateList(datas);
					else if (datas.size() > 0)
						adapter = new ExaminationAdapter(aty, datas);
					isChecked = false;
					// num is not reset here. A specialist selection stays stored, but its mark
					// stays hidden until that tab is shown again.
					refreshChecked();
					
					common.setTextColor(getResources().getColor(R.color.white));
					common.setBackground(getResources().getDrawable(R.drawable.green_btn));
					specialist.setTextColor(getResources().getColor(R.color.text_color_666));
					specialist.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
		});
		
		specialist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isChecked) {
					datas = specialist_datas;
					if (adapter != null)
						adapter .upDateList(datas);
					else if (datas.size() > 0)
						adapter = new ExaminationAdapter(aty, datas);
					
					isChecked = true;
					refreshChecked();
					
					common.setTextColor(getResources().getColor(R.color.text_color_666));
					common.setBackgroundColor(getResources().getColor(R.color.white));
					specialist.setTextColor(getResources().getColor(R.color.white));
					specialist.setBackground(getResources().getDrawable(R.drawable.green_btn));
				}
			}
		});
		
		examination_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Example: tapping row 2 gives num 2 on the common tab and num 7 on the specialist
				// tab.
				if (isChecked)
					num = position + 5;
				else
					num = position;
				
				refreshChecked();
			}
		});
	}
	
	private void refreshChecked() {
		// All marks are cleared first, so at most one image is pressed after the redraw.
		for (int i = 0; i < imgs.size(); i++) {
			imgs.get(i).setImageResource(R.drawable.checked_normal);
		}
		// A mark is drawn only when num belongs to the tab on screen. With num 7 and the
		// specialist tab shown, imgs.get(2) is pressed; with the common tab shown, nothing is
		// pressed.
		if (num > -1) {
			if (num < 5) {
				if (!isChecked) {
					imgs.get(num).setImageResource(R.drawable.checked_press);
				}
			} else {
				if (isChecked) {
					imgs.get(num - 5).setImageResource(R.drawable.checked_press);
				}
			}
		}
	}
	
	private void initData(final int id) {
		VolleyHttp.getInstance().get(Constant.SERVICES + id, new ServicesCallBack() {
			
			@Override
			public void onSuccess(ServiceResult entity) {
		
				// Each response fills only its own list. The other list keeps what it held, which
				// is empty until its own response arrives.
				switch (id) {
					case 9:	//普通检查
						common_datas = entity.getServices();
						break;
			
					case 10: //专科检查
						specialist_datas = entity.getServices();
						break;
				}
			
				
				// Both responses rebuild the adapter, so whichever arrives last sets the list
				// contents for the current tab.
				datas = isChecked ? specialist_datas : common_datas;	//所选的标签页
				adapter = new ExaminationAdapter(aty, datas);
				examination_list.setAdapter(adapter);
				
			}
			
			@Override
			public void onFailed(String message) {
				ViewInject.toast(aty, message);
			}
		});
	}
	
	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.examination));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submit() {
		String start = start_time.getText().toString();
		String end = end_time.getText().toString();
		String patientDesc = desc.getText().toString();
		int serviceId = 0;

		// An empty start or end date gives the same time prompt. The two dates are not compared
		// with each other.
		if(!StringUtils.isEmpty(start)){		//开始时间
			if(!StringUtils.isEmpty(end)){		//结束时间
				
				// num still points at the last row tapped in either tab, even if the other tab is
				// now shown, so the payload follows that tap.
				if (num != -1) {			
					JSONObject value = new JSONObject();
					if (num < 5)
						serviceId = common_datas.get(num).getId();		//num < 5 为普通检查
					else
						serviceId = specialist_datas.get(num - 5).getId();	//num >= 5 为专科检查
					
					try {
						// serviceId is sent as a string, while both timestamps are numbers from
						// Utils.getTimestamp.
						value.put("serviceId", serviceId + "");
						value.put("appointmentEndTs", Utils.getTimestamp(end));
						value.put("appointmentTs", Utils.getTimestamp(start));
						value.put("patientDesc", patientDesc);
						
						Bundle bundle = new Bundle();
						// ConfirmPaymentActivity is started with type 3 and the JSON text under
						// the key value.
						bundle.putInt("type", 3);
						bundle.putString("value", value.toString());
						showActivity(aty, ConfirmPaymentActivity.class, bundle);
					} catch (JSONException e) {
						e.printStackTrace();
						}
					} else 
						ViewInject.toast(aty, "请选择服务类型");
			} else 
				ViewInject.toast(aty, "请选择预约时间");
		} else {
			ViewInject.toast(aty, "请选择预约时间");
		}
	}
}
