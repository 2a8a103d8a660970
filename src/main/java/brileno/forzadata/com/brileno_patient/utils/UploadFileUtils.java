/*
 * Uploads a picture as the raw body of a POST made with HttpURLConnection and reports the
 * picture's URL through UploadFileCallBack. Each call runs the request on a new thread; a Handler
 * on the main looper hands the result back: success when the server's envelope has success true
 * and a data value, failure otherwise.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传：POST 图片字节到 /api/upload，服务器返回图片地址
 */
public class UploadFileUtils {

    public interface UploadFileCallBack {
        void uploadSuccess(String url);

        void uploadFailure(String message);
    }

    /**
     * Sends the JPEG bytes on a background thread; the callback hears the picture's URL or the
     * failure message on the main thread.
     */
    public static void uploadFile(final byte[] bytes, final UploadFileCallBack callBack) {
        // Bound to the main looper rather than the caller's thread, so the callback runs on the
        // main thread even when uploadFile is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constant.BASE_SERVER_URL + "/api/upload").openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    // Constant.TOKEN is the value LoginHelper sets on login.
                    conn.setRequestProperty(Constant.X_AUTH_TOKEN, Constant.TOKEN);
                    OutputStream os = conn.getOutputStream();
                    os.write(bytes);
                    os.close();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                        JSONObject json = JSON.parseObject(body.toString("UTF-8"));
                        message = json.getString("message");
                        // url stays null unless success is true, so a success answer without data
                        // also goes to uploadFailure, with the server's message.
                        if (json.getBooleanValue("success")) url = json.getString("data");
                    } else {
                        // Example: 401 gives the re-login message, 500 gives "上传失败：500".
                        message = code == HttpURLConnection.HTTP_UNAUTHORIZED ? "验证失效，请重新登录" : "上传失败：" + code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    message = "上传失败，请检查网络";
                }
                final String result = url;
                final String error = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.uploadSuccess(result);
                        } else {
                            callBack.uploadFailure(error);
                        }
                    }
                });
            }
        }).start();
    }
}
