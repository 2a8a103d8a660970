/*
 * Full-screen image cropper. It loads the image named by the "path" extra through
 * PhotoUtils.getLocalImage into a ClipImageLayout. The clip action crops on a background thread,
 * saves a PNG under BrileNo on external storage, and returns that file's path in the "path" extra.
 * If the path is empty, the file does not exist, or the bitmap fails to load, a toast is shown and
 * no clip handler is attached.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.view.clip.ClipImageLayout;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;

public class ClipPictureActivity extends KJActivity {
    private ClipImageLayout mClipImageLayout;
    private String path;
    private int code;

    @Override
    protected void setStatusColor() {
        // 全屏显示，不设置状态栏颜色
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.clipimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        path = getIntent().getStringExtra("path");
        // Read from the "code" extra; it defaults to 0 when absent.
        code = getIntent().getIntExtra("code", 0);
        // The early returns leave mClipImageLayout null, but nothing in this class reads it unless
        // the clip listener is attached.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bitmap = PhotoUtils.getLocalImage(new File(path), 600, 600);
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setBitmap(bitmap);
        findViewById(R.id.id_action_clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, "正在处理图片", true);
                // Cropping and saving run off the UI thread. The file name is the current
                // millisecond count plus ".png", placed in BrileNo under the external storage
                // directory.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mClipImageLayout.clip();
                        // This local path shadows the field: the field is the source image, this
                        // is the newly written crop.
                        String path = Environment.getExternalStorageDirectory()
                                + "/BrileNo/" + System.currentTimeMillis() + ".png";
                        PhotoUtils.savePhotoToSDCard(bitmap, path);
                        ViewInject.dismissProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        setResult(code, intent);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).start();
            }
        });
    }
}
