package com.evberio.lightmusicplayer.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.view.BaseView;

/**
 * Refresh button: a click rescans the scan folders, and the button spins while a scan runs.
 */
public class ScanningButton extends AppCompatImageButton implements BaseView {
    private MainPresenter presenter;
    /**
     * One listener object is kept so that showProgress can rebind the shared animator to it each
     * time.
     */
    private ValueAnimator.AnimatorUpdateListener spin = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setRotation((float) animation.getAnimatedValue());
        }
    };

    public ScanningButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // presenter must be set before the first click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No paths: the presenter scans its scan folders.
                presenter.addFiles(null, false);
            }
        });
    }

    /**
     * The animator is shared, so it is bound to this button alone before it starts.
     */
    @Override
    public void showProgress() {
        ValueAnimator rotateAnimator = MediaUtils.getRotateAnimator();
        // Drops listeners left by any other view that used the shared animator, so only this
        // button rotates.
        rotateAnimator.removeAllUpdateListeners();
        rotateAnimator.addUpdateListener(spin);
        rotateAnimator.start();
    }

    /**
     * Called from the scanning thread, so the animator is stopped on the UI thread.
     */
    @Override
    public void hideProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                MediaUtils.getRotateAnimator().cancel();
                // cancel leaves the last rotation in place, so the button is turned back upright.
                setRotation(0.0f);
            }
        });
    }

    @Override
    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }
}
