package brileno.forzadata.com.brileno_patient.utils;

import android.content.Context;
import android.os.Process;

/**
 * Ends the app process; MainActivity calls it after KJActivityStack has finished the screens.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    public static ActivityStack create() {
        return instance;
    }

    public void AppExit(Context cxt) {
        Process.killProcess(Process.myPid());
    }
}
