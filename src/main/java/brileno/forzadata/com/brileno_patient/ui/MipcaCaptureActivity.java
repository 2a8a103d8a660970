/*
 * Scans codes from the camera. Each preview frame is decoded with zxing, and the first frame that
 * yields text stops the camera and shows that text. openCamera needs three conditions together: a
 * surface (hasSurface), no result yet (text is null) and the camera permission. It is called from
 * onResume, surfaceCreated and the permission result, and whichever call comes last actually opens
 * the camera. closeCamera releases the camera on pause, on surface loss, after a decode and after
 * a failed open.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 解码，读到内容后显示并停止扫描
 */
public class MipcaCaptureActivity extends KJActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.preview_view)
    private SurfaceView preview_view;
    @BindView(id = R.id.result)
    private TextView result;

    /**
     * Non-null only while a preview is running; openCamera and closeCamera keep it in step.
     */
    private Camera camera;
    private boolean hasSurface;
    /**
     * Once set, text is never cleared, so openCamera refuses to reopen the camera for the rest of
     * this activity's life.
     */
    private String text;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_capture);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("扫一扫");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        preview_view.getHolder().addCallback(this);
    }

    /**
     * 解码一帧 YUV（NV21）预览数据，读不到时返回 null
     */
    public static String decode(byte[] yuv, int width, int height) {
        // The crop window is the whole frame (0, 0, width, height), and false means no horizontal
        // flip. Only the leading luminance plane is read, which is why NV21 preview bytes can be
        // passed as they are.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // With no hints, MultiFormatReader tries every format it supports. A frame without a
            // code throws NotFoundException, which maps to null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on each frame, so it matches the buffer the camera just
        // filled.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String s = decode(data, size.width, size.height);
        if (s != null) {
            text = s;
            // Closing first removes the preview callback, so no later frame overwrites text or
            // toasts again.
            closeCamera();
            result.setText(text);
            ViewInject.toast(aty, text);
        }
    }

    private void openCamera() {
        // camera != null prevents a second open when onResume and surfaceCreated both call in.
        if (camera != null || !hasSurface || text != null) return;
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which retries openCamera.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none. The next call then throws into the catch below.
            camera = Camera.open();
            // This rotates only the on-screen preview. Frames passed to onPreviewFrame keep the
            // sensor's orientation, and decode reads them unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview_view.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened but failed at a later step, so the device camera is
            // not left held.
            closeCamera();
            ViewInject.toast(aty, "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview so that no frame is delivered during
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ViewInject.toast(aty, "请允许使用相机");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so other apps can use the camera while this one is in the
        // background.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without the surface the preview has nowhere to draw, so the flag is cleared and the
        // camera released; surfaceCreated reopens it.
        hasSurface = false;
        closeCamera();
    }
}
