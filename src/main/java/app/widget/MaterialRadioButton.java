/*
 * A radio button that applies the Material theme overlay and can tint its button from theme
 * colors. The constructor applies an explicit buttonTint at once and stores the
 * useMaterialThemeColors flag, which onAttachedToWindow acts on. The theme tint list is built on
 * first use and cached in tintList for later calls.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialRadioButton
        extends AppCompatRadioButton {

    private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    /**
     * Each row pairs with the same index in the colors array; a negative attribute means that
     * state must be absent, giving enabled-checked, enabled-unchecked, disabled-checked and
     * disabled-unchecked.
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
     * Built on the first call and cached; later calls return the same list without reading the
     * theme again.
     */
    private ColorStateList getMaterialThemeColorsTintList() {

        if (tintList == null) {
            int materialColorPrimary = MaterialColors.getColor(this, androidx.appcompat.R.attr.colorControlActivated);
            int materialColorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int materialColorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = STATE_LIST;
            int[] colors =
                    new int[states.length];

            // Enabled checked is the activated control color fully opaque over surface; enabled
            // unchecked layers onSurface at 0.54, and both disabled states use 0.38, so disabled
            // looks the same checked or not.
            colors[0] =
                    MaterialColors.layer(
                            materialColorSurface, materialColorPrimary, 1.0F);
            colors[1] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.54F);
            colors[2] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.38F);
            colors[3] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.38F);
            tintList = new ColorStateList(states, colors);
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // The flag read in the constructor is applied here, only while no button tint is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false sets the tint to null, which also drops a tint that came from the buttonTint
     * attribute.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {

        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            ColorStateList tintList = getMaterialThemeColorsTintList();
            CompoundButtonCompat.setButtonTintList(this, tintList);
        }
        else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.radioButtonStyle);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {

        // The overlay-wrapped context goes to super, so getContext returns it and the attributes
        // below resolve against the overlay theme.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
        Context context2 = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialRadioButton, defStyleAttr, DEF_STYLE_RES);

        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint))
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, a, R.styleable.MaterialRadioButton_buttonTint));

        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray must not be read after it is recycled.
        a.recycle();
    }
}
