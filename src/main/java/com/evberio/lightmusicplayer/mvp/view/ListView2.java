/*
 * A list view holding items of type T with a count, attached to a presenter once its view exists.
 */
package com.evberio.lightmusicplayer.mvp.view;

import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;

import java.util.List;

public interface ListView2<T> {
    void setItems(List<T> items, int count);

    boolean isViewCreated();

    void attachPresenter(MainPresenter o);

    List<T> getItems();
}
