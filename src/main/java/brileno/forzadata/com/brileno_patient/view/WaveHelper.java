/*
 * Owns one ValueAnimator that runs from 0 to 1 over 2000 ms, linearly and repeating without end,
 * and passes each value to the WaveView as its shift ratio. The value jumps from 1 back to 0 at
 * each repeat, which looks seamless because a shift of 1 draws the same wave as 0.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a WaveView's waves endlessly between start and cancel.
 */
public class WaveHelper {
    private final ValueAnimator animator;

    public WaveHelper(final WaveView waveView) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast to Float holds because ofFloat makes every animated value a Float.
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
