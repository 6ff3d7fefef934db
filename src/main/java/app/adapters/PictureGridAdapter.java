/*
 * Builds the cells of a picture grid from an array of Picture objects. Each cell shows the
 * picture's label and its image, loaded through the shared image cache. Colours are chosen once in
 * the constructor from the current child's gender, and main pictures always use their own
 * background and white text. getView recycles cells through a PictureHolder tag, then restyles and
 * reloads every cell, because a recycled cell may have shown another picture.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageCache;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Picture;

import app.managers.PicturesManager;
import app.managers.UIManager;

import app.ui.GenderViewUtils;

public class PictureGridAdapter extends BaseAdapter {

    //member variables
    private final Context context;
    /**
     * The array must be non-null, because getCount reads its length directly.
     */
    private Picture[] pictures;
    private ImageCache imageLoader;

    /**
     * Read only in the constructor, so the theme colours do not follow a later change of child.
     */
    private int gender;
    private int themedBackground;
    private int themedTextColor;

    private int mainBackground;
    private int mainTextColor;

    public PictureGridAdapter(Context c, Picture[] pictures) {
        //context and info
        this.context = c;
        this.pictures = pictures;

        imageLoader = UIManager.getInstance().getImageCache();

        // UI theme
        UIManager uiManager = UIManager.getInstance();
        gender = uiManager.getCurrentChildGender();
        // Female and male both get a white background with dark gray text. Any other gender value
        // gets the main drawable with white text.
        if (uiManager.isFemale(gender)) {
            themedBackground = android.R.color.white;
            themedTextColor = R.color.AppGrayDark;
        } else if (uiManager.isMale(gender)) {
            themedBackground = android.R.color.white;
            themedTextColor = R.color.AppGrayDark;
        } else {
            themedBackground = R.drawable.picture_main;
            themedTextColor = android.R.color.white;
        }

        mainBackground = R.drawable.picture_main;
        mainTextColor = android.R.color.white;
    }

    @Override
    public int getCount() {
        return this.pictures.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureHolder holder = null;
        View row = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.gridview_image, parent, false);

            holder = new PictureHolder();
            holder.image = row.findViewById(R.id.gv_image);
            holder.date = row.findViewById(R.id.gv_date);
            row.setTag(holder);
        } else {
            holder = (PictureHolder) row.getTag();
        }

        // Background and text colour follow the picture at this position, also in a recycled row.
        LinearLayout container = row.findViewById(R.id.gv_container);
        boolean isMain = pictures[position].main;
        int background = isMain ? mainBackground : themedBackground;
        int textColor = isMain ? mainTextColor : themedTextColor;
        GenderViewUtils.setBackgroundResource(container, background);
        holder.date.setTextColor(context.getResources().getColor(textColor));

        holder.date.setText(pictures[position]._label);
        String path = pictures[position].name;
        // The image file is looked up in three steps: the picture's name, then its unique id plus
        // ".jpg" (an id of 42 gives "42.jpg"), and finally the stored path. The stored path is
        // used whether or not the manager knows it.
        if (!PicturesManager.getInstance().hasPicture(path)) {
            path = pictures[position].uniqueId + ".jpg";
            if (!PicturesManager.getInstance().hasPicture(path)) {
                path = pictures[position].path;
            }
        }
        // A null or empty path skips loading and shows the placeholder, so a recycled row does not
        // keep the previous picture's image.
        if (path != null && !path.isEmpty()) {
            imageLoader.loadImage(path, holder.image, R.drawable.placeholder);
        } else {
            holder.image.setImageResource(R.drawable.placeholder);
        }

        return row;
    }

    static class PictureHolder {
        public ImageView image;
        public TextView date;
    }
}
