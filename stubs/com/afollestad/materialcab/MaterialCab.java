package com.afollestad.materialcab;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small stand-in for material-cab (a contextual action bar), whose served versions (1.3.1, 2.0.1)
 * are AndroidX and Kotlin builds that this support-library code can't use; written from this
 * project's calls. On the first start the ViewStub with the given id is replaced
 * by a Toolbar that takes its place and layout; the bar shows the title and the menu, hands item
 * clicks to the callback, and finish hides it again.
 */
public class MaterialCab {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }

    private final AppCompatActivity context;
    private final int stubId;
    private Toolbar toolbar;
    private CharSequence title;
    private int menuRes;
    private int backgroundColor;
    private Callback callback;
    private boolean active;

    public MaterialCab(AppCompatActivity context, int stubId) {
        this.context = context;
        this.stubId = stubId;
    }

    public MaterialCab setBackgroundColor(int color) {
        backgroundColor = color;
        if (toolbar != null)
            toolbar.setBackgroundColor(color);
        return this;
    }

    public MaterialCab setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null)
            toolbar.setTitle(title);
        return this;
    }

    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
        }
        return this;
    }

    public Menu getMenu() {
        return toolbar == null ? null : toolbar.getMenu();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Shows the bar and calls onCabCreated with its menu; the callback gets the item clicks and
     * the finish.
     */
    public MaterialCab start(Callback callback) {
        this.callback = callback;
        if (toolbar == null)
            replaceStub();
        toolbar.setVisibility(View.VISIBLE);
        active = true;
        if (callback != null)
            callback.onCabCreated(this, toolbar.getMenu());
        return this;
    }

    /**
     * Hides the bar and calls onCabFinished; does nothing while the bar is not shown.
     */
    public void finish() {
        if (!active)
            return;
        active = false;
        toolbar.setVisibility(View.GONE);
        if (callback != null)
            callback.onCabFinished(this);
    }

    private void replaceStub() {
        View stub = context.findViewById(stubId); // the ViewStub
        ViewGroup parent = (ViewGroup) stub.getParent();
        int index = parent.indexOfChild(stub);
        toolbar = new Toolbar(context);
        toolbar.setId(stubId);
        parent.removeViewInLayout(stub);
        parent.addView(toolbar, index, stub.getLayoutParams());
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitle(title);
        if (menuRes != 0)
            toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onCabItemClicked(item);
            }
        });
    }
}
