/*
 * Moves every song of a Folder into a destination/artist/album/ tree on a background thread,
 * renaming each file to its title plus artist, then has the presenter rescan. doInBackground takes
 * four positional params: the Folder, a destination path that must end with a separator, the
 * MainPresenter and the ItemMoveListener. It keeps the last two in fields that later UI-thread
 * callbacks use. Each moved song publishes a (moved, total) pair that is forwarded to the
 * listener.
 */
package com.evberio.lightmusicplayer.media;

import android.os.AsyncTask;

import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.presenter.MainPresenter;
import com.evberio.lightmusicplayer.playback.ItemMoveListener;

import java.io.File;

public class OrganizeFilesTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Set in doInBackground; the progress and post-execute callbacks read these fields only after
     * that has run.
     */
    MainPresenter presenter;
    ItemMoveListener progressListener;

    /**
     * progress[0] is the number of songs moved so far and progress[1] is the presenter's song
     * count.
     */
    protected void reportProgress(Integer[] progress) {
        super.onProgressUpdate(progress);

        if (progressListener != null)
            progressListener.onItemMoved(progress[0], progress[1]);
    }

    protected Object doInBackground(Object[] params) {
        Folder folder = (Folder) params[0];
        String destination = (String) params[1];
        presenter = (MainPresenter) params[2];
        progressListener = (ItemMoveListener) params[3];
        int moveCount = 0;
        // The total is read once, before any file moves.
        int numFiles = presenter.getSongCount();
        File dest = new File(destination);

        // mkdir creates only the last level, so the destination's parent must already exist.
        if (dest.exists() == false) {
            dest.mkdir();
        }

        for (int artistIndex = 0; artistIndex < folder.getTrackCount(); artistIndex++) {
            Artist artist = folder.getTrack(artistIndex);
            File artistFolder = new File(destination + MediaUtils.sanitizeFileName(artist.name) + "/");

            if (artistFolder.exists() == false) {
                artistFolder.mkdir();
            }

            for (int i = 0; i < artist.getAlbumCount(); i++) {
                Album album = artist.getAlbum(i);
                File albumFolder = new File(artistFolder.getPath() + "/" + MediaUtils.sanitizeFileName(album.name) + "/");

                if (albumFolder.exists() == false) {
                    albumFolder.mkdir();
                }

                for (int j = 0; j < album.getSongCount(); j++) {
                    Song song = album.getSongAt(j);
                    File file = new File(song.path);
                    String extension = MediaUtils.getExtension(song.path);
                    String newName = albumFolder.getPath() + "/" + (song.artist.equals("") ? MediaUtils.sanitizeFileName(song.title) : MediaUtils.sanitizeFileName(song.title + " - " + song.artist));
                    File newFile = new File(newName + extension);
                    int fileCount = 0;

                    // A taken name gets a counter placed before the extension: with base name
                    // Song, Song1 is tried, then Song2, each followed by the extension.
                    while (newFile.exists()) {
                        fileCount++;
                        newFile = new File(newName + fileCount + extension);
                    }

                    // moveCount grows whether or not renameTo succeeds.
                    file.renameTo(newFile);
                    moveCount++;
                    publishProgress(new Integer[]{moveCount, numFiles});
                }
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread after every move. It flags a rescan as pending, then calls
     * addFiles(null, true).
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        presenter.setRescanPending(true);
        presenter.addFiles(null, true);
    }

    /**
     * Called on the UI thread for each publishProgress and passes the values to reportProgress.
     */
    @Override
    protected void onProgressUpdate(Integer[] values) {
        reportProgress(values);
    }

}
