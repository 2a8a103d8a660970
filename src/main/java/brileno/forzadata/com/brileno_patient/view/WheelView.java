/*
 * A ScrollView whose only child is a vertical LinearLayout of fixed 40 dp rows, one per entry in
 * items, which holds offset blank strings, then the names, then offset more blanks. The view
 * measures to exactly offset * 2 + 1 rows, and each scroll turns the position into an index into
 * items, clamped to the names, recolours the rows and notifies the listener. setOffset must come
 * before the items are set, since setItems pads by the offset at that moment while onMeasure and
 * onScrollChanged read the current one.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.domain.Kindergarton;

/**
 * 滚轮选择器: a column of names with offset empty rows above and below, showing offset * 2 + 1
 * rows. The row in the middle is the selection; its index counts the empty rows above, so the
 * first name is at index offset.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    private final int itemHeight;
    /**
     * Defaults give one blank row on each side, so three rows show and the first name sits at
     * index 1, matching selectedIndex's starting value.
     */
    private int offset = 1;
    private int selectedIndex = 1;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Row height in pixels; 40 dp at density 3 is 120 px. onMeasure, onScrollChanged and
        // setSeletion all multiply or divide by it.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setClassesItems(List<Classes> list) {
        List<String> names = new ArrayList<String>();
        for (Classes c : list) {
            names.add(c.getName());
        }
        setItems(names);
    }

    public void setInstitutionItems(List<Institution> list) {
        List<String> names = new ArrayList<String>();
        for (Institution i : list) {
            names.add(i.getName());
        }
        setItems(names);
    }

    public void setKindergartonItems(List<Kindergarton> list) {
        List<String> names = new ArrayList<String>();
        for (Kindergarton k : list) {
            names.add(k.getName());
        }
        setItems(names);
    }

    /**
     * Rebuilds items and the row views from scratch: with offset 2 and names [A, B], items becomes
     * ["", "", A, B, "", ""], six rows.
     */
    private void setItems(List<String> names) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(names);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            views.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Keeps the previous selectedIndex, so the highlight stays on that index until a scroll or
        // setSeletion changes it.
        refreshItemView();
        requestLayout();
    }

    /**
     * Selects the name at position (without the offset) and scrolls it to the middle.
     */
    public void setSeletion(final int position) {
        // With offset 1, position 2 gives selectedIndex 3 and a scroll of 2 rows, which brings
        // index 3 to the middle because one blank row sits above it.
        selectedIndex = position + offset;
        refreshItemView();
        // Posted so the scroll runs after layout; before the child is measured, ScrollView could
        // clamp the scroll to zero.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores the parent's spec: with offset 1 and 40 dp rows the wheel is exactly 120
        // dp tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds the scroll to the nearest row: with 120 px rows and offset 1, t = 190 gives 1 +
        // round(1.58) = 3.
        int index = offset + Math.round((float) t / itemHeight);
        // Clamps into the names, from offset up to items.size() - offset - 1; with an empty name
        // list both bounds meet at offset, which is a blank row.
        index = Math.max(offset, Math.min(index, items.size() - offset - 1));
        // Fires only when the row changes, not on every scrolled pixel; because setSeletion sets
        // selectedIndex before scrolling, its own scroll does not fire the listener.
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshItemView();
            if (onWheelViewListener != null) {
                // The index passed counts the blank rows, so subtract offset to get the position
                // in the list that was given.
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    private void refreshItemView() {
        // Colours only the child at selectedIndex with app_color and every other row with the grey
        // text_color_999.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(getResources().getColor(
                    i == selectedIndex ? R.color.app_color : R.color.text_color_999));
        }
    }
}
