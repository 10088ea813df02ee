/*
 * Static helpers for the player: dp-to-pixel conversion, bitmap scaling, picking an accent color
 * from artwork and matching text colors, tinting drawables and menu icons, listing removable
 * storage through reflection, small file and file-name utilities, and reading embedded cover art
 * from MP3 and MP4 tags. The methods are mostly independent. getDominantColor falls back on
 * scaleBitmap, and tintMenuIcons goes through tintDrawableMutable. The artwork path chains
 * readArtwork into readArtworkBytes into decodeArtwork, each returning null when the step before
 * finds nothing. The palette and rotateAnimator statics are process-wide state that every caller
 * rewrites or shares.
 */
package com.evberio.lightmusicplayer.audio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.evberio.lightmusicplayer.cache.palette.MedianCutQuantizer;
import com.evberio.lightmusicplayer.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.mp4.Mp4Tag;

public class MediaUtils {

    /**
     * Replaced on every getDominantColor call with a non-null bitmap, so it holds only the palette
     * of the most recent bitmap.
     */
    public static android.support.v7.graphics.Palette palette;
    public static MedianCutQuantizer colorPicker = new MedianCutQuantizer();

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: at density 2.0, 10.3 dp gives
     * 20.6 + 0.5 = 21.1, so 21.
     */
    public static int dpToPx(Context context,float dip){
        return (int)( dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A null bitmap gives Color.TRANSPARENT. Otherwise the vibrant swatch wins, then the light
     * vibrant one, and only when both are missing is the bitmap shrunk to 2x2 and handed to
     * colorPicker.quantize.
     */
    public static int getDominantColor(Bitmap bitmap){
        int dominantColor = Color.TRANSPARENT;
        if(bitmap!=null) {

            palette = android.support.v7.graphics.Palette.generate(bitmap);

            android.support.v7.graphics.Palette.Swatch vibrant = palette.getVibrantSwatch();
            android.support.v7.graphics.Palette.Swatch vivid = palette.getLightVibrantSwatch();

            if(vibrant!=null) {
                dominantColor = vibrant.getRgb();
            }
            else if(vivid!=null){
                dominantColor = vivid.getRgb();
            }
            else
                dominantColor = colorPicker.quantize(scaleBitmap(bitmap,2,2),1,Color.TRANSPARENT);
        }

        return dominantColor;
    }

    private static ValueAnimator rotateAnimator;

    /**
     * Built on first use and then shared, so starting, cancelling or adding listeners affects
     * every user; it sweeps 0 to 360 every 1000 ms and restarts forever.
     */
    public static ValueAnimator getRotateAnimator(){
        if(rotateAnimator==null) {
            rotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
            rotateAnimator.setInterpolator(new EaseOutInterpolator());
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        return rotateAnimator;
    }


    public static com.bumptech.glide.request.RequestOptions imageLoader;


    // scales to the given width keeping the aspect ratio; never enlarges
    public static Bitmap scaleToWidth(Bitmap bm,int toWidth){
        float width = bm.getWidth();
        float height = bm.getHeight();
        // Returns the same bitmap object, not a copy.
        if(toWidth>width)return bm;

        Matrix matrix = new Matrix();
        // The y factor height / width * toWidth / height reduces to toWidth / width, so both axes
        // scale alike: 1000x500 to width 250 gives factor 0.25 and a 250x125 result.
        matrix.postScale(toWidth / width, height / width * toWidth / height);
        return Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
    }


    private static int lastWidth = 0;
    private static int lastHeight = 0;

    /**
     * Uses separate x and y factors, so the aspect ratio is not kept: 400x200 to 2x2 scales by
     * 0.005 and 0.01.
     */
    public static Bitmap scaleBitmap(Bitmap bm,int toWidth,int toHeight){
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) toWidth) / width;
        float scaleHeight = ((float) toHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * mutate() runs before wrapping so the tint stays on this drawable, not on state shared with
     * other drawables from the same resource; one color applies in every state.
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));

        return drawable;
    }

    /**
     * Unlike tintDrawableMutable, this does not call mutate() first.
     */
    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList list) {
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, list);

        return drawable;
    }

    /**
     * Calls getVolumeList, getPath and isRemovable through reflection and keeps only removable
     * volumes. A missing method or failed call is printed and ends the scan, returning the paths
     * gathered so far, possibly none.
     */
    public static ArrayList<String> getExternalStorages(Context context){
        ArrayList<String> listStorage = new ArrayList<>();
        try {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            for (Object storageVolumeElement : (Object[]) sm.getClass().getDeclaredMethod("getVolumeList").invoke(sm)) {
                Method getPath = storageVolumeElement.getClass().getDeclaredMethod("getPath");
                Method isRemovable = storageVolumeElement.getClass().getDeclaredMethod("isRemovable");
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    listStorage.add(path);
                }
            }

            for(String path:listStorage)
                Log.d("qwer","path = > "+path);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return listStorage;
    }

    /**
     * Deletes any existing file first, then writes a JPEG at quality 100; an IOException is
     * printed and swallowed, so callers get no failure signal.
     */
    public static void saveBitmap(Bitmap finalBitmap,String path) {
        File file = new File(path);
        if (file.exists ()) file.delete ();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Icons that are null are skipped; the tinted result is set back on the item because wrap may
     * return a different object.
     */
    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable = tintDrawableMutable(drawable, ColorStateList.valueOf(color));
                item.setIcon(drawable);
            }
        }
    }

    /**
     * An existing file at path is left untouched even if its content differs; write errors are
     * printed and swallowed.
     */
    public static void writeBytesIfAbsent(byte[] data, String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns File.delete's result, so false also when the file does not exist.
     */
    public static boolean deleteSong(Song song){
        return deleteFile(song.path);
    }

    public static boolean deleteFile(String path){
        File file = new File(path);
        return file.delete();
    }

    /**
     * Returns {secondary, primary}: secondary targets contrast ratio 3.0, primary 4.5.
     * calculateMinimumAlpha gives the lowest alpha reaching the ratio, or -1 if none does. White
     * is used when both ratios work; black is tried next; otherwise each slot picks white if its
     * own ratio worked, else black.
     */
    public static int[] getContrastColors(int color) {

        if(color == Color.TRANSPARENT)
            return new int[]{Color.GRAY,Color.GRAY};

        //init dark
        int textPrimaryColor = android.support.v4.graphics.ColorUtils.calculateMinimumAlpha(Color.WHITE, color, 4.5f);
        int textSecondaryColor = android.support.v4.graphics.ColorUtils.calculateMinimumAlpha(Color.WHITE, color, 3.0f);

        if (textPrimaryColor != -1 && textSecondaryColor != -1) {
            int primaryTextSeparateColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.WHITE, textPrimaryColor);
            int secondaryTextSeparateColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.WHITE, textSecondaryColor);
            return new int[]{secondaryTextSeparateColor, primaryTextSeparateColor};
        }

        //init light
        int lightTextPrimaryColor = android.support.v4.graphics.ColorUtils.calculateMinimumAlpha(Color.BLACK, color, 4.5f);
        int lightTextSecondaryColor = android.support.v4.graphics.ColorUtils.calculateMinimumAlpha(Color.BLACK, color, 3.0f);
        if (lightTextPrimaryColor != -1 && lightTextPrimaryColor != -1) {
            int primaryTextSeparateColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.BLACK, lightTextPrimaryColor);
            int secondaryTextSeparateColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.BLACK, lightTextSecondaryColor);
            return new int[]{secondaryTextSeparateColor, primaryTextSeparateColor};
        }

        //init last
        int primaryTextSeparateColor = textPrimaryColor != -1 ?
                android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.WHITE, textPrimaryColor) :
                android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.BLACK, lightTextPrimaryColor);
        int secondaryTextSeparateColor = textSecondaryColor != -1 ?
                android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.WHITE, textSecondaryColor) :
                android.support.v4.graphics.ColorUtils.setAlphaComponent(Color.BLACK, lightTextSecondaryColor);
        return new int[] {secondaryTextSeparateColor, primaryTextSeparateColor};
    }


    /**
     * Mutates before wrapping, so drawables sharing state with this one keep their own tint.
     */
    public static Drawable tintDrawableMutable(Drawable drawable, ColorStateList list){
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, list);
        return drawable;
    }

    //region file helper
    public static String stripExtension(String str) {
        // Handle null case specially.

        if (str == null ||str.isEmpty()||str.equals("")) return "";

        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // Cuts at the last dot: "a.b.mp3" gives "a.b".
        return pos < 0 ? str : str.substring(0,pos);
    }

    public static String getExtension(String str) {
        // Handle null case specially.

        if (str == null ||str.isEmpty()||str.equals("")) return "";

        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // Keeps the dot, so "song.mp3" gives ".mp3"; a string without a dot comes back whole, not
        // empty.
        return pos < 0 ? str : str.substring(pos);
    }

    /**
     * When MimeTypeMap knows the type, the result has no leading dot, unlike getExtension. For an
     * unknown type, the last three characters are used: "x/abcdef" gives "def".
     */
    public static String getExtensionFromMime(String mime) {
        // Handle null case specially.

        if (mime == null ||mime.isEmpty()||mime.equals("")) return "";

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = mimeTypeMap.getExtensionFromMimeType(mime);

        if(extension == null){
            extension = mime.substring(mime.length()-3);
        }

        return extension;
    }

    public static String sanitizeFileName(String fileName){
        // Each of / \ | ? : * " < > and newline becomes an underscore: "a/b:c" gives "a_b_c".
        return fileName.replaceAll("[/\\\\|?:*\"<>\n]", "_");

    }

    public static String encodeBase64(String data){
        // Bytes come from the platform default charset, and Base64.DEFAULT inserts line breaks, so
        // the result can contain newlines.
        return android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.DEFAULT);
    }
    //endregion


    //region audio file helper
    public static Artwork readArtwork(String path){
        // The reader is chosen by case-sensitive path suffix: .m4a and .aac go through
        // Mp4TagReader on a read-only file closed by try-with-resources. For .mp3, only an ID3v2
        // tag is read. Missing files, other suffixes and any exception all end in null.
        try {
            Artwork artwork = null;
                File origFile = new File(path);
                if (origFile.exists()) {

                    if (origFile.getPath().endsWith(".m4a")|| origFile.getPath().endsWith(".aac")) {
                        org.jaudiotagger.audio.mp4.Mp4TagReader frameReader = new org.jaudiotagger.audio.mp4.Mp4TagReader();
                        try (RandomAccessFile raf = new RandomAccessFile(origFile, "r")) {
                            Mp4Tag tmpTag = frameReader.read(raf);
                            artwork = tmpTag.getFirstArtwork();
                        }
                    }

                    else if (origFile.getPath().endsWith(".mp3")){
                        MP3File mp3audioFile = new MP3File(origFile, MP3File.LOAD_ALL, true);
                        if (mp3audioFile.hasID3v2Tag()) {
                            artwork = mp3audioFile.getTag().getFirstArtwork();
                        }
                    }
                }
            return artwork;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] readArtworkBytes(String path){
        Artwork art = readArtwork(path);
        if(art != null){
            return art.getBinaryData();
        }
        else return null;
    }

    /**
     * Null without artwork; BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap decodeArtwork(String path){
        byte[] imageData = readArtworkBytes(path);
        if(imageData != null){
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }

        return null;
    }
    //endregion

    public static String getIndexLetter(String str){
        // Trims and lowercases, drops a leading "the " or "a ", then uppercases the first
        // character: "The Beatles" gives "B". A bare "the " trims to "the" and gives "T".
        if (TextUtils.isEmpty(str))return "";
        String idx = str.trim().toLowerCase();
        if(idx.startsWith("the "))
            idx = idx.substring(4);
        else if(idx.startsWith("a "))
            idx = idx.substring(2);
        // Reached by whitespace-only input such as "   ", which trims to empty.
        if(idx.isEmpty())return "";
        return String.valueOf(idx.charAt(0)).toUpperCase();
    }
}
