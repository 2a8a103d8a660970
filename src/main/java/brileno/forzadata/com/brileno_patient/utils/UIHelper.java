package brileno.forzadata.com.brileno_patient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import brileno.forzadata.com.brileno_patient.ui.LoginActivity;

/**
 * Dialogs and small UI helpers shared by the screens.
 */
public class UIHelper {

    private static final UIHelper instance = new UIHelper();

    public static UIHelper create() {
        return instance;
    }

    /**
     * Shows msg with 确定 and 取消. 确定 runs confirm and leaves closing the dialog to it; 取消
     * cancels the dialog.
     */
    public Dialog getCommonDialogView(Context cxt, String msg, View.OnClickListener confirm) {
        return getCommonDialogView(cxt, msg, confirm, null, "确定", "取消");
    }

    /**
     * As above with own button texts; a non-null cancel replaces the cancelling of the second
     * button.
     */
    public Dialog getCommonDialogView(Context cxt, String msg, View.OnClickListener confirm,
                                      View.OnClickListener cancel, String confirmText, String cancelText) {
        final AlertDialog dialog = new AlertDialog.Builder(cxt).setMessage(msg)
                .setPositiveButton(confirmText, null).setNegativeButton(cancelText, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel != null ? cancel
                : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Shows the share choice: 微信好友 runs friends, 朋友圈 runs moments; each closes the dialog
     * itself.
     */
    public Dialog getShareDialogView(Context cxt, View.OnClickListener friends, View.OnClickListener moments) {
        AlertDialog dialog = new AlertDialog.Builder(cxt).setTitle("分享到")
                .setPositiveButton("微信好友", null).setNegativeButton("朋友圈", null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(friends);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(moments);
        return dialog;
    }

    public void skipToLogin(Activity aty) {
        aty.startActivity(new Intent(aty, LoginActivity.class));
    }

    public static void makeTelCall(Context cxt, String phone) {
        cxt.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /**
     * Gives a list inside a scroll view the full height of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Draws the screen under a translucent status bar.
     */
    public static void setTranslucent(Activity aty) {
        aty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
