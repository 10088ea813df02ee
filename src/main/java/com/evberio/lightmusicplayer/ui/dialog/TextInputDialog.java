/*
 * Text dialog that carries one item of any type. configure sets the item and the context
 * EditTextDialog inflates with, and returns the dialog for chaining.
 */
package com.evberio.lightmusicplayer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class TextInputDialog<T> extends EditTextDialog {

    public T item;

    public TextInputDialog configure(T item, Context context) {
        this.item = item;
        this.context = context;
        return this;
    }

    /**
     * Left empty, so OK only closes the dialog unless a subclass overrides this.
     */
    @Override
    public void onTextConfirmed(DialogInterface dialog, EditText editText) {
    }
}
