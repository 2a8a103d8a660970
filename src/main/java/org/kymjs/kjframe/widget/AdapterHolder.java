/*
 * Holder for one list row, stored as the row view's tag so a recycled view brings back its holder
 * and its view cache.
 */
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of KJAdapter: caches the row's views by id.
 */
public class AdapterHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        // Inflating against parent without attaching gives the row the parent's layout params; the
        // list adds the row itself.
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or of a new row inflated from layoutId.
     */
    public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled convertView is expected to carry the holder set as its tag at inflation;
        // position is updated on every reuse.
        AdapterHolder holder = convertView == null ? new AdapterHolder(parent, layoutId)
                : (AdapterHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // Each id is searched once per row and then served from the cache; an id that isn't found
        // stays null and is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }
}
