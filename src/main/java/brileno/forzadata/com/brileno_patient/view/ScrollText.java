package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

/**
 * 跑马灯: the text runs from right to left and starts again once it has left. Each step is a
 * message SCROLL_WHAT (100) sent to the handler given to init, which answers by calling scrollText.
 */
public class ScrollText extends TextView {
    public static final int SCROLL_WHAT = 100;
    private static final long STEP_DELAY = 30;

    private Handler handler;
    private String text = "";
    private float textWidth;
    private float viewWidth;
    private float x;
    private boolean scrolling;

    public ScrollText(Context context) {
        super(context);
    }

    public ScrollText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The messages come joined in the text given to setText, so the list adds nothing to draw.
     */
    public void setStateList(List<String> stateList) {
    }

    /**
     * Measures the text set last; the window's width stands in for the view's until it is laid out.
     */
    public void init(WindowManager windowManager, Handler handler) {
        this.handler = handler;
        text = getText().toString();
        textWidth = getPaint().measureText(text);
        viewWidth = getWidth() > 0 ? getWidth() : windowManager.getDefaultDisplay().getWidth();
        x = viewWidth;
    }

    public void startScroll() {
        scrolling = true;
    }

    public void start() {
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessage(SCROLL_WHAT);
    }

    public void scrollText() {
        if (!scrolling) {
            return;
        }
        x -= getTextSize() / 10;
        if (x < -textWidth) {
            x = getWidth() > 0 ? getWidth() : viewWidth;
        }
        invalidate();
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, STEP_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrolling) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        canvas.drawText(text, x, (getHeight() - paint.descent() - paint.ascent()) / 2, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrolling = false;
        if (handler != null) {
            handler.removeMessages(SCROLL_WHAT);
        }
        super.onDetachedFromWindow();
    }
}
