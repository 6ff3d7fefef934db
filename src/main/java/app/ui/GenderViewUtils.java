/*
 * Helpers that set a view's background, either to the window background color or from a drawable
 * resource id.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;

public abstract class GenderViewUtils {

    public static void applyWindowBackground(Context context, View view, Child.GenderType gender) {
        // A null context leaves the view unchanged; otherwise the view gets the window_background
        // color.
        if (context == null) {
            return;
        }

        int backgroundColor = ContextCompat.getColor(context, R.color.window_background);

        view.setBackgroundColor(backgroundColor);
    }

    public static void applyGenderBackground(Context context, View view, Child child) {
        Child.GenderType gender;

        // A null child is mapped to UNDEFINDED before the call is passed on.
        gender = (child != null) ? (child.getGenderType()) : (Child.GenderType.UNDEFINDED);

        applyWindowBackground(context, view, gender);
    }

    public static Drawable getDrawableCompat(Resources resources, int drawableResId) {
        // With a null theme, theme attributes in the drawable are not resolved.
        return resources.getDrawable(drawableResId, null);
    }

    public static void setBackgroundResource(View view, int backgroundResId) {
        final Drawable backgroundDrawable;

        backgroundDrawable = getDrawableCompat(view.getResources(), backgroundResId);

        setBackgroundDrawable(view, backgroundDrawable);
    }

    public static void setBackgroundDrawable(View view, Drawable backgroundDrawable) {
        view.setBackground(backgroundDrawable);
    }

}
