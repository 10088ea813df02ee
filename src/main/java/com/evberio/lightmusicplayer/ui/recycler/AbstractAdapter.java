/*
 * Base for single-layout lists. It registers one delegate that matches every item, inflates the
 * layout given here and forwards binding to the subclass's convert.
 */
package com.evberio.lightmusicplayer.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;

import com.evberio.lightmusicplayer.ui.recycler.delegate.ItemViewDelegate;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;

import java.util.List;

public abstract class AbstractAdapter<T> extends DelegateAdapter<T> {
    protected LayoutInflater inflater;
    protected int layoutRes;

    public AbstractAdapter(Context context, int layoutRes, List<T> items) {
        super(context, items);
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;

        // The delegate manager is new and empty at this point, so this delegate gets view type 0.
        // Because isForViewType always returns true, it handles every row.
        addDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayout() {
                // This reads the constructor parameter, which has the same value as the field.
                return layoutRes;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                AbstractAdapter.this.convert(holder, item, position);
            }

        });
    }

    /**
     * Called for each bound row with the holder, its item and its position.
     */
    protected abstract void convert(ViewHolder holder, T item, int position);

}
