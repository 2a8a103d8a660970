/*
 * Shows a web page in a WebView with JavaScript on, driven by the launching intent's extras. The
 * 'title' extra sets the bar text, 'url' picks the page, and 'path' is the picture used when
 * sharing. When 'url' is empty the page falls back to Constant.AGREEMENT_URL. For any title other
 * than the agreement one, the bar gets a share button. Its dialog passes url, title, description
 * and picture to WXFriendsHelper.share3weixin. The first dialog option passes 0 and the second
 * passes 1.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.WXFriendsHelper;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class WebViewActivity extends KJActivity {
	@BindView(id = R.id.webView)
	private WebView webView;

	@BindView(id = R.id.title_bar)
	TitleBar titlebar;
	String url = Constant.AGREEMENT_URL;
	Bundle mBundle;
	String title;
	String pic_url = "";
	String description = "";

	private Dialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_agreement);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		// The intent must carry extras with a non-null 'title'. getExtras() returning null, or a
		// missing title, ends in a NullPointerException in the lines below.
		mBundle = this.getIntent().getExtras();
		title = mBundle.getString("title");
		pic_url = mBundle.getString("path");
		// url keeps Constant.AGREEMENT_URL unless StringUtils.isEmpty says the 'url' extra has
		// content.
		if (!StringUtils.isEmpty(mBundle.getString("url"))) {
			url = mBundle.getString("url");
		}
		//设置头标
		if (title.equals("用户协议")) {
			titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		} else {
			titlebar.setMode(TitleBar.TitleBarMode.SHARE);
			//分享点击事件
			titlebar.setShareClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each share click builds a new dialog and stores it in the field. The two
					// listeners cancel whichever dialog the field holds when they run.
					dialog = UIHelper.create().getShareDialogView(aty,
							// 微信好友
							new View.OnClickListener() {
								public void onClick(View view) {
									dialog.cancel();
									// description is the title the page reported through
									// onReceivedTitle. It stays empty if the page has not reported
									// one yet.
									WXFriendsHelper.share3weixin(url,0,title,description,pic_url);
								}
							},
							// 微信朋友圈
							new View.OnClickListener() {
								public void onClick(View view) {
									dialog.cancel();
									WXFriendsHelper.share3weixin(url,1,title,description,pic_url);
								}
							});
				}
			});
		}
		titlebar.setTitle(title);
		// Set in both title modes, so the left button always closes this screen.
		titlebar.setLeftOnClickListener(backOnClickListener);

		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The parameter title hides the field of the same name. Only description changes,
				// and the bar keeps the title from the intent.
				description = title;
			}
		};
		webView.setWebChromeClient(wcc);
		// Network images are allowed to load along with the page.
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			aty.finish();
		}
	};
}
