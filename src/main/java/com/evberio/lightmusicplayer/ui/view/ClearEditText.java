/*
 * An EditText that forwards each text change, with the same s, start, before and count values the
 * platform's TextWatcher receives, to at most one TextChangeListener; the before and after
 * callbacks do nothing.
 */
package com.evberio.lightmusicplayer.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Search field that reports every change of its text to one listener.
 */
public class ClearEditText extends AppCompatEditText {

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private TextChangeListener textChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The watcher is added once here and reads the field at each change, so a listener set or
        // replaced later takes effect from the next edit.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no listener set the change is simply dropped, not held for later.
                if (textChangeListener != null)
                    textChangeListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }
}
