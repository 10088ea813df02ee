/*
 * Shows the entries of one directory in a ListView, with directories first, and opens a directory
 * when its row is tapped. loadDirectory rebuilds the shared names and paths lists and a new
 * FileAdapter over them, and the adapter turns each index into a ListItemView row with an optional
 * folder or file icon. Colors and icon resources come from XML attributes that readAttributes
 * looks up by reflection on the app's R class. The attribute constructor runs that before init, so
 * the background and icons are set when the first listing is built. A listener set through
 * setOnFileSelectListener gets the path of each tapped row.
 */
package com.alvevan.lib_files;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListV extends RelativeLayout {

    /**
     * Static, so every instance shares the last value read from XML attributes; ListItemView reads
     * it when each row is built. Until then they hold the XML defaults.
     */
    public static int textColor = Color.GRAY;
    /**
     * Applied in init as the ListView background; it is static like textColor, so all instances
     * share it.
     */
    public static int listBackground = Color.WHITE;

    /**
     * The value 1 stands for no icon: it is the default in readAttributes, and getView sets no
     * background while the value is 1.
     */
    private int folderIconRes = 1;
    private int fileIconRes = 1;

    public ListView listView;
    public FileAdapter adapter;
    public ListItemView itemView;


    private final String separator = "/";

    public boolean showHidden = false;
    /**
     * These are parallel lists: entry i of names is the label of row i, and entry i of paths is
     * the file path that row i reports or opens. loadDirectory replaces both on each call.
     */
    public ArrayList<String> names = null;
    public ArrayList<String> paths = null;

    /**
     * Set to the path of each readable directory row the user taps.
     */
    public String currentPath = Environment.getExternalStorageDirectory() + separator;
    private OnFileSelectListener fileSelectListener;

    public ListV(Context c) {
        super(c);
        this.init(c);
    }

    public ListV(Context c, AttributeSet attributeSet) {
        super(c, attributeSet);
        readAttributes(c, attributeSet);
        this.init(c);
    }

    /**
     * Devuelve el identificador de un recurso proporcionando el nombre de su ID y el tipo de recurso que es.
     *
     * @param context - Activity
     * @param name    - The name of the resource
     * @param type    - Type of this resource
     * @return - Identifier of the resource
     */
    private static Object findResourceId(Context context, String name, String type) {

        Object value = null;
        // Walks the nested classes of the app's generated R class, picks the one whose simple name
        // matches type (such as "styleable"), then returns the static value of the field called
        // name. For "com_alvevan_ListV" that value is used as the attribute int array, and for
        // "com_alvevan_ListV_textColor" as an index into it.
        String rPackageName = context.getPackageName() + ".R";
        try {
            Class<?>[] classes = Class.forName(rPackageName).getClasses();
            for (Class<?> rType : classes) {
                if (rType.getSimpleName().equals(type)) {
                    for (Field field : rType.getFields()) {
                        if (field.getName().equals(name)) {
                            value = field.get(null);
                            return value;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A reflection failure, such as a missing R class, is printed, and the method then
            // returns null, as it does when no field matches.
            e.printStackTrace();
        }
        return value;
    }

    private void init(final Context context) {

        LayoutParams lv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        listView = new ListView(context);
        listView.setBackgroundColor(ListV.listBackground);
        listView.setDivider(new ColorDrawable(Color.parseColor("#e2e2e2")));
        listView.setDividerHeight(1);
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);
        addView(listView, lv);


        // The first listing always starts at the filesystem root.
        loadDirectory("/");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The listener is told about every tapped row, files and directories alike, before
                // any navigation happens, so setOnFileSelectListener must have been called before
                // the first tap.
                fileSelectListener.onFileSelected(paths.get(position));
                File sel = new File(paths.get(position));
                // Only readable directories are opened; tapping a file or an unreadable directory
                // only reports it. In a non-root listing the two top rows point to "/" and the
                // parent, so tapping them moves there.
                if (sel.isDirectory() && sel.canRead()) {
                    currentPath = paths.get(position);
                    loadDirectory(paths.get(position));
                }
            }
        });
    }


    private void readAttributes(Context context, AttributeSet attributeSet) {

        // The attribute array and each index into it are resolved by name at run time through
        // findResourceId, and each index picks one value out of the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attributeSet, (int[]) findResourceId(context, "com_alvevan_ListV", "styleable"));
        ListV.textColor = a.getColor((int) findResourceId(context, "com_alvevan_ListV_textColor", "styleable"), Color.GRAY);
        ListV.listBackground = a.getColor((int) findResourceId(context, "com_alvevan_ListV_listBackground", "styleable"), Color.WHITE);
        // getResourceId falls back to 1 when the attribute is absent, and getView treats 1 as no
        // icon.
        this.folderIconRes = a.getResourceId((int) findResourceId(context, "com_alvevan_ListV_ivFolder", "styleable"), 1);
        this.fileIconRes = a.getResourceId((int) findResourceId(context, "com_alvevan_ListV_ivFile", "styleable"), 1);
        System.out.println(String.valueOf(this.folderIconRes));
        // Recycling hands the TypedArray back for reuse, so it must come after every read.
        a.recycle();
    }


    private void loadDirectory(String file) {
        // Fresh lists are made on each call, so an earlier adapter keeps its own lists.
        this.names = new ArrayList<String>();
        this.paths = new ArrayList<String>();
        File spath = new File(file);
        // listFiles returns null when the path is unreadable or not a directory; that lists nothing.
        File[] listed = spath.listFiles();
        List<File> files = listed == null ? new ArrayList<File>() : Arrays.asList(listed);
        // Sorts directories before files, then by name ignoring case. For example, directory "b",
        // file "A.txt" and directory "a" come out as a, b, A.txt: both directories go before the
        // file, and "a" compares below "b".
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                return compareFiles(object1, object2);
            }

            private int compareFiles(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile())
                // Show directories above files
                {
                    return -1;
                }

                if (f1.isFile() && f2.isDirectory())
                // Show files below directories
                {
                    return 1;
                }

                // Sort the directories & files alphabetically
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });

        // Any directory other than "/" gets two extra leading rows whose paths are "/" and the
        // parent directory; for "/sdcard/Music" those are "/" and "/sdcard". FileAdapter relabels
        // their placeholder names.
        if (!file.equals("/")) {
            names.add("@@@e");
            paths.add("/");
            names.add("@@@e2");
            paths.add(spath.getParent());
        }
        for (File sfile : files) {
            names.add(sfile.getName());
            paths.add(sfile.getPath());
        }
        // The adapter holds these same list objects, so its relabeling of rows 0 and 1 also shows
        // in this.names.
        adapter = new FileAdapter(names, paths);
        listView.setAdapter(adapter);
    }


    /**
     * Works over the two parallel lists; the row count comes from names, and each item and id is
     * looked up by index.
     */
    public class FileAdapter extends BaseAdapter {


        private ArrayList<String> names = null;
        private ArrayList<String> paths = null;


        public FileAdapter(ArrayList<String> names, ArrayList<String> paths) {
            this.names = names;
            this.paths = paths;
            // An empty "/" has no marker rows.
            if (!this.names.isEmpty() && this.names.get(0).equals("@@@e")) {
                this.names.set(0, "root");
                this.names.set(1, "...");
            }
        }


        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new row view is built on every call and convertView is not used; the itemView
            // field ends up holding the most recently built row.
            itemView = new ListItemView(getContext());
            ImageView iv = itemView.icon;
            itemView.label.setText(names.get(i));
            File f = new File(paths.get(i));

            // Directories get the folder icon tinted with a fixed color, and files get the file
            // icon without a tint. When the matching icon is still 1, or the path is neither a
            // directory nor a file, the ImageView gets no background.
            if (f.isDirectory() && folderIconRes != 1) {
                iv.setBackgroundResource(folderIconRes);
                ListV.tintViews(new View[]{iv}, Color.parseColor("#FFAB40"));
            } else if (f.isFile() && fileIconRes != 1) {
                iv.setBackgroundResource(fileIconRes);
            }
            return itemView;
        }
    }


    public void setOnFileSelectListener(OnFileSelectListener onFileSelectListener) {
        this.fileSelectListener = onFileSelectListener;
    }


    public interface OnFileSelectListener {
        void onFileSelected(String file);
    }


    /**
     * Tints each view's background with one color using SRC_IN, which keeps the drawable's shape
     * and replaces its color.
     */
    public static void tintViews(final View[] mViews, final int color) {

        int[] mTintColor = new int[]{color};

        // The state list maps only the enabled state to the color.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        // From API 21 the tint is set as a background tint list. Older versions apply a color
        // filter directly to the background drawable, so each view passed in must already have a
        // background there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mViews.length != 0) {

                for (View mView : mViews) {
                    mView.setBackgroundTintList(new ColorStateList(states, mTintColor));
                    mView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                }
            }
        } else {

            if (mViews.length != 0) {
                for (View mView : mViews) {
                    mView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }


}
