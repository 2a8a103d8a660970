/*
 * Advances the ViewPager through a Handler: startAutoScroll queues one message, and each handled
 * message moves one page and queues the next, so the loop keeps itself going. Detaching removes
 * the pending message and attaching restarts the loop if it was started.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager: after startAutoScroll it moves to the next page every interval, back to the
 * first after the last. It pauses while detached from the window.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final int SCROLL_WHAT = 0;

    private long interval = 1500;
    private boolean autoScroll;

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * view and its messages run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the index: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Requeued even with fewer than two pages, so the loop keeps polling and starts moving
            // once the adapter has more.
            sendEmptyMessageDelayed(SCROLL_WHAT, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one message pending, so repeated calls do not speed up the
        // scroll.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }
}
