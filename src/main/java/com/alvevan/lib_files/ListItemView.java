/*
 * Builds one list row in code: an inner RelativeLayout holds an icon, vertically centred at the
 * left, and a text label to its right, and that inner layout sits in a full-width row 50dp tall.
 * Callers fill in the public icon and label after construction.
 */
package com.alvevan.lib_files;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListItemView extends RelativeLayout {

    public ImageView icon;
    public TextView label;

    private int flag=1, iconId;


    /**
     * Scales density-independent pixels by the display density and rounds half up using the added
     * 0.5 and the int cast; for example, 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int dpToPx(Context c, float dp) {
        float ratio = c.getResources().getDisplayMetrics().density;
        return (int) (dp * ratio + 0.5f);
    }


    public ListItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        RelativeLayout listRelativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconParam.addRule(ALIGN_PARENT_LEFT, TRUE);
        iconParam.leftMargin = dpToPx(context, 15);


        // The icon needs a view id so the label's RIGHT_OF rule can refer to it, and the id has to
        // be set before icon.getId() is read for that rule.
        iconId = 1;

        icon = new ImageView(context);
        icon.setId(iconId);
        listRelativeLayout.addView(icon, iconParam);

        RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        labelParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        labelParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        labelParam.leftMargin = dpToPx(context, 15);
        label = new TextView(context);
        // Reads the static color held by ListV, so every row built takes whatever value was last
        // stored there.
        label.setTextColor(ListV.textColor);

        listRelativeLayout.addView(label, labelParam);

        // main
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(context, 50));

        // The wrapper fills the width and is a fixed 50dp tall, pinned to the top-left of this
        // view.
        param.addRule(ALIGN_PARENT_TOP, TRUE);
        param.addRule(ALIGN_PARENT_LEFT, TRUE);
        addView(listRelativeLayout, param);
    }
}
