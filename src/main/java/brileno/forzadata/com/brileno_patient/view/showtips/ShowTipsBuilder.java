package brileno.forzadata.com.brileno_patient.view.showtips;

import android.app.Activity;
import android.view.View;

/**
 * Builds a ShowTipsView: the view to highlight, the delay before it shows (ms) and how dark the
 * overlay is (0 to 255).
 */
public class ShowTipsBuilder {
    private final ShowTipsView showTipsView;

    public ShowTipsBuilder(Activity activity) {
        showTipsView = new ShowTipsView(activity);
    }

    public ShowTipsBuilder setTarget(View target) {
        showTipsView.setTarget(target);
        return this;
    }

    public ShowTipsBuilder setDelay(int delay) {
        showTipsView.setDelay(delay);
        return this;
    }

    public ShowTipsBuilder setBackgroundAlpha(int alpha) {
        showTipsView.setBackgroundAlpha(alpha);
        return this;
    }

    public ShowTipsView build() {
        return showTipsView;
    }
}
