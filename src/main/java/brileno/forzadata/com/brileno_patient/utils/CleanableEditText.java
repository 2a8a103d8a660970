/*
 * EditText subclass whose only added behaviour is in onTouchEvent.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 可清空的输入框: tapping the right drawable (android:drawableRight), if there is one, clears the
 * text.
 */
public class CleanableEditText extends EditText {

    public CleanableEditText(Context context) {
        super(context);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable.
        Drawable clear = getCompoundDrawables()[2];
        // A tap counts when it lifts within the drawable's width left of the right padding. For
        // example, width 300, padding 10 and a 40-pixel icon give x >= 250.
        if (clear != null && isEnabled() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            setText("");
        }
        // The event still reaches super, so focus and the caret respond as for any tap.
        return super.onTouchEvent(event);
    }
}
