/*
 * Base list adapter: getView gets a recycled or new AdapterHolder for the item layout and passes
 * it with the item to the subclass's convert, which fills the row. The collection is replaced
 * whole by refresh, and a null collection, given either there or to the constructor, becomes an
 * empty list so getCount works on it.
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a collection: subclasses fill each row in convert.
 */
public abstract class KJAdapter<T> extends BaseAdapter {

    protected Collection<T> mDatas;
    protected final int mItemLayoutId;
    protected Context mCxt;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this(view.getContext(), mDatas, itemLayoutId);
    }

    public KJAdapter(Context cxt, Collection<T> mDatas, int itemLayoutId) {
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.mCxt = cxt;
    }

    /**
     * Shows data instead of the current rows.
     */
    public void refresh(Collection<T> data) {
        mDatas = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        // Lists are indexed directly; any other collection is copied to an array on each call, so
        // its iteration order sets the row order.
        if (mDatas instanceof List) return ((List<T>) mDatas).get(position);
        return (T) mDatas.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Index of item among the rows, -1 if absent.
     */
    public int getPosition(T item) {
        int i = 0;
        for (T t : mDatas) {
            // Compares by identity, so an equal but different object gives -1.
            if (t == item) return i;
            i++;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId, position);
        // This call always passes false for isScrolling.
        convert(holder, getItem(position), false);
        return holder.getConvertView();
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);
}
