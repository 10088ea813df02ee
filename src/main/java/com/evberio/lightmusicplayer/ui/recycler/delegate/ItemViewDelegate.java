/*
 * Defines one row kind: its layout, which items it matches, and how it fills a holder.
 */
package com.evberio.lightmusicplayer.ui.recycler.delegate;

public interface ItemViewDelegate<T> {

	int getItemViewLayout();

	boolean isForViewType(T item, int position);

	void convert(ViewHolder holder, T item, int position);

}
