/*
 * Base activity whose onCreate runs a fixed sequence: register on the shared KJActivityStack,
 * colour the status bar, call setRootView, inject @BindView fields from the decor view, then call
 * initIntent, initData and initWidget. Clicks on views bound with click = true reach onClick,
 * which forwards them to widgetClick. The showActivity and skipActivity helpers start through the
 * activity passed in, which need not be this one.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import brileno.forzadata.com.brileno_patient.R;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * Base activity: setRootView, @BindView injection, initIntent, initData, initWidget, in that order.
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    public Activity aty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        // Registered before anything can fail, so even a screen closed by initIntent stays on the
        // stack until onDestroy removes it.
        KJActivityStack.create().addActivity(this);
        setStatusColor();
        setRootView();
        // Must follow setRootView, since binding looks views up under the decor view that the
        // layout has just filled.
        AnnotateUtil.initBindView(this, getWindow().getDecorView());
        // A screen whose intent lacks what it needs closes at once.
        if (!initIntent()) {
            finish();
            return;
        }
        initData();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so topActivity stops returning this screen as soon as it is being
        // destroyed.
        KJActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Colours the status bar with the app colour; full-screen screens override it.
     */
    protected void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_color));
        }
    }

    public abstract void setRootView();

    protected boolean initIntent() {
        return true;
    }

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        showActivity(aty, new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(extras);
        showActivity(aty, intent);
    }

    public void showActivityForResult(Activity aty, Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(extras);
        aty.startActivityForResult(intent, requestCode);
    }

    public void skipActivity(Activity aty, Class<?> cls) {
        showActivity(aty, cls);
        // The given activity finishes right after starting cls, so the new screen replaces it
        // instead of stacking on it.
        aty.finish();
    }

    public void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
        showActivity(aty, cls, extras);
        aty.finish();
    }
}
