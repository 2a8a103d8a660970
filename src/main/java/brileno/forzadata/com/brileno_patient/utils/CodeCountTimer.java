/*
 * Countdown timer that drives a verification-code button. While it runs, every tick disables the
 * button, greys it and shows the resend text with the seconds left. onFinish re-enables it with
 * the get-code text, white text and green background. The caller constructs it with the button and
 * the two durations, then starts it through CountDownTimer.start().
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import brileno.forzadata.com.brileno_patient.R;

public class CodeCountTimer extends CountDownTimer {
    private Button button;
    /**
     * @param millisInFuture
     *            表示以毫秒为单位 倒计时的总数
     *
     *            例如 millisInFuture=1000 表示1秒
     *
     * @param countDownInterval
     *            表示 间隔 多少毫秒 调用一次 onTick 方法
     *
     *            例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
     *
     */
    public CodeCountTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setTextColor(button.getResources().getColor(R.color.text_color_999));
        button.setBackground(button.getResources().getDrawable(R.drawable.shape_button_white));
        // Seconds left are millisUntilFinished / 1000, truncated. For example, 59,400 ms shows 59.
        // The resend_code string must hold a format placeholder that accepts a long.
        String hint = String.format(button.getResources().getString(R.string.resend_code), millisUntilFinished / 1000);
        button.setText(hint);
    }


    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.get_code);
        button.setBackground(button.getResources().getDrawable(R.drawable.green_btn));
        button.setTextColor(button.getResources().getColor(R.color.white));

    }
}
