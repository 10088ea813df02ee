/*
 * Callback through which a view learns the presenter it was attached to.
 */
package com.evberio.lightmusicplayer.mvp.view;

import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public interface PresenterAware {
    void onPresenterAttached(MainPresenter presenter);
}
