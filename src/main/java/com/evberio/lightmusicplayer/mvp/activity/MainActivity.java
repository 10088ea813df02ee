/*
 * Runs the app's main screen. onCreate lays out a window that draws under the status bar, themes
 * the toolbar, buttons and action bar from a saved color, and starts and binds the playback
 * service. It then builds a MusicPresenter over the navigator's fragments and loads and scans the
 * library. When the service connects, a message with what 0 carrying replyMessenger registers this
 * activity, and syncPlaybackState hands the service messenger and saved playback settings to the
 * presenter and playbackClient. Service replies reach PlaybackHandler, which copies status fields
 * into playbackClient. Folder and color dialogs call back into onFolderSelection and
 * onColorSelection, and the library is saved on pause, destroy and exit.
 */
package com.evberio.lightmusicplayer.mvp.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.evberio.lightmusicplayer.DrawableIds;
import com.evberio.lightmusicplayer.R;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PermissionHelper;
import com.evberio.lightmusicplayer.audio.PlayerPresenter;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.audio.ToastHelper;
import com.evberio.lightmusicplayer.dialog.CreatePlaylistDialog;
import com.evberio.lightmusicplayer.dialog.CreatePlaylistDialog2;
import com.evberio.lightmusicplayer.dialog.DeleteSelectionDialog;
import com.evberio.lightmusicplayer.dialog.DeleteSongsDialog;
import com.evberio.lightmusicplayer.dialog.ExportConfirmDialog;
import com.evberio.lightmusicplayer.dialog.RemoveFromPlaylistDialog;
import com.evberio.lightmusicplayer.dialog.RenameDialog;
import com.evberio.lightmusicplayer.dialog.SongMenuDialog;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.FragmentNavigator;
import com.evberio.lightmusicplayer.mvp.MusicPresenter;
import com.evberio.lightmusicplayer.mvp.PlaylistPresenter;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.mvp.service.Service_M;
import com.evberio.lightmusicplayer.playback.ItemMoveListener;
import com.evberio.lightmusicplayer.playback.MusicListView;
import com.evberio.lightmusicplayer.ui.view.ScanningButton;
import com.evberio.lightmusicplayer.ui.view.vdl.VerticalDrawerLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.tag.images.Artwork;

public class MainActivity extends AppCompatActivity implements com.afollestad.materialdialogs.folderselector.FolderChooserDialog.FolderCallback, ColorChooserDialog.ColorCallback, MusicListView, ItemMoveListener {

    /**
     * Set true in onServiceConnected after the register message is attempted, and false only in
     * onServiceDisconnected.
     */
    private boolean bound = false;
    /**
     * Null until onServiceConnected wraps the binder; syncPlaybackState passes this value to the
     * presenter and playbackClient, so it only holds a usable messenger after connection.
     */
    public Messenger serviceMessenger;
    /**
     * Assigned once in onCreate; every dialog target, the folder callbacks and saveLibrary go
     * through it.
     */
    private MainPresenter presenter;
    /**
     * Filled by MediaUtils.getContrastColors; index 0 is used for text colors and index 1 for icon
     * tints and the selected tab indicator.
     */
    public static int[] themeColors;      //主题颜色

    //屏幕尺寸相关变量
    public static int screenHeight = 0;
    /**
     * Stays 0 until the toolbar's posted runnable runs after layout; on KitKat and later it
     * includes the status bar height.
     */
    public static int toolbarHeight = 0;
    /**
     * Written by updateScreenSize in onCreate before the posted layout runnables read it for their
     * top margins.
     */
    public static int statusBarHeight = 0;

    //文件选择器相关变量
    public static  String selectedUri = "";

    /**
     * Grey-tinted blank image, reused as both the placeholder and the error image in the shared
     * Glide options.
     */
    public static Drawable blankDrawable;   //着色的空白图片
    /**
     * Set to this at the start of onCreate, so it holds the most recently created activity.
     */
    public static MusicListView instance;

    /**
     * Created lazily on the first onItemMoved call and reused afterwards.
     */
    private ToastHelper toastHelper;

    //控件
    public View rootView;      //根视图
    public Toolbar toolbar;     //顶部Toolbar
    /**
     * The navigator whose currentTab values 0 and 8 steer back-key handling, onResume and the
     * options menu.
     */
    public FragmentNavigator components;
    private View dspContainer;
    public AppCompatButton upgradeButton; //升级按钮
    public View actionBarArea;            //ActionBar区域
    public View fragmentContainer;        //Fragment容器
    public VerticalDrawerLayout drawerLayout; //垂直抽屉
    public ScanningButton refreshButton;        //刷新按钮

    /**
     * Built in onCreate from R.id.cabStub; closeCab and applyThemeColors assume it is already set.
     */
    public MaterialCab cab;

    //Handler
    Messenger replyMessenger;
    public PlayerPresenter playbackClient;
    PlaybackHandler handler;

    /**
     * The handler and reply messenger are built here, before onCreate binds the service, so the
     * register message always has a replyTo to send. The no-argument Handler uses the looper of
     * the thread constructing the activity.
     */
    public MainActivity() {
        handler = new PlaybackHandler(this);
        replyMessenger = new Messenger(handler);
    }

    /**
     * 保存曲库和播放列表
     */
    public void saveLibrary() {
        presenter.saveLibrary();
    }

    //申请必须的权限、SD卡 读写权限
    private void setupApp() {
        // Called from onCreate before the library is loaded and the scan paths are queried.
        PermissionHelper.requestStoragePermissions(MainActivity.this);
    }

    /**
     * Only a positive button is set, so dismissing the dialog leaves the app running.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exitAlert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // System.exit ends the process right after finish, so onPause and
                        // onDestroy may never run; saving here first is what keeps the library and
                        // playlists.
                        saveLibrary();
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    @Override
    public void collapseDrawers() {
        // The drag view is first brought to its middle state, then the drawer collapses.
        drawerLayout.dragView.expandToMiddle();
        drawerLayout.collapse();
    }

    @Override
    public void onItemMoved(int from, int to) {
        if (toastHelper == null) {
            toastHelper = new ToastHelper();
        }

        // Shows the two positions joined by a slash; moving item 2 to 5 shows "2/5".
        toastHelper.show(MainActivity.this, from + "/" + to, Toast.LENGTH_SHORT, 0);
    }

    @Override
    public void showRemoveFromPlaylistDialog(int id, Playlist playlist, MainPresenter presenter) {
        new RemoveFromPlaylistDialog().setTarget(id, playlist, presenter).show(getSupportFragmentManager(), "");
    }

    @Override
    public void showRenameDialog(int pos, MainPresenter presenter) {
        new RenameDialog<Object>().setTarget(pos, presenter).show(getSupportFragmentManager(), "");
    }

    /**
     * Returns true only when an active contextual bar was closed, which lets the back key treat
     * the press as consumed.
     */
    public boolean closeCab() {
        if (cab.isActive()) {
            cab.finish();
            return true;
        }
        return false;
    }

    /**
     * themeColor fills the root, action bar area and cab backgrounds; themeColors[0] colors the
     * upgrade button text and themeColors[1] tints the navigation, overflow and refresh icons.
     */
    public void applyThemeColors(int themeColor, int[] themeColors) {
        rootView.setBackgroundColor(themeColor);
        actionBarArea.setBackgroundColor(themeColor);
        cab.setBackgroundColor(themeColor);
        upgradeButton.setTextColor(themeColors[0]);
        toolbar.setNavigationIcon(MediaUtils.tintDrawableMutable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_black_24dp), ColorStateList.valueOf(themeColors[1])));
        toolbar.setOverflowIcon(MediaUtils.tintDrawableMutable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_black_24dp), ColorStateList.valueOf(themeColors[1])));
        refreshButton.setImageDrawable(MediaUtils.tintDrawableMutable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_refresh_black_24dp), ColorStateList.valueOf(themeColors[1])));
    }

    /**
     * Sends the user to the launcher instead of finishing, so the activity stays alive behind it.
     */
    public void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    @Override
    public void onFolderChooserDismissed(com.afollestad.materialdialogs.folderselector.FolderChooserDialog dialog) {
    }

    /**
     * Inner, non-static task, so it reads presenter and the application context from the activity.
     * message starts as "Failed!" and is replaced by the output path only when artwork is found,
     * so the toast shows one or the other.
     */
    class SaveArtworkTask extends AsyncTask<Object, Void, Void> {
        String message = "Failed!";

        protected Void saveArtworkInBackground(Object... params) {
            final Song song = (Song) params[0];
            final File file = (File) params[1];

            Artwork artwork = MediaUtils.readArtwork(song.path);
            // If the song has no embedded artwork, this step reads the artwork from the first song
            // stored in the library under the same artist and album. If that also has none, the
            // task ends and the toast shows "Failed!".
            if (artwork == null) {
                // The lookup goes artist, then album, then that album's first song.
                String coverUri = presenter.getLibrary().getTrackByName(song.artist).getAlbumByName(song.album).getSong(0).path;
                artwork = MediaUtils.readArtwork(coverUri);
                if (artwork == null) {
                    return null;
                }
            }

            // The timestamp suffix keeps repeated saves of one song apart; with folder
            // /sdcard/Pictures and time 1234 the path is "/sdcard/Pictures/<sanitized
            // title>_1234.<extension for the artwork's MIME type>".
            message = file.getPath() + "/" + MediaUtils.sanitizeFileName(song.title) + "_" + System.currentTimeMillis() + "." + MediaUtils.getExtensionFromMime(artwork.getMimeType());
            // message doubles as the output path, so the later toast names the file written.
            MediaUtils.writeBytesIfAbsent(artwork.getBinaryData(), message);

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, which is why it can show a Toast.
         */
        protected void showSaveResult(Void result) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Object... params) {
            // All background work is delegated so the save logic can be read apart from the
            // AsyncTask plumbing.
            return saveArtworkInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onFolderSelection(com.afollestad.materialdialogs.folderselector.FolderChooserDialog dialog, File file) {
        // The dialog tag selects the action. "savePic" is set in showSaveArtDialog and "rangeFile" from the
        // menu. Every other tag, including "scan", adds the chosen folder as a scan path.
        switch (dialog.getTag()) {
            case "savePic": {
                // The class loader must be set before getParcelable, or the Song parcelable cannot
                // be unmarshalled from the arguments.
                Bundle b = dialog.getArguments();
                b.setClassLoader(Song.class.getClassLoader());
                // Key "" matches the one showSaveArtDialog uses; a missing song ends the callback
                // without a toast.
                Song song = b.getParcelable("");
                if (song == null) {
                    return;
                }

                // A new task is built for each selection because an AsyncTask instance can only be
                // executed once.
                SaveArtworkTask task = new SaveArtworkTask();
                task.execute(song, file);
                break;
            }

            case "rangeFile":
                // The trailing slash is appended so the export target is passed as a folder path.
                new ExportConfirmDialog().setTarget(file.getPath() + "/", presenter, MainActivity.this).show(getSupportFragmentManager(), "");
                break;

            default:
                // While a scan is running, another scan is refused with an alert instead.
                if (!presenter.isScanning()) {
                    // A one-element array holding just the chosen folder.
                    String[] path = {file.getPath()};
                    presenter.addFiles(path, true);
                } else {
                    new MaterialDialog.Builder(MainActivity.this).title(R.string.alert).content(R.string.scan_alert).positiveText(R.string.ok).show();
                }
        }

    }

    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {

    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
        // Recomputes the contrast pair, restyles the activity and the home tabs and search button,
        // then stores the color so onCreate restores it on the next launch.
        themeColors = MediaUtils.getContrastColors(selectedColor);
        applyThemeColors(selectedColor, themeColors);
        components.homeFragment.tabs.setTabTextColors(themeColors[0], themeColors[1]);
        components.homeFragment.tabs.setSelectedTabIndicatorColor(themeColors[1]);

        components.homeFragment.searchButton.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
        components.homeFragment.searchButton.setImageDrawable(MediaUtils.tintDrawableMutable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search_black_24dp), ColorStateList.valueOf(themeColors[1])));
        PlayerSettings.getInstance(getApplicationContext()).setThemeColor(selectedColor);
    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        // This local shadows the static field; the method returns 0 when the platform has no
        // status_bar_height resource.
        int statusBarHeight = 0;

        // Looks up the framework dimension by name at runtime, since it has no public constant.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * 更新窗口大小
     */
    public void updateScreenSize() {
        statusBarHeight = getStatusBarHeight();
        // On KitKat and later the full display height is kept; below that the status bar is
        // subtracted, e.g. 1920 minus 72 gives 1848.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
        }
    }

    /*
     * 将service的Messenger和播放设置同步给presenter与播放客户端
     */
    public void syncPlaybackState() {
        // Called only from onServiceConnected. Connection callbacks are delivered on the main
        // thread after onCreate returns, so presenter and playbackClient, built after bindService,
        // already exist here.
        presenter.bindMessenger(serviceMessenger);
        playbackClient.setMessenger(serviceMessenger);

        // No playlists means nothing to seed, so playlist and index are only set when at least
        // one song exists. The playlist always comes from the first entry, and the index comes from
        // the saved settings. The saved order is pushed in every case.
        if (presenter.getPlaylists().size() != 0) {
            playbackClient.setPlaylist(presenter.getPlaylists().get(0).playlist);
            playbackClient.setIndex(PlayerSettings.getInstance(this).getCurrentSongIndex());
        }
        playbackClient.setPlaybackOrder(PlayerSettings.getInstance(this).getPlaybackOrder());
    }

    private ServiceConnection connection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Every later message to the service goes through this wrapper around the binder.
            serviceMessenger = new Messenger(service);
            // 向service发送绑定消息
            try {
                Message msg = Message.obtain();
                // what 0 with replyTo registers this activity's reply messenger; if send throws,
                // the trace is printed and bound and syncing still proceed.
                msg.what = 0;
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bound = true;

            syncPlaybackState();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; messages arriving after it is collected are dropped.
     */
    private static class PlaybackHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        public PlaybackHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b;
            MainActivity activity = activityRef.get();
            if (activity == null)   return;

            super.handleMessage(msg);
            switch (msg.what) {
                // Each code feeds one playbackClient setter from a single "" key, except 115,
                // which carries a full status snapshot. Unknown codes fall through to default and
                // are ignored.
                case 114:
                    b = msg.getData();
                    // A missing key yields Bundle's default of 0.
                    activity.playbackClient.setCurrentIndex(b.getInt(""));
                    break;

                case 115:
                    b = msg.getData();
                    boolean isNull = b.getBoolean("is_null");
                    activity.playbackClient.setNoSource(isNull);
                    activity.playbackClient.setDuration(b.getLong("duration"));
                    activity.playbackClient.setPosition(b.getLong("progress"));
                    activity.playbackClient.setPlaying(b.getBoolean("is_playing"));
                    activity.playbackClient.setFinished(b.getBoolean("is_finish"));
                    // When is_null is set, the snapshot has no valid song_index, so the current
                    // index is left unchanged. onStatus still runs either way.
                    if (!isNull) {
                        activity.playbackClient.setCurrentIndex(b.getInt("song_index"));
                    }
                    // Only the full snapshot triggers onStatus; the single-field codes update
                    // values without it.
                    activity.playbackClient.onStatus();
                    break;
                case 108:
                    b = msg.getData();
                    activity.playbackClient.setPosition(b.getLong(""));
                    break;

                case 109:
                    b = msg.getData();
                    activity.playbackClient.setDuration(b.getLong(""));
                    break;

                case 100:
                    b = msg.getData();
                    activity.playbackClient.setNoSource(b.getBoolean(""));
                    break;

                case 101:
                    b = msg.getData();
                    activity.playbackClient.setPlaying(b.getBoolean(""));
                    break;

                case 102:
                    b = msg.getData();
                    activity.playbackClient.setFinished(b.getBoolean(""));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void showSaveArtDialog(Song s) {
        // The song is put into the dialog's own arguments under "" so onFolderSelection can read
        // it back; the "savePic" tag routes the result there.
        com.afollestad.materialdialogs.folderselector.FolderChooserDialog albumDialog = new com.afollestad.materialdialogs.folderselector.FolderChooserDialog.Builder(this).chooseButton(R.string.ok).build();
        albumDialog.getArguments().putParcelable("", s);
        albumDialog.show(getSupportFragmentManager(), "savePic");
    }

    @Override
    public void showDeleteDialog(Playlist p) {
        new DeleteSelectionDialog().setTarget(p, presenter).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled: the returned URI is shown and stored in the static
        // selectedUri. Other results are logged, and both paths still call super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    Toast.makeText(MainActivity.this, ".." + uri.toString(), Toast.LENGTH_LONG).show();
                    selectedUri = uri.toString();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("VideoActivity", "onActivityResult() error, resultCode: " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showCreatePlaylistDialog(Playlist p, MainPresenter presenter) {
        new CreatePlaylistDialog2().setTarget(p, presenter).show(getSupportFragmentManager(), "");
    }

    @Override
    public void showDeletePlaylistsDialog(List<Integer> positions, MainPresenter presenter) {
        new DeleteSongsDialog().setTarget(positions, presenter).show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so other code can reach this view from the moment creation
        // starts.
        instance = this;

        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On Lollipop and later the status bar turns fully transparent and the layout extends
        // under it, which is why views below get a top margin of statusBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0x00000000);
        }
        setContentView(R.layout.activity_main);
        // Must run before the posted runnables below, which read statusBarHeight.
        updateScreenSize();

        drawerLayout = (VerticalDrawerLayout) findViewById(R.id.vdl);
        rootView = findViewById(R.id.rootView);
        dspContainer = findViewById(R.id.dsp_container);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        actionBarArea = findViewById(R.id.action_bar_area);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout.collapse();
        // Posted so it runs after the first layout, when the container's layout params are
        // populated.
        dspContainer.post(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dspContainer.getLayoutParams();
                    layoutParams.topMargin = statusBarHeight;
                    dspContainer.setLayoutParams(layoutParams);
                }
            }
        });
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Measured after layout; a 168 px toolbar with a 72 px status bar gives 240 on
                // KitKat and later.
                toolbarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? toolbar.getHeight() + statusBarHeight : toolbar.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarArea.getLayoutParams();
                    layoutParams.topMargin = statusBarHeight;
                    actionBarArea.setLayoutParams(layoutParams);
                }
            }
        });

        //设置Toolbar
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, DrawableIds.navigationIcon));
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, DrawableIds.overflowIcon));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The initial background has alpha 00, so it is fully transparent; applyThemeColors
        // overwrites it a few lines later.
        cab = new MaterialCab(this, R.id.cabStub)
                .setBackgroundColor(Color.parseColor("#00FFB74D"));

        upgradeButton = (AppCompatButton) findViewById(R.id.btn_upgrade);
        upgradeButton.setVisibility(View.INVISIBLE);
        refreshButton = (ScanningButton) findViewById(R.id.b_ref);

        // Cover width is 160 dp converted to pixels for this screen's density.
        PlayerSettings.coverWidth = MediaUtils.dpToPx(this, 160.0F);
        blankDrawable = MediaUtils.tintDrawable(MainActivity.this, R.drawable.blank, Color.parseColor("#616161"));
        // Shared static Glide options: high priority, automatic disk caching, center crop, and the
        // blank drawable while loading and on failure.
        MediaUtils.imageLoader = new com.bumptech.glide.request.RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
                .placeholder(blankDrawable)
                .error(blankDrawable);

        int themeColor = PlayerSettings.getInstance(this).getThemeColor();
        themeColors = MediaUtils.getContrastColors(themeColor);
        applyThemeColors(themeColor, themeColors);

        //start MusicService
        Intent intent = new Intent(this, Service_M.class);
        // Started before binding so the service keeps running after this activity unbinds.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Created after bindService but before the connection callback can arrive, which
        // syncPlaybackState relies on.
        playbackClient = new PlayerPresenter();
        components = new FragmentNavigator(getSupportFragmentManager());
        //create Presenter
        presenter = new MusicPresenter(this, this, components, playbackClient, components.homeFragment, components.searchFragment, components.homeFragment.tracksFragment, null,
                components.homeFragment.artistsFragment, components.homeFragment.playlistsFragment, components.albumTracksFragment, components.albumsFragment, components.playlistTracksFragment, refreshButton);

        setupApp();             //check permissions
        //load presenters at first time
        presenter.loadLibrary();

        /*** 扫描外置存储卡中的音乐文件 */
        ArrayList<String> exStorages = MediaUtils.getExternalStorages(this);    //获取外置SD卡的路径并保存到list中
        // External storage roots are appended to the static scan path list before the query below,
        // so they are included in it.
        for (int i = 0; i < exStorages.size(); i++) {
            PlaylistPresenter.scanPaths.add(exStorages.get(i));
        }
        presenter.addFiles(null, false);  //查询指定扫描位置
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Back and page changes use the nested drag view before any touch has looked it up.
        drawerLayout.findDragViews();
        // Back from the effects screen shows the page the user came from, not an empty page 8.
        if (components.currentTab == 8) components.goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The library and playlists are saved on every pause, not only on destroy.
        saveLibrary();
    }

    @Override
    protected void onDestroy() {
        // The library is saved before unbinding, while the service connection still exists.
        saveLibrary();
        unbindService(connection);
        super.onDestroy();
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Guards against a menu request before onCreate has built the navigator.
        if (components == null) {
            return super.onCreateOptionsMenu(menu);
        }
        // The playlist menu is used only on page 0 in list mode 2. invalidateMenu calls
        // invalidateOptionsMenu so this choice is made again.
        if (components.currentTab == 0 && components.homeFragment.currentTab == 2) {
            getMenuInflater().inflate(R.menu.menu_playlist_list, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on page 8 always returns to the previous page. Elsewhere, the first step that
        // reports it acted, among drag view, drawer and contextual bar, consumes the press;
        // otherwise page 0 goes to the launcher and other pages go back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (components.currentTab == 8) {
                components.goBack();
            } else {
                if (drawerLayout.dragView.expandToMiddle() || drawerLayout.collapse() || closeCab())
                    return false;
                if (components.currentTab == 0) {
                    goHome(this);
                } else {
                    components.goBack();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unknown ids, after the superclass has seen it.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.add_playlist:
                new CreatePlaylistDialog2().setPresenter(presenter).show(getSupportFragmentManager(), "");
                break;
            case R.id.scan_from:
                // The "scan" and "rangeFile" tags are what onFolderSelection switches on.
                new com.afollestad.materialdialogs.folderselector.FolderChooserDialog.Builder(this).chooseButton(R.string.ok).tag("scan").show(this);
                break;

            case R.id.range_file:
                new com.afollestad.materialdialogs.folderselector.FolderChooserDialog.Builder(this).chooseButton(R.string.ok).tag("rangeFile").show(this);
                break;

            case R.id.set_theme_color:
                // accentMode(false) shows the primary color palette; the choice arrives in
                // onColorSelection.
                new ColorChooserDialog.Builder(this, R.string.set_theme_color).accentMode(false).show(this);
                break;
            case R.id.about:
                new MaterialDialog.Builder(this)
                        .title(R.string.about)
                        .content(R.string.about_content)
                        .positiveText(R.string.ok)
                        .show();
                break;
            case R.id.exit:
                showExitDialog();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public MaterialCab getCab() {
        // Lets presenters drive the contextual action bar built in onCreate.
        return cab;
    }

    @Override
    public void showSongMenu(Song song) {
        new SongMenuDialog<>().setTarget(song, presenter).show(getSupportFragmentManager(), "");
    }

    @Override
    public void showAddToPlaylistDialog(Playlist p, MainPresenter mp) {
        new CreatePlaylistDialog<Object>().setTarget(p, mp).show(getSupportFragmentManager(), "");
    }

    @Override
    public void invalidateMenu() {
        // Rebuilds the menu so onCreateOptionsMenu picks again between the playlist and main
        // menus.
        invalidateOptionsMenu();
    }
}
