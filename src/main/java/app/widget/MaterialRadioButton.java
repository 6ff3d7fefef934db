package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.d_2;

import com.google.android.material.internal.m_2;

import app.resources.b_2;
import app.resources.k_2;
import app.resources.l_2;

import t4.c_2;

public class MaterialRadioButton
        extends AppCompatRadioButton {

    private static final int DEF_STYLE_RES = k_2.z;

    /**
     * Rows are index-aligned with the colors array below. ColorStateList uses the first matching
     * row, so reordering rows changes which color applies.
     */
    private static final int[][] STATE_LIST = {
            { android.R.attr.state_enabled, android.R.attr.state_checked },
            { android.R.attr.state_enabled, -android.R.attr.state_checked },
            { -android.R.attr.state_enabled, android.R.attr.state_checked },
            { -android.R.attr.state_enabled, -android.R.attr.state_checked },
    };

    private ColorStateList tintList;

    private boolean useMaterialThemeColors;

    /**
     * Built on first use and cached, so later calls reuse the first colors.
     */
    private ColorStateList getMaterialThemeColorsTintList() {

        if (tintList == null) {
            int materialColorPrimary = l4.a_2.d(this, g.a_2.I);
            int materialColorOnSurface = l4.a_2.d(this, b_2.i);
            int materialColorSurface = l4.a_2.d(this, b_2.l);
            int[][] states = STATE_LIST;
            int[] colors =
                    new int[states.length];

            // The weights per STATE_LIST row are 1.0 with primary for enabled+checked, 0.54 for
            // enabled+unchecked, and 0.38 for both disabled rows.
            colors[0] =
                    l4.a_2.j(
                            materialColorSurface, materialColorPrimary, 1.0F);
            colors[1] = l4.a_2.j(materialColorSurface, materialColorOnSurface, 0.54F);
            colors[2] = l4.a_2.j(materialColorSurface, materialColorOnSurface, 0.38F);
            colors[3] = l4.a_2.j(materialColorSurface, materialColorOnSurface, 0.38F);
            tintList = new ColorStateList(states, colors);
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // The flag read in the constructor is applied here, only while d_2.b(this) returns null.
        if (useMaterialThemeColors && d_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {

        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            ColorStateList tintList = getMaterialThemeColorsTintList();
            d_2.d(this, tintList);
        }
        else {
            d_2.d(this, null);
        }
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, g.a_2.r0);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {

        // The context is wrapped before super runs, so getContext() below returns the wrapped one
        // for attribute lookup.
        super(z4.a_2.d(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
        Context context2 = getContext();
        TypedArray a = m_2.i(context2, attrs, l_2.q5, defStyleAttr, DEF_STYLE_RES);

        if (a.hasValue(l_2.r5))
            d_2.d(this, c_2.a(context2, a, l_2.r5));

        // Only stored here; onAttachedToWindow applies it.
        useMaterialThemeColors = a.getBoolean(l_2.s5, false);
        // The TypedArray must not be used after recycle.
        a.recycle();
    }
}
