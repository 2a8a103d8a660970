/*
 * Checks the server for a newer app version and offers or starts a download through the browser.
 * Builder collects the context, the check URL and the auto-install flag. check() GETs the URL and
 * passes the parsed UpdateInfo to the listener's onFinishCheck. That method stops unless the
 * server's versionCode exceeds BuildConfig.VERSION_CODE and the network is connected. It then
 * downloads at once when isAutoInstall is set, or otherwise shows a dialog whose confirm button
 * downloads. Downloading means opening Constant.DOWNLOAD with ACTION_VIEW.
 */
package brileno.forzadata.com.brileno_patient.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.kymjs.kjframe.utils.KJLoger;

import brileno.forzadata.com.brileno_patient.BuildConfig;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;

/**
 * 类描述：检测新版本。服务器版本号大于本地时提示下载（isAutoInstall 为 true 时直接下载），
 * 下载交给浏览器打开 Constant.DOWNLOAD。
 */
public class UpdateHelper {
    private Context context;
    private String checkUrl;
    private boolean isAutoInstall;

    /**
     * The class has no way to replace this private listener. Its start-check, progress and
     * finish-download callbacks do nothing.
     */
    private OnUpdateListener listener = new OnUpdateListener() {
        @Override
        public void onStartCheck() {
        }

        @Override
        public void onFinishCheck(UpdateInfo info) {
            // The comparison is strict: server 12 against local 12 shows nothing, while 13 against
            // 12 continues. A null info stops here too.
            if (info == null || info.getVersionCode() <= BuildConfig.VERSION_CODE) return;
            NetWorkUtils net = new NetWorkUtils(context);
            if (!net.isConnected()) return;
            if (isAutoInstall) {
                onStartDownload();
                return;
            }
            String msg = "新版本：" + info.getVersionName() + "\n" + info.getUpdateLog();
            // Any getNetType() result other than 1 appends the data-usage warning.
            if (net.getNetType() != 1) msg += "\n当前为非WiFi网络，下载将消耗流量";
            // An AlertDialog needs an Activity context to show, so the Builder's context must be
            // an Activity whenever auto-install is off.
            new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(msg)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStartDownload();
                        }
                    })
                    .setNegativeButton("以后再说", null).show();
        }

        @Override
        public void onStartDownload() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.DOWNLOAD));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public void onDownloading(int percent) {
        }

        @Override
        public void onFinshDownload() {
        }
    };

    /**
     * Copies the builder's values, so later builder calls do not change a helper that is already
     * built.
     */
    private UpdateHelper(Builder builder) {
        context = builder.context;
        checkUrl = builder.checkUrl;
        isAutoInstall = builder.isAutoInstall;
    }

    /**
     * GETs the check URL (no token); its data is an UpdateInfo. Failures are only logged.
     */
    public void check() {
        listener.onStartCheck();
        VolleyHttp.getInstance().get(checkUrl, false, new HttpCallBack<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo entity) {
                listener.onFinishCheck(entity);
            }

            @Override
            public void onFailed(String message) {
                KJLoger.debug("update check: " + message);
            }
        }, null, false);
    }

    public static class Builder {
        private Context context;
        private String checkUrl;
        private boolean isAutoInstall;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * There is no default; without this call, checkUrl stays null.
         */
        public Builder checkUrl(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        /**
         * Defaults to false, in which case a dialog asks before downloading.
         */
        public Builder isAutoInstall(boolean isAutoInstall) {
            this.isAutoInstall = isAutoInstall;
            return this;
        }

        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }
}
