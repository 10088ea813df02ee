package com.evberio.lightmusicplayer.ui.recycler.delegate;

import android.support.v4.f.l;

public class ItemViewDelegateManager<T> {
	l<ItemViewDelegate<T>> delegates = new l<ItemViewDelegate<T>>();
	
	public int getDelegateCount() {
		return delegates.b();
	}

    public int getItemViewType(T item, int position) {
        final int count = delegates.b()-1;
        for(int i = count; i>=0; i--) {
            ItemViewDelegate<T> delegate = delegates.e(i);
			if(delegate.isForViewType(item, position))
                return delegates.d(i);
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }
	
	public ItemViewDelegate<T> getDelegate(int viewType) {
		return delegates.a(viewType);
	}

	public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.b();
        if (delegate != null) {
            delegates.b(viewType, delegate);
            viewType++;
        }
        return this;
    }

    public void convert(ViewHolder holder, T item, int position) {
        int delegatesCount = delegates.b();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.e(i);
			if(delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }

        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

}
