package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

/**
 * 医生出诊表的一格 (one half-day of the week). Empty until setPlace marks it as a consulting
 * half-day.
 */
public class ScheduleView extends TextView {

    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    /**
     * Shows the place of the consultation on the app colour. type 1 is a consulting half-day,
     * the only kind there is; an empty place reads "出诊".
     */
    public void setPlace(String place, int type) {
        setText(place == null || place.length() == 0 ? "出诊" : place);
        setTextColor(getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.app_color));
    }
}
