/*
 * Builds the player's control card from a layout and links its buttons, seek bar and text views to
 * a playback controller taken from the presenter. Playback state comes in through the
 * PlayerLifecycle callbacks, which refresh the seek bar, times, titles, play icon and album art.
 * Clicks and seek gestures go out as calls on that controller. setPresenter must run before any
 * click, attach or status callback, since each of them reads the player field, and setImageView
 * must run before a status update reaches updateAlbumArt.
 */
package com.evberio.lightmusicplayer.ui.view.player;

import android.content.Context;
import android.os.Build;
import android.os.Messenger;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evberio.lightmusicplayer.DrawableIds;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.media.MusicUtils;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.presenter.PlaybackController;
import com.evberio.lightmusicplayer.playback.AlbumArtView;
import com.evberio.lightmusicplayer.playback.PlayerLifecycle;

public class PlayController extends CardView implements PlayerLifecycle {
    private Context context;

    public ImageButton searchButton;
    public ImageButton orderButton;
    public ImageButton hideListButton;

    public FloatingActionButton playButton;
    public ImageButton prevButton;
    public ImageButton nextButton;

    public AppCompatSeekBar seekBar;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView titleView;
    public TextView subtitleView;

    protected android.os.Messenger messenger;
    private MainPresenter presenter;
    private PlaybackController player;
    private AlbumArtView albumArtView;

    /**
     * Set true while the user drags the seek bar, and onProgressChanged skips its updates while it
     * is set, so the thumb is not moved under the finger.
     */
    public boolean isSeeking = false;

    public boolean isHidden = false;

    /**
     * Playback position in whole seconds when the current drag began, used as the base for the
     * offset shown in the title during the drag.
     */
    private int seekStartSeconds = 0;

    public PlayController(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come first, because initIcons and setListeners use the views that setView
     * looks up.
     */
    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setView(context);
        initIcons();
        setListeners();
    }

    private void initIcons() {
        prevButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.previousIcon));
        nextButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.nextIcon));
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.playIcon));

        hideListButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.hideListIcon));

        // The saved playback order picks the icon: 0 and 1 have their own icons, and any other
        // value shows the mode-two icon.
        int order = PlayerSettings.getInstance(getContext()).getPlaybackOrder();
        orderButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                (order == 0) ? DrawableIds.orderModeZeroIcon :
                        (order == 1) ? DrawableIds.orderModeOneIcon :
                                DrawableIds.orderModeTwoIcon));

        prevButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_round));
        nextButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_round));
        searchButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_round));
        orderButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_round));
        hideListButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_round));
    }

    /**
     * Converts the controller's progress to whole seconds by dividing by 1000, so 125400 becomes
     * 125; the seek bar and both time labels work in seconds.
     */
    private int getAudioProgress() {
        return (int) player.getProgress() / 1000;
    }

    private int getAudioTotalProgress() {
        return (int) (player.getDuration() / 1000);
    }

    private void setView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ab_play_controler, this);
        searchButton = (ImageButton) findViewById(R.id.iv_search);
        hideListButton = (ImageButton) findViewById(R.id.iv_hideLv);
        orderButton = (ImageButton) findViewById(R.id.iv_order);
        playButton = (FloatingActionButton) findViewById(R.id.iv_play);
        prevButton = (ImageButton) findViewById(R.id.iv_pre);
        nextButton = (ImageButton) findViewById(R.id.iv_next);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar1);
        currentTimeView = (TextView) findViewById(R.id.tv_time);
        totalTimeView = (TextView) findViewById(R.id.tv_time2);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_title2);
        // Posted so it runs after this view has been added to its parent and has layout params;
        // the cast assumes that parent is a LinearLayout. The card gets 3dp side margins, a 4dp
        // top margin, no bottom margin and an elevation of 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                    params.setMargins(MediaUtils.dpToPx(getContext(), 3.0f),
                            MediaUtils.dpToPx(getContext(), 4.0f),
                            MediaUtils.dpToPx(getContext(), 3.0f),
                            0);
                    setLayoutParams(params);
                    setCardElevation(8.0f);
                }
            });
        }
    }

    @Override
    public void onStatusChanged() {
        // The maximum is set before the progress so the progress is not clamped against the
        // previous track's length, e.g. reaching second 200 of a 300-second track after a
        // 120-second one.
        seekBar.setMax(getAudioTotalProgress());
        seekBar.setProgress(getAudioProgress());
        updateTitles();
        currentTimeView.setText(MusicUtils.formatDuration(getAudioProgress()));
        totalTimeView.setText(MusicUtils.formatDuration(getAudioTotalProgress()));
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), player.isPlaying() ? DrawableIds.pauseIcon : DrawableIds.playIcon));
        updateAlbumArt();
    }

    @Override
    public void onProgressChanged() {
        if (!isSeeking) {
            seekBar.setProgress(getAudioProgress());
            currentTimeView.setText(MusicUtils.formatDuration(getAudioProgress()));
        }
    }

    @Override
    public void onPlayingChanged() {
        playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), player.isPlaying() ? DrawableIds.pauseIcon : DrawableIds.playIcon));
    }

    public void setListeners() {
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showPage(8);
            }
        });
        hideListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Song mSong = player.getCurrentSong();
                if (mSong != null) {
                    presenter.showSongMenu(mSong);
                }
            }
        });
        // Values other than 0, 1 and 2 match no branch, so the order and its icon stay as they
        // are.
        orderButton.setOnClickListener(new OnClickListener() {//切换播放顺序 2 -> 0 -> 1 -> 2
            @Override
            public void onClick(View view) {
                int order = player.getPlaybackOrder();
                if (order == 2) {
                    player.setPlaybackOrder(0);
                    orderButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.orderModeZeroIcon));
                } else if (order == 0) {
                    player.setPlaybackOrder(1);
                    orderButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.orderModeOneIcon));
                } else if (order == 1) {
                    player.setPlaybackOrder(2);
                    orderButton.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.orderModeTwoIcon));
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {//播放
            @Override
            public void onClick(View view) {
                // A finished track is replayed from its index; otherwise the button toggles
                // between pause and play.
                if (player.isFinished()) {
                    player.playIndex(player.getCurrentIndex());
                } else if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), (!player.isPlaying()) ? DrawableIds.pauseIcon : DrawableIds.playIcon));
                } else {
                    player.play();
                    playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), (!player.isPlaying()) ? DrawableIds.pauseIcon : DrawableIds.playIcon));
                }
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playPrevious();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playNext();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int seconds, boolean fromUser) {
                if (fromUser) {
                    currentTimeView.setText(MusicUtils.formatDuration(seconds));
                    int secondsSeeked = seconds - seekStartSeconds;
                    titleView.setText(((secondsSeeked > 0) ? "+" : "-") +
                            MusicUtils.formatDuration(Math.abs(secondsSeeked)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                // Read straight from the controller, so the offset base is the playback position
                // at touch-down, not the thumb value.
                seekStartSeconds = (int) (player.getProgress() / 1000);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before seeking so that onProgressChanged updates can resume. The titles hold the
                // seek offset during the drag and are put back afterwards.
                isSeeking = false;
                // Seeks in seconds, the seek bar's unit, then rereads the position for the time
                // label and restores the song title that the drag replaced.
                player.seekTo(seekBar.getProgress());
                currentTimeView.setText(MusicUtils.formatDuration(getAudioProgress()));
                updateTitles();
            }
        });
    }

    /**
     * With no current song both text lines are cleared to empty text.
     */
    public void updateTitles() {
        Song currentSong = player.getCurrentSong();
        titleView.setText(currentSong == null ? "" : currentSong.title);
        subtitleView.setText(currentSong == null ? "" : currentSong.artist);
    }

    /**
     * Decodes the artwork again from the song's file path on every call, and passes null when
     * there is no current song.
     */
    public void updateAlbumArt() {
        Song currentSong = player.getCurrentSong();
        albumArtView.setAlbumArt(currentSong == null ? null : MediaUtils.decodeArtwork(currentSong.path));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the controller for its current status on attach, so the card shows the present
        // state without waiting for a change.
        player.requestStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void setImageView(AlbumArtView imageView) {
        this.albumArtView = imageView;
    }

    public void setMessenger(android.os.Messenger messenger) {
        this.messenger = messenger;

    }

    /**
     * Takes the playback controller from the presenter and registers this view with it through
     * setPlaybackManager; the click listeners and lifecycle callbacks all depend on player being
     * set here.
     */
    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
        this.player = presenter.getPlaybackController();
        player.setPlaybackManager(this);
    }
}
