/*
 * Shows an order summary and pays for it through Alipay or WeChat Pay. initData posts the JSON
 * order passed in the intent to one of three endpoints, chosen by the type extra. The response
 * supplies the deal shown on screen and the signing data for both payment paths. Until that
 * response arrives isChecked stays false and the confirm button does nothing. Alipay runs its
 * blocking PayTask on a worker thread and hands the result string to mHandler on the main thread,
 * which reports success, pending or failure.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.alipay.AlipaySignInfo;
import brileno.forzadata.com.brileno_patient.alipay.sign.PayResult;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.domain.PaySignInfo;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ConfirmPaymentCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ComfirmPaymentResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class ConfirmPaymentActivity extends KJActivity implements
		View.OnClickListener {

	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(click = true, id = R.id.alipay)
	private RelativeLayout alipay;
	@BindView(click = true, id = R.id.weixin)
	private RelativeLayout weixin;
	@BindView(click = true, id = R.id.confirm)
	private Button confirm;
	@BindView(id = R.id.service_name)
	private TextView service_name;
	@BindView(id = R.id.payee)
	private TextView payee;
	@BindView(id = R.id.order_time)
	private TextView order_time;
	@BindView(id = R.id.order_num)
	private TextView order_num;
	@BindView(id = R.id.money)
	private TextView money;
	@BindView(id = R.id.checked_alipay)
	private ImageView checked_alipay;
	@BindView(id = R.id.checked_weixin)
	private ImageView checked_weixin;

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private String valueStr;
	private int type;
	private String url;
	/**
	 * false selects WeChat Pay and true selects Alipay, so WeChat Pay is used unless the Alipay
	 * row is tapped.
	 */
	private boolean payWay = false;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result string and SDK_CHECK_FLAG
	 * carries a value shown in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Set only after the order request succeeds; it guards confirm because deal and both sign
	 * infos are null before then.
	 */
	private boolean isChecked = false;

	private Deal deal;
	private AlipaySignInfo alipaySignInfo;
	private PaySignInfo paySignInfo;
	PayReq req;
	/**
	 * Created while the activity is being constructed, with this as context; registerApp is called
	 * again before each WeChat use.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_confirm_payment);
		msgApi.registerApp(WX_APP_ID);// 将应用的appId注册到微信
	}

	@Override
	public void initData() {
		super.initData();
		// The progress dialog is stored in a shared Constant field; this method dismisses it only
		// when the order JSON cannot be parsed.
		Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources()
				.getString(R.string.send_request), true);

		valueStr = getIntent().getExtras().getString("value");
		type = getIntent().getExtras().getInt("type");
		// Types 1, 2 and 3 pick Constant.APPOINTMENT, DOC_SERVICE and SHORT_CUT_DEAL; for any
		// other value url stays null.
		switch (type) {
		case 1:
			url = Constant.APPOINTMENT;
			break;
		case 2:
			url = Constant.DOC_SERVICE;
			break;
		case 3:
			url = Constant.SHORT_CUT_DEAL;
			break;
		}

		try {
			JSONObject value = new JSONObject(valueStr);
			VolleyHttp.getInstance().postJson(url, value,
					new ConfirmPaymentCallBack() {

						@Override
						public void onSuccess(ComfirmPaymentResult entity) {
							// The response holds the deal for display and the signing data for
							// both payment paths, and all of it is stored before the text is
							// filled.
							deal = entity.getDeal();
							alipaySignInfo = entity.getAlipaySignInfo();
							paySignInfo = entity.getPaySignInfo();
							isChecked = true;
							initText();
						}

						@Override
						public void onFailed(String message) {
							ViewInject.toast(aty, message);
						}

					});
		} catch (JSONException e) {	
			ViewInject.dismissProgressDialog();
			KJLoger.debug(e.toString());
		}
	}

	/**
	 * @category 用于初始化显示内容
	 */
	private void initText() {
		service_name.setText(deal.getServiceName());
		payee.setText(getString(R.string.brileno));// 收款方
		// createdTs is passed to new Date, so it is read as milliseconds since the epoch.
		String time = DateUtil.fortmat2yyyyMMddHHmmss1(new Date(deal
				.getCreatedTs()));
		order_time.setText(time);

		order_num.setText(StringUtils.getOrderNum("" + deal.getId()));
		// The price gets the yuan sign in front, so 12.5 becomes ¥12.5.
		money.setText("¥" + deal.getPrice());
	}

	@Override
	public void initWidget() {
		super.initWidget();

		initTitle();
	}

	/**
	 * @category 用于初始化标题
	 */
	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.confirm_appointment));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Tapping a payment row sets payWay and swaps the two check images, so exactly one of them
		// shows as checked.
		switch (v.getId()) {
		case R.id.weixin:
			payWay = false;
			checked_weixin.setImageResource(R.drawable.checked);
			checked_alipay.setImageResource(R.drawable.unchecked);
			break;
		case R.id.alipay:
			payWay = true;
			checked_weixin.setImageResource(R.drawable.unchecked);
			checked_alipay.setImageResource(R.drawable.checked);
			break;
		case R.id.confirm:
			confirm();
			break;
		}
	}

	/**
	 * @category 用于确认支付
	 */
	private void confirm() {
		if (isChecked) {
			if (payWay) {
				alipay();
			} else {
				msgApi.registerApp(WX_APP_ID);
				// WeChat Pay needs the WeChat app installed; without it only a toast appears.
				boolean isPaySupported = msgApi.isWXAppInstalled();
				if (isPaySupported) {
					genPayReq();
				} else {
					ViewInject.toast(getString(R.string.not_install_wx_to_pay));
				}
			}
		}
	}

	/**
	 * @category 用于支付宝支付
	 */
	private void alipay() {
		final String orderInfo = getOrderInfo();
		// The string handed to Alipay is the order fields followed by the sign and sign_type, each
		// value in double quotes, for example ...&_input_charset="utf-8"&sign="S"&sign_type="T".
		String sign = alipaySignInfo.getSign();
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ "sign_type=\"" + alipaySignInfo.getSign_type() + "\"";

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(aty);
				// pay blocks until the Alipay flow ends and returns a result string, which is why
				// it runs off the main thread.
				String result = alipay.pay(payInfo, true);

				// The result goes through mHandler so that the toasts and finish run on the main
				// thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * @category 用于微信支付
	 */
	private void genPayReq() {
		// Every field comes from the server's paySignInfo except packageValue, which is fixed at
		// Sign=WXPay; the numeric timestamp is sent as a string.
		req = new PayReq();
		req.appId = paySignInfo.getAppId();
		req.partnerId = paySignInfo.getMchId();
		req.prepayId = paySignInfo.getPrepayId();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = paySignInfo.getNonceStr();
		req.timeStamp = String.valueOf(paySignInfo.getTimestamp());
		req.sign = paySignInfo.getSignKey();

		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		
		msgApi.registerApp(WX_APP_ID);
		// sendReq only hands the request to WeChat; this class does not handle any payment result
		// that comes back.
		msgApi.sendReq(req);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(aty, "支付成功", Toast.LENGTH_SHORT).show();
					// Only a 9000 status closes the screen; pending and failed results leave it
					// open for another attempt.
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(aty, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(aty, "支付失败", Toast.LENGTH_SHORT)
								.show();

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

	private String getOrderInfo() {
		// Builds key="value" pairs joined by &, starting with partner and no leading &; the last
		// three pairs are fixed values and the rest come from alipaySignInfo.
		String orderInfo = "partner=" + "\"" + alipaySignInfo.getPartner()
				+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + alipaySignInfo.getSeller_id()
				+ "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\""
				+ alipaySignInfo.getOut_trade_no() + "\"";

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

		return orderInfo;
	}

}
