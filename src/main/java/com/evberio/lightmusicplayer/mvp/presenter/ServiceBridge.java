package com.evberio.lightmusicplayer.mvp.presenter;

import android.os.Messenger;

/**
 * Link from the presenter to the pages: shows them and hands them the service messenger.
 */
public interface ServiceBridge {
    /**
     * Shows the page with this number.
     */
    void showPage(int page);
    void setMessenger(Messenger messenger);

    void attachPresenter(MainPresenter presenter);
}
