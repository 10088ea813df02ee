/*
 * Reuses one Toast and view across calls, updating text and offset before each show.
 */
package com.evberio.lightmusicplayer.audio;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {

    private Toast toast;
    private View toastView;

    public void show(Context context,String message,int x,int y){
        if(toast==null){
            toast = new Toast(context);
            // The view comes from makeText so later setText calls find its message text.
            toastView = Toast.makeText(context,"",Toast.LENGTH_LONG).getView();
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.setGravity(Gravity.CENTER,x,y);
        toast.show();
    }
}
