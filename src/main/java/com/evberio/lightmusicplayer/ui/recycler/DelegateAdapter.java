/*
 * RecyclerView adapter that hands layout choice and row binding to the registered
 * ItemViewDelegates. getItemViewType asks the manager for a delegate key. createHolder inflates
 * that delegate's layout and wires click forwarding. Binding fetches the item and lets the
 * manager's matching delegate fill the holder. Delegates must be added before the first layout
 * pass, because every type lookup goes through them.
 */
package com.evberio.lightmusicplayer.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.ui.recycler.delegate.ItemViewDelegate;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ItemViewDelegateManager;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;

import java.util.List;

public class DelegateAdapter<T> extends RecyclerView.Adapter
{
	protected ItemViewDelegateManager<T> delegateManager;
	protected List<T> items;
	protected Context context;
	/**
	 * Stays null unless it is assigned. Click forwarding checks for null before using it.
	 */
	protected OnItemClickListener listener;

	public DelegateAdapter( Context context, List<T> items ) {
		this.context = context;
		this.items = items;
		this.delegateManager = new ItemViewDelegateManager<T>();
	}

	// Item count
	@Override
	public int getItemCount() {
		return items.size();
	}

	// View type of the item at the given position
	@Override
	public int getItemViewType( int position ) {
		// With no delegates registered, the adapter falls back to RecyclerView's default view
		// type.
		return !hasDelegates()
			? super.getItemViewType( position )
			: delegateManager.getItemViewType(items.get(position), position);
	}

	// Creates the holder for a view type
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		return createHolder(parent, viewType);
	}
	
	public DelegateAdapter addDelegate( ItemViewDelegate<T> delegate ) {
		delegateManager.addDelegate(delegate);
		return this;
	}

	// Binds the holder to the item at the given position
	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
		bindViewHolder((ViewHolder)holder, position);
	}

	public void bindViewHolder( ViewHolder holder, int position ) {
		// The item is looked up by the bind position, but bindItem passes the holder's current
		// adapter position on to the delegate.
		bindItem(holder, items.get(position));
	}

    /**
     * Hook that runs once for each newly created holder, before its click listeners are set. It
     * does nothing by default.
     */
    public void onBindView(ViewHolder holder, View itemView) { }
	
	public void bindItem( ViewHolder holder, T item ) {
		delegateManager.convert(holder, item, holder.getAdapterPosition());
	}

	public ViewHolder createHolder( ViewGroup parent, int viewType ) {
		// viewType is a delegate key returned earlier by getItemViewType.
		int layoutRes = delegateManager.getDelegate(viewType).getItemViewLayout();

		ViewHolder viewHolder = ViewHolder.create(context, parent, layoutRes);
		onBindView(viewHolder, viewHolder.getItemView());

        setClickListeners(parent, viewHolder, viewType);

		return viewHolder;
	}

	protected boolean isItemClickable(int viewType) {
        return true;
    }
	
	protected boolean hasDelegates() {
        return delegateManager.getDelegateCount() > 0;
    }

	protected void setClickListeners( ViewGroup parent, final ViewHolder holder, final int viewType ) {
		// Subclasses can return false for a view type to leave its rows without root click
		// forwarding.
		if(isItemClickable(viewType)) {
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it reflects moves made
                        // after the row was bound.
                        int position = holder.getAdapterPosition();
                        listener.onItemClick(v, holder, position);
                    }
                }

            });

            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        return listener.onItemLongClick(v, holder, position);
                    }
                    // Without a listener the long press is not consumed.
                    return false;
                }

            });
        }
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
		public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

}
