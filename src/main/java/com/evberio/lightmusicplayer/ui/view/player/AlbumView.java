/*
 * Shows album artwork for the player as an image view on a dark background, and lets the player
 * resize it by changing its layout height.
 */
package com.evberio.lightmusicplayer.ui.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberio.lightmusicplayer.playback.AlbumArtView;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

public class AlbumView extends AppCompatImageView implements AlbumArtView {
    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.parseColor("#212121"));
    }

    /**
     * A null bitmap shows the shared placeholder drawable centered without scaling, and a real
     * bitmap is wrapped in a drawable and cropped to fill the view.
     */
    @Override
    public void setAlbumArt(Bitmap albumArt) {
        if (albumArt == null) {
            this.setScaleType(ImageView.ScaleType.CENTER);
            this.setImageDrawable(MainActivity.blankDrawable);
        } else {
            this.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.setImageDrawable(new BitmapDrawable(this.getResources(), albumArt));
        }
    }

    /**
     * Needs layout params already assigned by a parent, because it edits the existing height in
     * place and then reapplies the params so the new height takes effect.
     */
    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams p = this.getLayoutParams();
        p.height = height;
        this.setLayoutParams(p);
    }
}
