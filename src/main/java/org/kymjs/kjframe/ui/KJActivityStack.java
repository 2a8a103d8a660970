/*
 * Process-wide registry of open activities: KJActivity adds itself in onCreate and removes itself
 * in onDestroy, while other code reads the top entry or finishes them all.
 */
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The live KJActivity instances, newest on top.
 */
public class KJActivityStack {

    private static final KJActivityStack instance = new KJActivityStack();
    private final Stack<Activity> activities = new Stack<Activity>();

    public static KJActivityStack create() {
        return instance;
    }

    public void addActivity(Activity aty) {
        activities.add(aty);
    }

    public Activity topActivity() {
        // Null when nothing is registered.
        return activities.isEmpty() ? null : activities.lastElement();
    }

    public Activity findActivity(Class<?> cls) {
        for (Activity aty : activities) {
            // Exact class match, oldest first; a subclass instance doesn't match.
            if (aty.getClass().equals(cls)) return aty;
        }
        return null;
    }

    public void removeActivity(Activity aty) {
        activities.remove(aty);
    }

    /**
     * Finishes every activity on the stack.
     */
    public void AppExit(Context cxt) {
        // Finishes a snapshot and clears at once, so each later removeActivity from onDestroy
        // finds nothing and does nothing.
        for (Activity aty : new ArrayList<Activity>(activities)) {
            aty.finish();
        }
        activities.clear();
    }
}
