/*
 * Shows one order fetched by id and lets the patient pay, cancel, rate or call service, depending
 * on the order's status. refresh requests the order detail, and its callback passes the result to
 * initData. initData fills the doctor and hospital lines by service type, then rebuilds the footer
 * by status: initEmptyFooter runs first, followed by toPay, dealRate or initRating. Paying runs
 * through the button's check request, then initPaySignInfo, then initPay, which sends either a
 * WeChat PayReq or an Alipay order string depending on the checked flag. The shared static
 * Constant.CHANGE_ORDER marks that an order changed, and onResume reloads when it is set.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.alipay.AlipaySignInfo;
import brileno.forzadata.com.brileno_patient.alipay.sign.PayResult;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.domain.OfficeDoctor;
import brileno.forzadata.com.brileno_patient.domain.PaySignInfo;
import brileno.forzadata.com.brileno_patient.domain.Surgeon;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ConfirmPaymentCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.OrderDetailCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ComfirmPaymentResult;
import brileno.forzadata.com.brileno_patient.utils.http.result.OrderDetailResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class OrderInfoActivity extends KJActivity {
	@BindView(id = R.id.img_status)
	private ImageView img_status;
	@BindView(id = R.id.price)
	private TextView price;
	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(id = R.id.doctor)
	private TextView doctor_name;
	@BindView(id = R.id.hospital)
	private TextView hospital;
	@BindView(id = R.id.order_type)
	private TextView order_type;
	@BindView(id = R.id.time1)
	private TextView time1;
	@BindView(id = R.id.time2)
	private TextView time2;
	@BindView(id = R.id.address)
	private TextView address;
	@BindView(id = R.id.phone)
	private TextView phone;
	@BindView(id = R.id.order_id)
	private TextView order_id;
	@BindView(id = R.id.to_rate)
	private Button button;
	@BindView(id = R.id.header)
	private RelativeLayout header;
	@BindView(id = R.id.line1)
	private View line1;
	@BindView(id = R.id.line2)
	private View line2;

	@BindView(id = R.id.rate)
	private TextView rate;
	@BindView(id = R.id.txt_1)
	private TextView txt_1;
	@BindView(id = R.id.txt_2)
	private TextView txt_2;
	@BindView(id = R.id.txt_3)
	private TextView txt_3;

	// 评价星星
	@BindView(id = R.id.img_1_1)
	private ImageView img_1_1;
	@BindView(id = R.id.img_1_2)
	private ImageView img_1_2;
	@BindView(id = R.id.img_1_3)
	private ImageView img_1_3;
	@BindView(id = R.id.img_1_4)
	private ImageView img_1_4;
	@BindView(id = R.id.img_1_5)
	private ImageView img_1_5;
	@BindView(id = R.id.img_2_1)
	private ImageView img_2_1;
	@BindView(id = R.id.img_2_2)
	private ImageView img_2_2;
	@BindView(id = R.id.img_2_3)
	private ImageView img_2_3;
	@BindView(id = R.id.img_2_4)
	private ImageView img_2_4;
	@BindView(id = R.id.img_2_5)
	private ImageView img_2_5;
	@BindView(id = R.id.img_3_1)
	private ImageView img_3_1;
	@BindView(id = R.id.img_3_2)
	private ImageView img_3_2;
	@BindView(id = R.id.img_3_3)
	private ImageView img_3_3;
	@BindView(id = R.id.img_3_4)
	private ImageView img_3_4;
	@BindView(id = R.id.img_3_5)
	private ImageView img_3_5;

	@BindView(id = R.id.intro)
	private TextView intro;
	@BindView(id = R.id.service_name)
	private TextView service_name;

	@BindView(click = true, id = R.id.service_tel)
	private LinearLayout service_tel;

	/**
	 * Server status code of the loaded order. initData maps 0 to pending payment with pay and
	 * cancel controls, 4 to the rate button and 7 to the stored star ratings; every other value
	 * only picks a status icon.
	 */
	private int statusInt;
	/**
	 * Star rows for the three ratings. initRating appends the five star views on every call, so
	 * after the first call these lists hold repeats of the same views in the same order.
	 */
	private List<ImageView> imgs_1 = new ArrayList<ImageView>();
	private List<ImageView> imgs_2 = new ArrayList<ImageView>();
	private List<ImageView> imgs_3 = new ArrayList<ImageView>();
	/** The header's measured height before initConsultation first sized it. */
	private int headerBaseHeight;
	/**
	 * Extra doctor and hospital lines for consultation orders. initList fills them in the order
	 * doctor1..doctor7 and hospital1..hospital7, so index i maps to the (i+1)th view.
	 */
	private List<TextView> doctors = new ArrayList<TextView>();
	private List<TextView> hospitals = new ArrayList<TextView>();

	private Doctor doctor;
	private Surgeon surgeon;
	/**
	 * Most recently loaded order. initData replaces it on each reload, and the rate button reads
	 * its id.
	 */
	private Deal deal;
	/**
	 * Order id from the launching intent. Every request URL is a Constant prefix followed by this
	 * id.
	 */
	private long id;
	/**
	 * Holds the most recent confirmation dialog, so confirmListener can cancel it before dialing.
	 */
	private Dialog dialog;

	@BindView(click = true, id = R.id.weixin)
	private RelativeLayout weixin;
	@BindView(click = true, id = R.id.alipay)
	private RelativeLayout alipay;
	@BindView(id = R.id.checked_weixin)
	private ImageView checked_weixin;
	@BindView(id = R.id.checked_alipay)
	private ImageView checked_alipay;

	@BindView(id = R.id.txt_weixin)
	private TextView txt_weixin;
	@BindView(id = R.id.txt_alipay)
	private TextView txt_alipay;
	@BindView(id = R.id.intro_weixin)
	private TextView intro_weixin;
	@BindView(id = R.id.intro_alipay)
	private TextView intro_alipay;
	@BindView(id = R.id.img_weixin)
	private ImageView img_weixin;
	@BindView(id = R.id.img_alipay)
	private ImageView img_alipay;
	/**
	 * Payment choice: true selects WeChat, false selects Alipay. It starts on WeChat and keeps its
	 * value across reloads, because toPay reapplies it through initChecked.
	 */
	private boolean checked = true;

	// 微信
	private static final String APP_ID = "YOUR_WX_APP_ID";

	/**
	 * WeChat API handle. It is registered with APP_ID in onCreate and registered again before each
	 * payment request.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;

	/**
	 * WeChat sign data from the PAY request. initPaySignInfo sets it before calling initPay, so
	 * genPayReq must only run after that callback.
	 */
	private PaySignInfo paySignInfo;

	// 支付宝
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private AlipaySignInfo alipaySignInfo;
	// 医生
	@BindView(id = R.id.doctor1)
	private TextView doctor1;
	@BindView(id = R.id.doctor2)
	private TextView doctor2;
	@BindView(id = R.id.doctor3)
	private TextView doctor3;
	@BindView(id = R.id.doctor4)
	private TextView doctor4;
	@BindView(id = R.id.doctor5)
	private TextView doctor5;
	@BindView(id = R.id.doctor6)
	private TextView doctor6;
	@BindView(id = R.id.doctor7)
	private TextView doctor7;
	// 医院
	@BindView(id = R.id.hospital1)
	private TextView hospital1;
	@BindView(id = R.id.hospital2)
	private TextView hospital2;
	@BindView(id = R.id.hospital3)
	private TextView hospital3;
	@BindView(id = R.id.hospital4)
	private TextView hospital4;
	@BindView(id = R.id.hospital5)
	private TextView hospital5;
	@BindView(id = R.id.hospital6)
	private TextView hospital6;
	@BindView(id = R.id.hospital7)
	private TextView hospital7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgApi.registerApp(APP_ID);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_order_info);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The dialog's confirm button runs confirmListener, which relies on this dialog being
		// stored in the field so it can close it.
		service_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog = UIHelper.create()
						.getCommonDialogView(aty,getString(R.string.service_tel),confirmListener);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// The launching intent must carry extras holding a long "id". Bundle.getLong returns 0
		// when that key is absent.
		id = getIntent().getExtras().getLong("id");
		refresh();
	}

	/**
	 * Fills the doctor and hospital lines from a different source for each service type, then the
	 * common order fields, then resets and rebuilds the status footer. Both local strings start
	 * empty, so a type without a name shows just the label prefix. For example, type 2 with an
	 * empty office-doctor list leaves both lines visible with only their prefixes.
	 */
	private void initData(OrderDetailResult result, int type) {
		String doctor = "";
		String hospital = "";
		deal = result.getDeal();
		switch (type) {
		case 1:
			// Surgeon order: name and department are joined by two spaces, so "Name" and "Dept"
			// give "Name  Dept"; the department is skipped when empty.
			surgeon = result.getSurgeon();
			doctor = surgeon.getDoctorName();
			if (!StringUtils.isEmpty(surgeon.getDepartment()))
				doctor = doctor + "  " + surgeon.getDepartment();
			hospital = surgeon.getHospital();
			break;
		case 2: {
			// 会诊：多位医生
			List<OfficeDoctor> officeDoctors = result.getOfficeDoctors();
			// Consultation order: the single doctor and hospital lines are hidden and replaced by
			// one line pair per office doctor.
			if (officeDoctors.size() > 0) {
				doctor_name.setVisibility(View.GONE);
				this.hospital.setVisibility(View.GONE);
				initConsultation(officeDoctors);
			}
			break;
		}
		case 8:
			// The result's doctor is kept in the field. Its job object is read for department and
			// hospital, so the response must include it.
			this.doctor = result.getDoctor();
			if (!StringUtils.isEmpty(this.doctor.getName())) {
				doctor = this.doctor.getName();
				if (!StringUtils.isEmpty(this.doctor.getJob().getDepartment()))
					doctor = this.doctor.getName() + "  "
							+ this.doctor.getJob().getDepartment();
			}
			if (!StringUtils.isEmpty(this.doctor.getJob().getHospital()))
				hospital = this.doctor.getJob().getHospital();
			break;
		case 9:
			doctor = "安和医生";
			hospital = "医生所在医院";
			break;
		case 10:
			// Type 10 copies name and hospital without the empty checks that the default branch
			// applies before overwriting the empty strings.
			doctor = deal.getDoctorDetail().getName();
			if (!StringUtils.isEmpty(deal.getDoctorDetail().getJob().getDepartment()))
				doctor = doctor + "  " + deal.getDoctorDetail().getJob().getDepartment();
			hospital = deal.getDoctorDetail().getJob().getHospital();
			break;
		default:
			if (!StringUtils.isEmpty(deal.getDoctorDetail().getName())) {
				doctor = deal.getDoctorDetail().getName();
				if (!StringUtils.isEmpty(deal.getDoctorDetail().getJob()
						.getDepartment()))
					doctor = doctor + "  "
							+ deal.getDoctorDetail().getJob().getDepartment();
			}
			if (!StringUtils.isEmpty(deal.getDoctorDetail().getJob()
					.getHospital()))
				hospital = deal.getDoctorDetail().getJob().getHospital();
			break;
		}
		doctor_name.setText(getString(R.string.order_doctor) + doctor);
		this.hospital.setText(getString(R.string.order_hospital) + hospital);
		service_name.setText(deal.getServiceName());
		order_type.setText(getString(R.string.order_type)
				+ deal.getServiceName());
		// Creation time is shown to the minute and the appointment only as a date. Both values are
		// epoch milliseconds passed to Date.
		String time_1 = DateUtil.fortmat2yyyyMMddHHmm(new Date(deal
				.getCreatedTs()));
		String time_2 = DateUtil.fortmat2yyyy_MM_dd(new Date(deal
				.getAppointmentTs()));
		time1.setText(getString(R.string.order_time) + time_1);
		time2.setText(getString(R.string.order_time2) + time_2);
		price.setText(deal.getPrice() + "元");
		phone.setText(deal.getPatientPhone());
		order_id.setText(StringUtils.getOrderNum(deal.getId() + ""));
		address.setText(deal.getLocation());
		intro.setText(deal.getServiceName());
		statusInt = deal.getStatusInt();
		// Hides every status-specific control first. A reload after a status change, such as 0 to
		// 1 after paying, therefore leaves no pay options or rate button from the earlier status.
		initEmptyFooter();
		switch (statusInt) {
		// Pending payment: the title bar offers cancellation and the footer shows the payment
		// choice and the pay button.
		case 0:
			titleBar.setRightText("取消订单");
			titleBar.setRightOnClickListener(cancelOfOrderListener);
			img_status.setImageResource(R.drawable.to_pay);
			toPay();
			break;
		case 1:
			img_status.setImageResource(R.drawable.to_receive);
			break;
		case 2:
			img_status.setImageResource(R.drawable.accepted);
			break;
		case 3:
			img_status.setImageResource(R.drawable.rejected);
			break;
		case 4:
			img_status.setImageResource(R.drawable.interviewed);
			// Interviewed but not yet rated: the shared button becomes the rate button, and its
			// listener replaces any pay listener.
			dealRate();
			break;
		case 5:
			img_status.setImageResource(R.drawable.canceled);
			break;
		case 6:
			img_status.setImageResource(R.drawable.refunded);
			break;
		case 7:
			img_status.setImageResource(R.drawable.evaluated);
			rate.setVisibility(View.VISIBLE);
			txt_1.setVisibility(View.VISIBLE);
			txt_2.setVisibility(View.VISIBLE);
			txt_3.setVisibility(View.VISIBLE);
			// Evaluated: the three stored ratings are shown as filled stars.
			initRating(deal.getRateDoctor(), deal.getRateEnvironment(),
					deal.getRateBrileno());
			break;
		case 8:
			img_status.setImageResource(R.drawable.finished);
			break;
		case 9:
			img_status.setImageResource(R.drawable.application);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the footer. initRating(-1, -1, -1) hides all star rows, because -1 is the value
	 * initImageResource treats as hidden.
	 */
	private void initEmptyFooter() {
		rate.setVisibility(View.GONE);
		initRating(-1, -1, -1);
		txt_1.setVisibility(View.GONE);
		txt_2.setVisibility(View.GONE);
		txt_3.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		txt_weixin.setVisibility(View.GONE);
		txt_alipay.setVisibility(View.GONE);
		intro_weixin.setVisibility(View.GONE);
		intro_alipay.setVisibility(View.GONE);
		img_weixin.setVisibility(View.GONE);
		img_alipay.setVisibility(View.GONE);
		checked_weixin.setVisibility(View.GONE);
		checked_alipay.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
	}

	/**
	 * Shows the WeChat/Alipay choice and turns the shared button into the pay button. The two row
	 * listeners only flip the checked flag and its images.
	 */
	private void toPay() {
		button.setVisibility(View.VISIBLE);
		button.setText("支付");
		button.setBackground(getResources().getDrawable(
				R.drawable.shape_button_red));
		txt_weixin.setVisibility(View.VISIBLE);
		txt_alipay.setVisibility(View.VISIBLE);
		intro_weixin.setVisibility(View.VISIBLE);
		intro_alipay.setVisibility(View.VISIBLE);
		img_weixin.setVisibility(View.VISIBLE);
		img_alipay.setVisibility(View.VISIBLE);
		checked_weixin.setVisibility(View.VISIBLE);
		checked_alipay.setVisibility(View.VISIBLE);
		line1.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		initChecked(checked);

		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checked = true;
				initChecked(checked);
			}
		});
		alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checked = false;
				initChecked(checked);
			}
		});

		// A press first asks the server through CHK_DEAL whether the order can still be paid. Only
		// a true answer fetches the sign info; false shows an expired-order toast, and a failure
		// shows the server's reason.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VolleyHttp.getInstance().get(Constant.CHK_DEAL + id,
						new BooleanCallBack() {
							@Override
							public void onSuccess(Boolean result) {
								if (result) {
									initPaySignInfo();
								} else {
									ViewInject.toast(aty, "该订单已失效，不能支付");
								}
							}

							@Override
							public void onFailed(String reason) {
								ViewInject.toast(aty, reason);
							}
						});
			}
		});
	}

	/**
	 * One request returns both the WeChat and the Alipay sign data. Both are stored before initPay
	 * reads the one for the chosen method.
	 */
	private void initPaySignInfo() {
		VolleyHttp.getInstance().get(Constant.PAY + id,
				new ConfirmPaymentCallBack() {
					@Override
					public void onSuccess(ComfirmPaymentResult result) {
						alipaySignInfo = result.getAlipaySignInfo();
						paySignInfo = result.getPaySignInfo();
						initPay();
					}

					@Override
					public void onFailed(String reason) {
						ViewInject.toast(aty, reason);
					}
				});
	}

	/**
	 * Dispatches on the current choice. WeChat requires the app to be installed; otherwise only a
	 * toast is shown and no request is sent.
	 */
	private void initPay() {
		if (checked) {
			msgApi.registerApp(APP_ID);
			if (msgApi.isWXAppInstalled()) {
				genPayReq();
			} else {
				ViewInject
						.toast(getString(R.string.not_install_wx_to_pay));
			}

		} else {
			alipay();
		}
	}

	/**
	 * Builds the WeChat request from the server's sign info. packageValue is the fixed
	 * "Sign=WXPay", and the numeric timestamp is sent as a string.
	 */
	private void genPayReq() {

		req = new PayReq();
		req.appId = paySignInfo.getAppId();
		req.partnerId = paySignInfo.getMchId();
		req.prepayId = paySignInfo.getPrepayId();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = paySignInfo.getNonceStr();
		req.timeStamp = String.valueOf(paySignInfo.getTimestamp());
		req.sign = paySignInfo.getSignKey();
		msgApi.registerApp(APP_ID);
		msgApi.sendReq(req);

	}

	/** 支付宝 */
	private void alipay() {
		// 支付宝支付
		String orderInfo = getOrderInfo();

		// The server-supplied signature and its sign type are appended, each quoted, after the
		// order fields from getOrderInfo.
		String sign = alipaySignInfo.getSign();

		orderInfo += "&sign=\"" + sign + "\"" + "&" + "sign_type=\""
				+ alipaySignInfo.getSign_type() + "\"";

		final String payInfo = orderInfo;// 订单信息
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. It hands
		// the raw result string to mHandler, which shows the outcome on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(aty);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/** 创建订单信息 */
	private String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + alipaySignInfo.getPartner() + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + alipaySignInfo.getSeller_id() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + alipaySignInfo.getOut_trade_no()
				+ "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + alipaySignInfo.getSubject() + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + alipaySignInfo.getBody() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + alipaySignInfo.getTotal_fee()
				+ "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + alipaySignInfo.getNotify_url()
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// The string is key="value" pairs joined by '&'. The order-specific values come from
		// alipaySignInfo, while service, payment_type and _input_charset are fixed.
		return orderInfo;
	}

	/**
	 * The parameter shadows the field. Only the two check images change: true marks WeChat and
	 * false marks Alipay.
	 */
	private void initChecked(boolean checked) {
		if (checked) {
			this.checked_weixin.setImageResource(R.drawable.checked);
			this.checked_alipay.setImageResource(R.drawable.unchecked);
		} else {
			this.checked_weixin.setImageResource(R.drawable.unchecked);
			this.checked_alipay.setImageResource(R.drawable.checked);
		}
	}

	/**
	 * The button opens RateActivity with this order's id in the bundle under "id".
	 */
	private void dealRate() {
		button.setVisibility(View.VISIBLE);
		button.setText("去评价");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putLong("id", deal.getId());
				showActivity(aty, RateActivity.class, bundle);
			}
		});
	}

	/** 初始化星星 */
	private void initRating(int ratingOfDoctor, int ratingOfEnv,
			int ratingOfBrileno) {
		// Fills the three star lists, then applies one rating per row. A rating of -1 hides that
		// row.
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

		initImageResource(imgs_1, ratingOfDoctor);
		initImageResource(imgs_2, ratingOfEnv);
		initImageResource(imgs_3, ratingOfBrileno);
	}

	/**
	 * For a rating of 0 or more, every star in the list is shown and the first rating stars get
	 * the filled image. For example, 3 fills stars one to three and leaves the images of four and
	 * five as they were. -1 hides all stars, and any other negative value changes nothing. The
	 * rating must not exceed the list size.
	 */
	private void initImageResource(List<ImageView> imgs, int rating) {
		if (rating >= 0) {
			for (int i = 0; i < imgs.size(); i++) {
				imgs.get(i).setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < rating; i++) {
				imgs.get(i).setImageResource(R.drawable.sign);
			}
		} else if (rating == -1) {
			for (int i = 0; i < imgs.size(); i++) {
				imgs.get(i).setVisibility(View.GONE);
			}
		}
	}

	/** 初始化标题栏 */
	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.order_details));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/** 刷新 */
	private void refresh() {
		// Shows a progress dialog stored in the shared Constant.PROGRESS_DIALOG and sets up the
		// title bar, then requests the order. On success initData receives the result and its
		// service type; on failure only the reason is toasted.
		Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,getString(R.string.send_request),true);
		initTitle();
		VolleyHttp.getInstance().get(Constant.DEAL_INFO + id,
				new OrderDetailCallBack() {
					@Override
					public void onSuccess(OrderDetailResult result) {
						initData(result, result.getServiceType());
					}

					@Override
					public void onFailed(String reason) {
						ViewInject.toast(reason);
					}
				});
	}

	/**
	 * Reloads when Constant.CHANGE_ORDER was set by this or another screen. Clearing the flag
	 * first means each change causes one reload here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Constant.CHANGE_ORDER) {
			Constant.CHANGE_ORDER = false;
			refresh();
		}
	}

	/** 会诊 */
	private void initConsultation(List<OfficeDoctor> officeDoctors) {

		initList();
		// Measured once: a reload would otherwise grow the header again from its grown height.
		if (headerBaseHeight == 0)
			headerBaseHeight = header.getMeasuredHeight();
		// The height measured on the first consultation load is the base for every later resize. A
		// zero measurement counts as not yet measured, so the next load measures again.
		int headerHeight = headerBaseHeight;
		// Integer division happens before the 0.1 scale, so the ratio moves in steps of 0.1 per 25
		// px. A 500 px header gives 5000/250 = 20, then 2.0; a 260 px header gives 2600/250 = 10,
		// then 1.0.
		double ratio = headerHeight * 10 / 250 * 0.1;
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Each extra doctor adds two text-line heights plus 2 × ratio. With 40 px lines, ratio 2.0
		// and three doctors: itemHeight = 84, so the header becomes base + 168.
		int itemHeight = (int) (order_type.getMeasuredHeight() * 2 + ratio * 2);
		int otherHeight = itemHeight * (officeDoctors.size() - 1);
		int height = headerHeight + otherHeight;
		params.height = height;
		header.setLayoutParams(params);

		// Office doctor i fills doctors.get(i) and hospitals.get(i). The list must hold at most
		// seven entries, one for each prepared view pair.
		for (int i = 0; i < officeDoctors.size(); i++) {
			height = (int) (height + 40 * ratio);
			this.doctors.get(i).setVisibility(View.VISIBLE);
			this.doctors.get(i).setText(
					getString(R.string.order_doctor)
							+ officeDoctors.get(i).getDoctorName());
			this.hospitals.get(i).setVisibility(View.VISIBLE);
			this.hospitals.get(i).setText(
					getString(R.string.order_hospital)
							+ officeDoctors.get(i).getHospital());
		}

	}

	/**
	 * Appends in display order. It is called on every consultation load, so the lists grow by
	 * seven each time while indices 0 to 6 keep pointing to doctor1..doctor7 and
	 * hospital1..hospital7.
	 */
	private void initList() {
		this.doctors.add(this.doctor1);
		this.doctors.add(this.doctor2);
		this.doctors.add(this.doctor3);
		this.doctors.add(this.doctor4);
		this.doctors.add(this.doctor5);
		this.doctors.add(this.doctor6);
		this.doctors.add(this.doctor7);
		this.hospitals.add(this.hospital1);
		this.hospitals.add(this.hospital2);
		this.hospitals.add(this.hospital3);
		this.hospitals.add(this.hospital4);
		this.hospitals.add(this.hospital5);
		this.hospitals.add(this.hospital6);
		this.hospitals.add(this.hospital7);
	}

	/**
	 * ACTION_CALL dials the service number directly instead of opening the dialer, so Android
	 * requires the CALL_PHONE permission for this call.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.cancel();
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + getString(R.string.service_tel)));
			startActivity(intent);
		}
	};

	/**
	 * Asks for confirmation first; confirming sends CANCEL_DEAL. A true answer sets CHANGE_ORDER
	 * so that any screen checking it reloads when resumed, then closes this activity; false or a
	 * failure only shows a toast.
	 */
	View.OnClickListener cancelOfOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VolleyHttp.getInstance().get(Constant.CANCEL_DEAL + id,
							new BooleanCallBack() {
								@Override
								public void onSuccess(Boolean result) {
									if (result) {
										ViewInject.toast(aty, "订单取消成功");
										Constant.CHANGE_ORDER = true;
										finish();
									} else {
										ViewInject.toast(aty, "订单取消失败");
									}
								}

								@Override
								public void onFailed(String reason) {
									ViewInject.toast(aty, reason);
								}
							});
				}
			};
			dialog = UIHelper.create().getCommonDialogView(aty, "是否取消该订单？",
					listener);
		}
	};

	/** 支付宝 */
	private Handler mHandler = new Handler() {
		// Receives the Alipay result on the thread that created the handler. Status "9000" sets
		// CHANGE_ORDER and calls the no-argument initData, which re-reads the id and runs refresh
		// so the page shows the new status. "8000" means the payment is still awaiting
		// confirmation, and anything else is reported as a failure.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(aty, "支付成功", Toast.LENGTH_SHORT).show();
					Constant.CHANGE_ORDER = true;
					initData();
				} else {
					// “8000” 代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(aty, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(aty, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(aty, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
}
