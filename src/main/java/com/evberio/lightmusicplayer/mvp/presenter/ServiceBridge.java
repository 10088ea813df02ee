package com.evberio.lightmusicplayer.mvp.presenter;

import android.os.Messenger;

/**
 * Link from the presenter to the playback service through Android Messengers.
 */
public interface ServiceBridge {
    /**
     * Sends a bare command code with no payload.
     */
    void sendCommand(int cmd);
    void setMessenger(Messenger messenger);

    void attachPresenter(MainPresenter messengerHelper);
}
