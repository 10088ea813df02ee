/*
 * Alert dialog that shows one text field and an OK button; on OK it passes the field to
 * onTextConfirmed so a subclass can read what was typed. The layout is inflated from the context
 * field, which must be set before the dialog is created.
 */
package com.evberio.lightmusicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evberio.lightmusicplayer.R;

public abstract class EditTextDialog extends DialogFragment {

    /**
     * Must be non-null by the time onCreateDialog runs; TextInputDialog.configure sets it.
     */
    Context context;

    View view;
    AppCompatEditText editText;

    public abstract void onTextConfirmed(DialogInterface dialog, EditText editText);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog attaches it through setView.
        view = LayoutInflater.from(context).inflate(R.layout.ab_add_playlist_view, null);
        editText = (AppCompatEditText) view.findViewById(R.id.et_add);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onTextConfirmed(dialog, editText);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.edit)).setView(view).setPositiveButton(getString(R.string.ok), listener);

        return builder.create();
    }
}
