package com.evberio.lightmusicplayer.mvp.fragment;

import android.content.Intent;
import android.os.Messenger;
import android.support.v4.app.Fragment;

import com.evberio.lightmusicplayer.mvp.activity.DSPActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

/**
 * Page 8, the sound effects. It has no view of its own: each time the page is shown it brings
 * DSPActivity forward (a new one the first time) and hands it the service messenger. Back from
 * there returns to MainActivity, which then leaves this page.
 */
public class DspFragment extends Fragment {
    private MainPresenter presenter;
    protected Messenger messenger;

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the page opens the screen; hiding it does nothing.
        if (!hidden) {
            // DSPActivity reads the messenger as the parcelable extra under the empty key.
            Intent intent = new Intent(getActivity(), DSPActivity.class);
            // This is whatever setMessenger last gave, or null if it has not been called yet.
            intent.putExtra("", messenger);
            // Without this flag, every showing of the page would stack another DSPActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
