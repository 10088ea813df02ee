package com.evberio.lightmusicplayer;

import com.evberio.lightmusicplayer.audio.PlayerSettings;
import com.evberio.lightmusicplayer.media.MusicDatabase;
import com.evberio.lightmusicplayer.mvp.PlaylistPresenter;
import com.evberio.lightmusicplayer.mvp.activity.MainActivity;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helper. The app keeps its storage paths and singletons in static fields, which live as long
 * as the test JVM, so every test uses one storage folder, filled anew with the sample music, and
 * drops the singletons that hold the previous test's application.
 */
public final class TestDevice {
    /**
     * The system property storage.dir can override the path. A relative path is made absolute
     * once, against the working directory at class load.
     */
    public static final File STORAGE = new File(System.getProperty("storage.dir", "target/storage")).getAbsoluteFile();

    private TestDevice() {
    }

    /** A fresh device with the sample music, launched as the app's start does. */
    public static MainActivity launchWithMusic() {
        reset();
        return AppLauncher.launch(STORAGE);
    }

    public static void reset() {
        // Before any app class reads the storage path into its static fields.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Nulls the singletons so that each is built again for the new application.
        ReflectionHelpers.setStaticField(MusicDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayerSettings.class, "instance", null);
        PlaylistPresenter.scanPaths.clear();
        try {
            // Empties the storage first, so that pictures and playlists from the previous test are
            // gone.
            delete(STORAGE.toPath());
            Path music = Paths.get("src/test/resources/music");
            try (Stream<Path> files = Files.walk(music)) {
                // Files.walk gives a folder before its contents, so each folder exists before
                // files are copied into it.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = STORAGE.toPath().resolve(music.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order puts children before their folder, so each folder is empty when it is
            // deleted. A failed delete is ignored.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
