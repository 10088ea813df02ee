package com.evberio.lightmusicplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evberio.lightmusicplayer.playback.AlbumArtView;
import com.evberio.lightmusicplayer.ui.view.vdl.BaseDrawerLayout;

/**
 * The now-playing drawer: the album art above the panel grows and shrinks with the panel.
 */
public class DragView extends BaseDrawerLayout {
    private AlbumArtView imageView;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(AlbumArtView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onPanelMoved(int top, int dy) {
        // The height follows the panel's absolute top, so dy is not used. imageView must be set
        // before the panel first moves.
        currentTop = top;
        // The art fills the space above the panel's top.
        imageView.setHeight(top);
    }
}
