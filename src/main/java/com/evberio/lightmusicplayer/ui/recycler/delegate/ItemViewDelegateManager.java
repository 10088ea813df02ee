/*
 * Keeps ItemViewDelegates under integer keys, which are used as RecyclerView view types. It finds
 * a matching delegate for an item when choosing a type and when binding a row, and throws if none
 * match.
 */
package com.evberio.lightmusicplayer.ui.recycler.delegate;

import android.support.v4.util.SparseArrayCompat;

public class ItemViewDelegateManager<T> {
	SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<ItemViewDelegate<T>>();
	
	public int getDelegateCount() {
		return delegates.size();
	}

    public int getItemViewType(T item, int position) {
        // Scans from the last-added delegate back to the first, so the most recently added match
        // wins. With delegates 0 and 1 both matching, the type is 1.
        final int count = delegates.size()-1;
        for(int i = count; i>=0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
			if(delegate.isForViewType(item, position))
                return delegates.keyAt(i);
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }
	
	public ItemViewDelegate<T> getDelegate(int viewType) {
		return delegates.get(viewType);
	}

	public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // The key is the current count, so delegates get 0, 1, 2 in the order they are added. A
        // null delegate is skipped and does not use up a key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
            viewType++;
        }
        return this;
    }

    public void convert(ViewHolder holder, T item, int position) {
        int delegatesCount = delegates.size();
        // Binding scans from the first-added delegate and stops at the first one that matches.
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
			if(delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }

        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

}
