/*
 * Builds and shows a centered popup with a title, content text and one button, and dims the
 * activity window while the popup is open. createWindow inflates the layout, fills the three text
 * views and wraps the view in a transparent popup. A dismiss listener calls backgroundAlpha to
 * restore full opacity. The popup is shown at once and also returned.
 */
package brileno.forzadata.com.brileno_patient.view.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 单个按钮的popupWindow
 */
public class SingleButtonPopupWindow {
    public static PopupWindow createWindow(ViewGroup rootLayout, final Activity activity, String title, String content,
                                           String buttonText, View.OnClickListener buttonClickListener){
        final View popupWindow_view = activity.getLayoutInflater().inflate(
                R.layout.single_button_window, null, false);
        TextView titleTv = (TextView) popupWindow_view.findViewById(R.id.single_button_window_title);
        TextView buttonTv = (TextView) popupWindow_view.findViewById(R.id.single_button_window_button);
        TextView contentTv = (TextView) popupWindow_view.findViewById(R.id.single_button_window_content);
        titleTv.setText(title);
        contentTv.setText(content);
        buttonTv.setText(buttonText);
        final PopupWindow popup = ViewInject.create().createWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                android.R.color.transparent);
        popup.setAnimationStyle(R.style.dialogAnimation);
        // The window is dimmed before the popup appears, and the dismiss listener is the only code
        // here that undoes it, so the popup must be closed through dismiss.
        backgroundAlpha(0.7f, activity);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f, activity);
            }
        });
        // With no listener, the button only dismisses the popup. A supplied listener replaces that
        // behavior, so it must dismiss the returned popup itself, or the popup stays open and the
        // window stays dimmed.
        if(buttonClickListener == null){
            buttonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses this call's popup.
                    popup.dismiss();
                }
            });
        }else {
            buttonTv.setOnClickListener(buttonClickListener);
        }

        popup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha
     */
    private static void backgroundAlpha(float bgAlpha, Activity activity) {
        // Alpha applies to the whole activity window: 0.7 dims it and 1.0 restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }


}
