/*
 * Shows a Bitmap in a full-size ImageView driven by an image matrix, then in dispatchDraw paints
 * the dimmed surround and the white square over the children. fitImage recomputes the matrix when
 * the bitmap or the size changes and does nothing until both exist. The square, the scaled picture
 * and the clipped region all centre on the same point, so clip() cuts from the bitmap alone
 * without reading the matrix.
 */
package brileno.forzadata.com.brileno_patient.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪头像的布局: the picture, scaled so that its shorter side fills a centred square with a white
 * border; outside the square is dimmed. clip() gives the part of the picture inside the square.
 */
public class ClipImageLayout extends RelativeLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();
    private final int padding;
    private Bitmap bitmap;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20 dp margin between the square and the shorter side of the layout; the border width is
        // derived from it too.
        padding = (int) (20 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    /**
     * The centred square of the picture, the part shown inside the border. Safe off the UI thread.
     */
    public Bitmap clip() {
        // Works in bitmap pixels: a 1200 x 800 picture gives an 800 px square starting at x 200, y
        // 0. setBitmap must have run first, as bitmap is read here without a null check.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        // Before the first layout the width is 0; onSizeChanged calls this again once the size is
        // known.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Scales the shorter side to the square: a 1200 x 800 picture and a 480 px square give
        // 0.6, drawn as 720 x 480.
        float scale = (float) squareSide() / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled picture: in a 520 px wide layout a 720 px wide image starts at x =
        // -100.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        imageView.setImageMatrix(matrix);
    }

    private int squareSide() {
        return Math.min(getWidth(), getHeight()) - 2 * padding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int side = squareSide();
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        outside.reset();
        // INVERSE_WINDING fills everything outside the rectangle, so one drawPath dims the
        // surround and leaves the square clear.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        outside.addRect(left, top, left + side, top + side, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Border width is a tenth of the margin: a 60 px margin gives a 6 px line.
        paint.setStrokeWidth(padding / 10f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
