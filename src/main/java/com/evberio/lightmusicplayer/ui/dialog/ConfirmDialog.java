/*
 * Alert dialog with one OK button whose click goes to onConfirm, which each subclass supplies. The
 * message must be set through setMessage before the dialog is created, because onCreateDialog
 * reads it only then.
 */
package com.evberio.lightmusicplayer.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evberio.lightmusicplayer.R;

public abstract class ConfirmDialog extends DialogFragment {

    public String message = "";

    public abstract void onConfirm(DialogInterface dialog, int which);

    /**
     * Returns this so the message can be set in the same expression that creates the dialog.
     */
    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm(dialog, which);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.alert)).setMessage(message).setPositiveButton(getString(R.string.ok), listener);

        return builder.create();
    }
}
