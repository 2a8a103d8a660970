/*
 * Shares a web page to WeChat through the WeChat SDK; share2weixin fills in the invite link, app
 * name, text and logo and passes them to share3weixin. The message is built on the calling thread,
 * while the thumbnail is fetched and the request sent on a new thread.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.kymjs.kjframe.ui.ViewInject;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.AppContext;

/**
 * 分享到微信：scene 0 = 好友，1 = 朋友圈
 */
public class WXFriendsHelper {

    /**
     * Shares the download page with the user's invite code.
     */
    public static void share2weixin(int scene, String inviteCode) {
        share3weixin(Constant.DOWNLOAD_SHARE + "?inviteCode=" + inviteCode, scene,
                AppContext.ctx.getString(R.string.app_name), "我的邀请码：" + inviteCode + "，快来下载注册吧～",
                Constant.IMG_LOGO);
    }

    /**
     * Shares a web page; the picture at imageUrl (if any) becomes its thumbnail.
     */
    public static void share3weixin(String url, final int scene, String title, String description, final String imageUrl) {
        final IWXAPI api = WXAPIFactory.createWXAPI(AppContext.ctx, Constant.WECHAT_APP_ID);
        // Without WeChat installed the user only sees a toast, and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ViewInject.toast("您还未安装微信客户端");
            return;
        }
        api.registerApp(Constant.WECHAT_APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = description;
        // loadImageSync blocks while it fetches the picture, so it and sendReq run off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(imageUrl)) {
                    Bitmap thumb = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(100, 100));
                    // If the picture cannot be loaded, the page is shared without a thumbnail.
                    if (thumb != null) msg.thumbData = PhotoUtils.Bitmap2Bytes(thumb);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        }).start();
    }
}
