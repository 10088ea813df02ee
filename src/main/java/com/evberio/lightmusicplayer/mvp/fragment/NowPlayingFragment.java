/*
 * Builds the now-playing panel, links its album art, drag view, pop-up button and play controller,
 * then slides the drag view to its collapsed offset. The presenter and messenger come from
 * outside. The presenter must be set before onCreateView, because it is handed to the play
 * controller only there. setMessenger may run before or after onCreateView: two flags record which
 * side is ready, and whichever runs second gives the messenger to the play controller.
 */
package com.evberio.lightmusicplayer.mvp.fragment;

import android.os.Bundle;
import android.os.Messenger;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberio.lightmusicplayer.DrawableIds;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.ui.view.DragView;
import com.evberio.lightmusicplayer.ui.view.player.AlbumView;
import com.evberio.lightmusicplayer.ui.view.player.PlayController;
import com.evberio.lightmusicplayer.ui.view.vdl.BaseDrawerLayout;
import com.evberio.lightmusicplayer.ui.view.vdl.VerticalDrawerLayout;

public class NowPlayingFragment extends Fragment {
    public View panelView, shadowView;
    public AlbumView albumView;
    DragView dragView;
    public PlayController playController;
    FloatingActionButton fab;
    private MainPresenter presenter;
    protected Messenger messenger;
    /**
     * These flags let setMessenger and onCreateView run in either order; each of them checks the
     * other's flag before calling playController.setMessenger.
     */
    boolean messengerReady = false, viewReady = false;

    public NowPlayingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        panelView = inflater.inflate(R.layout.ab_now_playing_panel, container, false);

        shadowView=panelView.findViewById(R.id.view_shadow);
        fab = (FloatingActionButton) panelView.findViewById(R.id.fab_popUp);
        albumView = (AlbumView) panelView.findViewById(R.id.iv_art);
        dragView = (DragView) panelView.findViewById(R.id.dragview);
        playController = (PlayController) panelView.findViewById(R.id.panel);
        // viewReady is set once the child views are found and before the messenger check below, so
        // a later setMessenger call can reach playController directly.
        viewReady = true;

        // Icon and click action of the pop-up button
        fab.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.popUpIcon));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the drag view to screenHeight minus BaseDrawerLayout.collapsedHeight,
                // measured from the top of the screen.
                dragView.slideTo(MainActivity.screenHeight - BaseDrawerLayout.collapsedHeight);
            }
        });

        dragView.setImageView(albumView);
        playController.setPresenter(presenter);

        // This branch covers a messenger that arrived before the view existed; if it arrives
        // later, setMessenger forwards it itself.
        if (messengerReady) playController.setMessenger(messenger);
        playController.setImageView(albumView);

        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the panel's grandparent to be a VerticalDrawerLayout; any other
                // nesting throws ClassCastException on tap.
                VerticalDrawerLayout vdl = (VerticalDrawerLayout) panelView.getParent().getParent();
                // The tap opens the drawer to offset 0 only when it sits exactly at its collapsed
                // offset. For example, with screenHeight 1920 and collapsedHeight 200 the offset
                // must be 1680; at any other offset the tap does nothing.
                if (vdl.verticalOffset == MainActivity.screenHeight - VerticalDrawerLayout.collapsedHeight) {
                    vdl.slideTo(0);
                }
            }
        });

        dragView.slideTo(MainActivity.screenHeight - DragView.collapsedHeight);
        // This hook runs once all wiring and the initial slide are done.
        onPanelCreated();
        return panelView;
    }

    /**
     * Empty here; subclasses can override it to add work after the panel is built.
     */
    public void onPanelCreated(){

    }

    public void setMessenger(Messenger messenger) {
        messengerReady = true;
        if (viewReady) playController.setMessenger(messenger);
        // The messenger is stored even when the view is not ready, so onCreateView can forward it
        // later.
        this.messenger = messenger;
    }

    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

}
