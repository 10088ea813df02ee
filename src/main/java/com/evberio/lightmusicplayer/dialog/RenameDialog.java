/*
 * Text prompt that renames an item by index. setTarget stores the presenter and configures the
 * base dialog with the target and the presenter's context; a confirmed entry goes to
 * presenter.setTitleAt, and then the shared SelectableAdapter refreshes.
 */
package com.evberio.lightmusicplayer.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evberio.lightmusicplayer.adapter.selection.SelectableAdapter;
import com.evberio.lightmusicplayer.ui.dialog.TextInputDialog;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

/**
 * Rename prompt whose target is an Integer index passed to setTitleAt.
 */
public class RenameDialog<T> extends TextInputDialog {

    private MainPresenter presenter;

    public TextInputDialog setTarget(T target, MainPresenter listener) {
        presenter = listener;
        super.configure(target, listener.getContext());
        return this;
    }

    @Override
    public void onTextConfirmed(DialogInterface dialogInterface, EditText editText) {
        // The target stored by configure is unboxed to int, so it must be a non-null Integer.
        presenter.setTitleAt((int) item, editText.getText().toString());
        SelectableAdapter.instance.refresh();
    }
}
