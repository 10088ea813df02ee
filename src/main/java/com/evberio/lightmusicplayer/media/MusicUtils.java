/*
 * Reads audio tags into Song objects, imports songs into a Playlist with one scaled cover image
 * per album, formats durations and sorts songs, albums and artists. In importSong, tags come from
 * readSongTags and a cover file name is derived from the album artist and album. Artwork is
 * written under PlayerSettings.musicDirectory when playlist.hasSongMatching finds no match, and
 * then the song is appended. loadCover later rebuilds that file path through buildCoverPath and
 * shows it with Glide, or shows a blank drawable when the song's album path is empty. The date
 * format and comparators are static and shared by all callers.
 */
package com.evberio.lightmusicplayer.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evberio.lightmusicplayer.audio.MediaUtils;
import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.model.Album;
import com.evberio.lightmusicplayer.model.Artist;
import com.evberio.lightmusicplayer.model.Folder;
import com.evberio.lightmusicplayer.model.Playlist;
import com.evberio.lightmusicplayer.model.Song;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;

public class MusicUtils {
    public static SimpleDateFormat durationFormat;
    public static FileFilter audioFileFilter = new FileFilter() {

        // Directories always pass. A file passes only on an exact lowercase extension match, so
        // SONG.MP3 is rejected.
        public boolean accept(File file) {
            String name = file.getPath();
            return file.isDirectory() ||
                    name.endsWith(".mp3") ||
                    name.endsWith(".m4a") ||
                    name.endsWith(".aac") ||
                    name.endsWith(".wav") ||
                    name.endsWith(".flac") ||
                    name.endsWith(".ogg");
        }

    };
    /**
     * Orders by disc ascending, then by track ascending, with track 0 placed after the numbered
     * tracks. For example, tracks 0, 2 and 1 on one disc sort as 1, 2, 0: comparing 0 with 2
     * returns 1, which moves 0 later.
     */
    public static Comparator<Song> trackComparator = new Comparator<Song>() {

        public int compare(Song a, Song b) {
            if (a.discId == b.discId) {
                if (a.trackId < b.trackId) {
                    return (a.trackId == 0) ? 1 : -1;
                } else if (a.trackId > b.trackId) {
                    return (b.trackId == 0) ? -1 : 1;
                } else {
                    return 0;
                }
            } else {
                return (a.discId < b.discId) ? -1 : 1;
            }
        }

    };
    /**
     * Newest first: the larger lastModified returns -1 and sorts ahead.
     */
    public static Comparator<Song> dateAddedComparator = new Comparator<Song>() {

        public int compare(Song a, Song b) {
            if (a.lastModified < b.lastModified) {
                return 1;
            } else if (a.lastModified > b.lastModified) {
                return -1;
            } else {
                return 0;
            }
        }

    };
    /**
     * Uses plain case-sensitive String order, unlike sortSongsByTitle, so "b" sorts after "Z".
     */
    public static Comparator<Song> titleComparator = new Comparator<Song>() {

        public int compare(Song a, Song b) {
            return a.title.compareTo(b.title);
        }

    };

    static {
        durationFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
    }

    /**
     * Only .m4a/.aac and .mp3 paths are parsed. Any other type, a failed read or an MP3 without an
     * ID3v2 tag leaves the strings empty, so the song gets its file name without the extension as
     * its title, track 0 and disc 1.
     */
    public static Song readSongTags(File file) {
        String title = "", artist = "", album = "", albumArtist = "", trackId = "", discId = "", genre = "";
        short trackNumber = 0;
        short discNumber = 1;
        Song result;

        if (file.getPath().endsWith(".m4a") || file.getPath().endsWith(".aac")) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                Mp4Tag tag = (new Mp4TagReader()).read(raf);
                title = tag.getFirst(Mp4FieldKey.TITLE);
                artist = tag.getFirst(Mp4FieldKey.ARTIST);
                album = tag.getFirst(Mp4FieldKey.ALBUM);
                albumArtist = tag.getFirst(Mp4FieldKey.ALBUM_ARTIST);
                trackId = tag.getFirst(FieldKey.TRACK);
                discId = tag.getFirst(FieldKey.DISC_NO);
                genre = tag.getFirst(Mp4FieldKey.GENRE);
            } catch (Exception e) {
            }
        } else if (file.getPath().endsWith(".mp3")) {
            try {
                MP3File mp3 = new MP3File(file, MP3File.LOAD_ALL, true);
                if (mp3.hasID3v2Tag()) {
                    title = mp3.getID3v2Tag().getFirst("TIT2");
                    artist = mp3.getID3v2Tag().getFirst("TPE1");
                    album = mp3.getID3v2Tag().getFirst("TALB");
                    albumArtist = mp3.getID3v2Tag().getFirst(FieldKey.ALBUM_ARTIST);
                    trackId = mp3.getID3v2Tag().getFirst(FieldKey.TRACK);
                    discId = mp3.getID3v2Tag().getFirst(FieldKey.DISC_NO);
                    genre = mp3.getID3v2Tag().getFirst("TCON");
                }
            } catch (Exception e) {
            }
        }

        title = title.trim().equals("") ? MediaUtils.stripExtension(file.getName()) : title;

        // A track value such as "3/12" fails parseShort and leaves trackNumber at 0; a bad disc
        // value likewise keeps disc 1.
        try {
            trackNumber = Short.parseShort(trackId);
        } catch (Exception e) {
        }

        try {
            discNumber = Short.parseShort(discId);
        } catch (Exception e) {
        }

        // The album path starts empty, and importSong fills it in.
        result = new Song(file.getPath(), title, album, artist, albumArtist, trackNumber, discNumber, genre, "", file.lastModified());
        return result;
    }

    /**
     * duration is in seconds and is converted to milliseconds for Date, so 125 is 125000 ms past
     * the epoch, which the m:ss pattern shows as 2:05.
     */
    public static String formatDuration(int duration) {
        Date temp = new Date(duration * 1000L);
        return durationFormat.format(temp);
    }

    /**
     * An empty albumPath means no cover and stays empty. Any other value is appended directly to
     * musicDirectory, so that directory string must end with a separator.
     */
    public static String buildCoverPath(String albumPath) {
        if (albumPath.equals("")) {
            return "";
        } else {
            return PlayerSettings.musicDirectory + albumPath;
        }
    }

    public static void loadCover(ImageView cover, String albumPath) {
        String path = MusicUtils.buildCoverPath(albumPath);

        if (path.equals("")) {
            cover.setImageDrawable(MainActivity.blankDrawable);
        } else {
            Glide.with(cover.getContext()).load(path).apply(MediaUtils.imageLoader).into(cover);
        }
    }

    /**
     * Album and artist sorts compare lowercased names, so they ignore case, and they reorder the
     * lists in place.
     */
    public static void sortAlbums(Artist artist) {
        Collections.sort(artist.albums, new Comparator<Album>() {

            public int compare(Album a, Album b) {
                return a.name.toLowerCase().compareTo(b.name.toLowerCase());
            }

        });
    }

    public static void sortArtists(Folder folder) {
        Collections.sort(folder.tracks, new Comparator<Artist>() {

            public int compare(Artist a, Artist b) {
                return a.name.toLowerCase().compareTo(b.name.toLowerCase());
            }

        });
    }

    public static void sortSongsByTitle(Playlist playlist) {
        Collections.sort(playlist.songs, new Comparator<Song>() {

            public int compare(Song a, Song b) {
                return a.title.toLowerCase().compareTo(b.title.toLowerCase());
            }

        });
    }

    /**
     * A sort value of 3 orders by disc and track, 2 puts the newest file first, and any other
     * value uses case-sensitive title order.
     */
    public static void sortSongs(Playlist playlist, int sort) {
        if (sort == 3) {
            Collections.sort(playlist.songs, trackComparator);
        } else if (sort == 2) {
            Collections.sort(playlist.songs, dateAddedComparator);
        } else {
            Collections.sort(playlist.songs, titleComparator);
        }
    }

    public static void importSong(File file, Playlist playlist) {
        // mkdir creates only this one directory level, and it does so before any cover is saved
        // into it.
        File musicDir = new File(PlayerSettings.musicDirectory);

        if (musicDir.exists() == false) {
            musicDir.mkdir();
        }

        Song song = MusicUtils.readSongTags(file);

        if (song != null) {
            // The name comes from Base64 of albumArtist-album, made safe for file names. Songs
            // with the same album artist and album therefore get the same name and share one cover
            // file.
            song.albumPath = MediaUtils.sanitizeFileName(MediaUtils.encodeBase64(song.albumArtist + "-" + song.album));

            // Artwork is decoded until one song of the album in this playlist has its cover
            // written; a song without artwork has its path cleared, so it matches no later song.
            if (!playlist.hasSongMatching(song.albumArtist, song.album)) {
                Bitmap artwork = MediaUtils.decodeArtwork(song.path);

                if (artwork != null) {
                    // The artwork is scaled to PlayerSettings.coverWidth and saved under the
                    // derived name, which buildCoverPath rebuilds later.
                    MediaUtils.saveBitmap(MediaUtils.scaleToWidth(artwork, PlayerSettings.coverWidth), PlayerSettings.musicDirectory + song.albumPath);
                } else {
                    song.albumPath = "";
                }
            }

            // The song is appended whether or not artwork was found.
            playlist.appendSong(song);
        }
    }

}
