package app.ui.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

/**
 * Helpers that build the ripple effect's {@code ColorStateList} objects.
 */
public abstract class RippleColors {
  private static final int[] STATE_PRESSED = new int[] {android.R.attr.state_pressed};
  private static final int[] STATE_FOCUSED = new int[] {android.R.attr.state_focused};
  private static final int[] STATE_SELECTED_PRESSED =
          new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
  private static final int[] STATE_SELECTED = new int[] {android.R.attr.state_selected};
  private static final int[] STATE_ENABLED_PRESSED =
          new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

  static final String TAG = RippleColors.class.getSimpleName();

  /**
   * Returns a ripple {@code ColorStateList} of a given ripple color.
   */
  public static ColorStateList createRippleColors(ColorStateList rippleColor){
    // The three entries are matched in order, so selected wins over focused, and StateSet.NOTHING
    // must stay last because it matches any state set.
    int[][] states = new int[3][];
    int[] colors = new int[3];

    states[0] = STATE_SELECTED;
    // Selected state.
    colors[0] = getDoubledAlphaColor(rippleColor, STATE_SELECTED_PRESSED);

    states[1] = STATE_FOCUSED;
    // Focused state.
    colors[1] = getDoubledAlphaColor(rippleColor, STATE_FOCUSED);

    states[2] = StateSet.NOTHING;
    // Other states.
    colors[2] = getDoubledAlphaColor(rippleColor, STATE_PRESSED);

    return new ColorStateList(states, colors);
  }

  /**
   * Alpha is doubled and capped at 255, so 0x40 becomes 0x80 and 0x90 becomes 0xFF; the RGB part
   * is kept.
   */
  private static int doubleAlpha(int color){
    return ColorUtils.setAlphaComponent(
            color, Math.min(Color.alpha(color) * 2, 255));
  }

  private static int getDoubledAlphaColor(ColorStateList rippleColor, int[] stateSet) {
    // A null input gives transparent, and doubling zero alpha keeps it transparent.
    int color = Color.TRANSPARENT;
    if (rippleColor != null) {
      color = rippleColor.getColorForState(stateSet, rippleColor.getDefaultColor());
    }
    return doubleAlpha(color);
  }

  /**
   * Returns the given ripple colors, or a transparent color if none were given.
   */
  public static ColorStateList ensureDefaultColor(ColorStateList rippleColor) {
    if (rippleColor == null) {
      // Default to a transparent color
      rippleColor = ColorStateList.valueOf(Color.TRANSPARENT);
    } else {
      // Only warns; the given list is returned unchanged whatever the result.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
              && Color.alpha(rippleColor.getDefaultColor()) == 0
              && Color.alpha(rippleColor.getColorForState(STATE_ENABLED_PRESSED, Color.TRANSPARENT))
              != 0) {
        // On API 27 and lower, warn when the default color is transparent but the
        // enabled and pressed color is not.
        Log.w(
                TAG,
                "Use a non-transparent color for the default color as it will be used to finish"
                        + " ripple animations.");
      }
    }
    return rippleColor;
  }

  /**
   * Whether the state set is enabled and also focused, pressed or hovered.
   */
  public static boolean hasInteractiveState(int[] stateSet) {
    // Both flags must be set; order inside the state set does not matter, and an empty set gives
    // false.
    boolean hasEnabled = false;
    boolean hasFocusedOrPressedOrHovered = false;
    for (int state : stateSet) {
      if (state == android.R.attr.state_enabled) {
        hasEnabled = true;
      } else if (state == android.R.attr.state_focused
              || state == android.R.attr.state_pressed
              || state == android.R.attr.state_hovered) {
        hasFocusedOrPressedOrHovered = true;
      }
    }
    return hasEnabled && hasFocusedOrPressedOrHovered;
  }
}
