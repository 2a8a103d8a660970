package org.kymjs.kjframe.utils;

import android.util.Log;

import org.kymjs.kjframe.KJApplication;

public class KJLoger {

    /**
     * Logs msg when the application says it is debuggable.
     */
    public static void debug(String msg) {
        KJApplication app = KJApplication.getmIntance();
        if (app != null && app.getDebugAble()) {
            Log.d("debug", msg);
        }
    }
}
