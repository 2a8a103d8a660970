/*
 * View injection by reflection, used by KJActivity once its layout is set.
 */
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

public class AnnotateUtil {

    /**
     * Sets each @BindView field of target to the view of its id under root.
     */
    public static void initBindView(Object target, View root) {
        // Only fields declared by the target's own class are seen; @BindView fields in a
        // superclass stay unset.
        for (Field field : target.getClass().getDeclaredFields()) {
            BindView bind = field.getAnnotation(BindView.class);
            if (bind == null) continue;
            View view = root.findViewById(bind.id());
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            // An id missing from the layout leaves the field null and adds no listener; click
            // needs target to be a View.OnClickListener or the cast throws.
            if (bind.click() && view != null) {
                view.setOnClickListener((View.OnClickListener) target);
            }
        }
    }
}
