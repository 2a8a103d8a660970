/*
 * Builds its two children in code rather than from a layout file: a square icon 40 dp on a side
 * and a 13 sp grey label beneath it, centred in a vertical LinearLayout. The two setters only
 * forward to those children.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

/**
 * 医生服务的一格: the service's icon above its name.
 */
public class ServiceView extends LinearLayout {
    private final ImageView img;
    private final TextView name;

    public ServiceView(Context context) {
        this(context, null);
    }

    public ServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 40 dp to pixels; at density 2 this is 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        img = new ImageView(context);
        addView(img, new LayoutParams(size, size));
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setTextColor(getResources().getColor(R.color.text_color_666));
        // Top padding is a fifth of the icon size, 16 px when size is 80, which spaces the label
        // from the icon.
        name.setPadding(0, size / 5, 0, 0);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setServiceName(String serviceName) {
        name.setText(serviceName);
    }

    public void setServiceImg(int resId) {
        img.setImageResource(resId);
    }
}
