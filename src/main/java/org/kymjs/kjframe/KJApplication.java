/*
 * Base Application that stores itself in a static field in onCreate, so getmIntance returns null
 * until then; subclasses report a debug flag.
 */
package org.kymjs.kjframe;

import android.app.Application;

public abstract class KJApplication extends Application{

    private static KJApplication mIntance;

    public static KJApplication getmIntance() {
        return mIntance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIntance = this;
    }

    public abstract boolean getDebugAble();
}
