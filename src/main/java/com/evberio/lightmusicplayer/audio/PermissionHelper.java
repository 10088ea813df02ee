package com.evberio.lightmusicplayer.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Requests both storage permissions at once, using request code 1.
 */
public class PermissionHelper {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

   // Checks if the app has permission to write to device storage
   // If the app does not has permission then the user will be prompted to grant permissions
   public static void requestStoragePermissions( Activity activity ) {
       // Check if we have write permission
       int permission = android.support.v4.content.ContextCompat.checkSelfPermission( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE );

       // Only the write permission is checked. If it is missing, both permissions are requested.
       if (permission != PackageManager.PERMISSION_GRANTED) {
           // We don't have permission so prompt the user
           ActivityCompat.requestPermissions( activity, storagePermissions, REQUEST_EXTERNAL_STORAGE );
       }
   }
}
