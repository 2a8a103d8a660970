/*
 * Draws two filled wave shapes from one Path that is rebuilt on every frame; only shiftRatio
 * changes between frames, set from outside and followed by invalidate. The second wave is the
 * first moved by a quarter wave length, and both use the same translucent paint, so where they
 * overlap the white looks more opaque.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹: two translucent white sine waves over the lower half of the view, moved sideways by the
 * shift ratio (0 to 1 is one wave length) that WaveHelper animates.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float shiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour with alpha 0x40, 64 of 255, roughly a quarter opaque white.
        paint.setColor(0x40FFFFFF);
    }

    public void setWaveShiftRatio(float shiftRatio) {
        this.shiftRatio = shiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing before layout; with width 0 the x / w division in drawWave would give NaN.
        if (getWidth() == 0) {
            return;
        }
        drawWave(canvas, shiftRatio);
        drawWave(canvas, shiftRatio + 0.25f);
    }

    private void drawWave(Canvas canvas, float shift) {
        int w = getWidth();
        int h = getHeight();
        // For a 160 px high view the wave swings 10 px either side of a level line at 96 px.
        float amplitude = h / 16f;
        float level = h * 0.6f;
        path.reset();
        path.moveTo(0, h);
        // Samples every 4 px; when w is not a multiple of 4 the last sample falls short of w and
        // the path runs from it straight to (w, h).
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * ((float) x / w + shift);
            path.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
