/*
 * Lets a view show or hide a progress indicator and receive its presenter.
 */
package com.evberio.lightmusicplayer.mvp.view;

import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

public interface BaseView {
    void showProgress();

    void hideProgress();

    void setPresenter(MainPresenter presenter);
}
