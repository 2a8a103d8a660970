/*
 * Dims the activity window except a ringed circle around one target view, and adds a
 * bottom-centred button that removes the overlay and then notifies the optional callback. The
 * package-private setters are called before show(), which after the delay adds the view at full
 * size to the activity's decor view. onDraw reads target and backgroundAlpha and reuses one Paint
 * and one Path on every frame, so a target that is not yet laid out simply gets no hole.
 */
package brileno.forzadata.com.brileno_patient.view.showtips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 新手提示: a dimmed overlay over the whole activity with a ringed hole around the target and a
 * "知道了" button that takes it away. Made by ShowTipsBuilder.
 */
public class ShowTipsView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();
    private View target;
    private int delay;
    private int backgroundAlpha = 150;
    private ShowTipsViewInterface callback;

    public ShowTipsView(Context context) {
        this(context, null);
    }

    public ShowTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so the overlay takes every touch outside the button and the screen beneath
        // can't be used while it shows.
        setClickable(true);
        // A ViewGroup skips onDraw by default; without this neither the dimming nor the ring would
        // be painted.
        setWillNotDraw(false);
        Button gotIt = new Button(context);
        gotIt.setText("知道了");
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ShowTipsView.this);
                if (callback != null) {
                    callback.gotItClicked();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (100 * getResources().getDisplayMetrics().density);
        addView(gotIt, lp);
    }

    void setTarget(View target) {
        this.target = target;
    }

    void setDelay(int delay) {
        this.delay = delay;
    }

    /** 0 (clear) to 255 (black). */
    void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    /**
     * Adds the overlay to the activity's decor view after the delay, unless it is finishing by then.
     */
    public void show(final Activity activity) {
        // A Handler made without a Looper binds to the calling thread's, so show must run on a
        // thread that has one, normally the main thread; delay is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the delay, and then nothing is added.
                if (!activity.isFinishing()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outside.reset();
        // Inverse fill paints everything outside the path: with a circle that leaves the hole, and
        // with an empty path it dims the whole view.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        float cx = 0, cy = 0, radius = 0;
        // A zero-width target hasn't been laid out, so no hole is cut and radius stays 0, which
        // also skips the ring.
        if (target != null && target.getWidth() > 0) {
            int[] loc = new int[2];
            target.getLocationInWindow(loc);
            cx = loc[0] + target.getWidth() / 2f;
            cy = loc[1] + target.getHeight() / 2f;
            // Half the larger side plus a 10 dp margin: a 96x48 px target at density 2 gives 48 +
            // 20 = 68 px.
            radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 10 * getResources().getDisplayMetrics().density;
            outside.addCircle(cx, cy, radius, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(backgroundAlpha, 0, 0, 0));
        canvas.drawPath(outside, paint);
        if (radius > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
