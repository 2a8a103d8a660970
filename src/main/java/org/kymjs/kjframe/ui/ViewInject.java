package org.kymjs.kjframe.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.kymjs.kjframe.KJApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Toasts, the shared progress dialog, popup windows and the date dialog.
 */
public class ViewInject {

    private static final ViewInject instance = new ViewInject();
    private static ProgressDialog progressDialog;

    public static ViewInject create() {
        return instance;
    }

    /**
     * Toast on the top activity, or on the application when no activity is open.
     */
    public static void toast(String msg) {
        Context cxt = KJActivityStack.create().topActivity();
        toast(cxt != null ? cxt : KJApplication.getmIntance(), msg);
    }

    public static void toast(Context cxt, String msg) {
        Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showProgressDialog(Context cxt) {
        return showProgressDialog(cxt, "请稍候...", true);
    }

    /**
     * Shows a progress dialog and keeps it for dismissProgressDialog().
     */
    public static ProgressDialog showProgressDialog(Context cxt, String msg, boolean cancelable) {
        progressDialog = new ProgressDialog(cxt);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showRefreshView(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
    }

    /**
     * A focusable popup holding view, closed by a touch outside; bgRes is a colour or drawable
     * resource id.
     */
    public PopupWindow createWindow(View view, int width, int height, int bgRes) {
        PopupWindow popup = new PopupWindow(view, width, height, true);
        popup.setBackgroundDrawable(view.getContext().getResources().getDrawable(bgRes));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * Date picker starting at date ("yyyy-MM-dd", else today) that writes the picked date as
     * "yyyy-MM-dd" into target. pastOnly true allows dates up to today, false from today on.
     */
    public void getDateDialog(String date, String title, final TextView target, boolean pastOnly) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // Not a date yet (empty or a hint): start at today.
        }
        DatePickerDialog dialog = new DatePickerDialog(target.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, day);
                        target.setText(format.format(picked.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        if (pastOnly) dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        else dialog.getDatePicker().setMinDate(new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        if (title != null && title.length() > 0) dialog.setTitle(title);
        dialog.show();
    }
}
