/*
 * Keeps a list of selected items for a RecyclerView adapter and mirrors it in the activity's
 * contextual action bar. Subclasses bind rows through bindItem and call toggleSelection or
 * startActionMode from their listeners. Every selection change goes through onSelectionChanged,
 * which updates the bar title and then either one row or the whole list. The bar is fetched from
 * MainActivity.instance in the constructor, so that activity must exist before any adapter is
 * built. Ending the bar clears the selection and leaves action mode.
 */
package com.evberio.lightmusicplayer.adapter.selection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialcab.MaterialCab;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.ui.recycler.AbstractAdapter;
import com.evberio.lightmusicplayer.ui.recycler.delegate.ViewHolder;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.playback.Refreshable;
import com.evberio.lightmusicplayer.audio.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T> extends AbstractAdapter<T> implements MaterialCab.Callback, Refreshable {
    /**
     * Holds the most recently constructed adapter, overwritten by each constructor call, so a
     * refresh through it reaches only that one.
     */
    public static Refreshable instance;
    /**
     * Set only when startActionMode actually starts the bar and cleared in onCabFinished;
     * subclasses check it to decide whether a tap selects or acts.
     */
    public boolean inActionMode;
    public MaterialCab actionMode;
    public Context context;
    /**
     * Selected items in the order they were picked; membership is tested with equals through
     * contains and indexOf.
     */
    public ArrayList<T> selected = new ArrayList<>();

    public List<T> items;
    public boolean selectable;

    public SelectableAdapter(Context context, int layoutId, List<T> items, boolean selectable) {
        super(context, layoutId, items);

        this.context = context;

        this.actionMode = MainActivity.instance.getCab();
        instance = this;
        this.items = items;

        this.selectable = selectable;
    }

    /**
     * Flips the item at pos in or out of the selection, and finishes the bar once the last item is
     * removed. The holder must belong to pos, since onSelectionChanged updates its view directly.
     */
    public void toggleSelection(int pos, RecyclerView.ViewHolder holder) {
        T item = items.get(pos);
        if (selected.contains(item))
            selected.remove(selected.indexOf(item));
        else
            selected.add(item);

        if (selected.size() == 0) actionMode.finish();

        onSelectionChanged(pos, holder);
    }

    public void updateActivated(View v, int pos) {
        if (selected.contains(items.get(pos))) {
            v.setActivated(true);
        } else {
            v.setActivated(false);
        }
    }

    protected abstract void bindItem(ViewHolder holder, T item, final int position);

    @Override
    protected void convert(ViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    @Override
    public boolean onCabItemClicked(MenuItem menuItem) {
        // Every menu item returns true, but only check_all has an action: it selects all items and
        // redraws the list.
        switch (menuItem.getItemId()) {
            case R.id.check_all:
                selectAll();
                onSelectionChanged(-1, null);
                break;
        }
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        clearSelection();
        inActionMode = false;
        return true;
    }

    @Override
    public boolean onCabCreated(MaterialCab actionMode, Menu menu) {
        // Icons are tinted with the second theme color; the menu is read from the bar passed in,
        // which shadows the stored field.
        MediaUtils.tintMenuIcons(actionMode.getMenu(), MainActivity.themeColors[1]);
        return true;
    }


    /**
     * A pos of -1 marks a full-list redraw, and then holder may be null; any other pos needs its
     * holder so that only that row's activated state changes. With three items selected, the title
     * is 3 followed by the x_selected string.
     */
    public void onSelectionChanged(int pos, RecyclerView.ViewHolder holder) {
        actionMode.setTitle(selected.size() + context.getString(R.string.x_selected));
        if(pos != -1){
            updateActivated(holder.itemView, pos);
        } else {
            notifyDataSetChanged();
        }
    }

    public void startActionMode(){
        if (!actionMode.isActive()) {
            // only triggering if not already
            actionMode.start(this);
            inActionMode = true;
        }
    }

    /**
     * Maps each selected item to its first index in items by reference identity, in selection
     * order; an item with no identical entry in items adds no position.
     */
    public List<Integer> getSelectedPositions() {
        ArrayList<Integer> temp = new ArrayList<>();
        for(T song : selected) {
            for(int i = 0; i<items.size(); i++) {
                if(items.get(i) == song) {
                    temp.add(i);
                    break;
                }
            }
        }
        return temp;
    }
    public void clearSelection() {
        selected.clear();
        onSelectionChanged(-1, null);
    }
    public void selectAll(){
        selected.clear();
        for(int i=0; i<items.size(); i++){
            selected.add(items.get(i));
        }
        actionMode.setTitle(selected.size() + context.getString(R.string.x_selected));
        onSelectionChanged(-1, null);
    }

    @Override
    public void refresh() {
        // A refresh of the data ends any running action bar.
        actionMode.finish();
    }
}
