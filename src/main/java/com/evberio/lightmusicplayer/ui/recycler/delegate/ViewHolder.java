/*
 * Row holder that keeps the inflated item view and caches its child views by id, so repeated
 * lookups during binding skip findViewById. Its setters look up a child by id and return the
 * holder so calls can be chained.
 */
package com.evberio.lightmusicplayer.ui.recycler.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray<View> views;
    private View itemView;

	public ViewHolder( Context context, View itemView ) {
		super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<View>();
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutRes) {
        // Inflating with attachToRoot false lets the parent supply layout params while
        // RecyclerView adds the view itself.
        View convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(context, convertView);
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		View view = getView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public ViewHolder setText(final int viewId, String text) {
        // The id must refer to a TextView, or the cast in getView fails.
        TextView v = getView(viewId);
        v.setText(text);
        return this;
    }

    public <T extends View> T getView(int id) {
        // A view found once is stored in the SparseArray and returned from there on later calls
        // with the same id.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }

        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

}
