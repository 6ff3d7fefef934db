/*
 * A Paint whose setAlpha clamps to 0 through 255, whose text locale setter ignores its argument,
 * and whose constructors can preset a color and a PorterDuff transfer mode.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public class AlphaPaint
        extends Paint {

    @Override
    public void setTextLocales(LocaleList textLocales) {}

    @Override
    public void setAlpha(int alpha) {

        // Below API 30 the alpha goes into the color's top byte: alpha 300 clamps to 255, and
        // color 0x00FF0000 becomes 0xFFFF0000 with its RGB bits kept.
        if (Build.VERSION.SDK_INT < 30) {
            int color = getColor();
            int a = MiscUtils.clamp(alpha, 0, 255) << 24;
            color = a | color & 0xffffff;
            setColor(color);
        }
        else {
            super.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        }
    }

    public AlphaPaint() {}

    public AlphaPaint(int paintColor,
                      PorterDuff.Mode mode)
    {
        super(paintColor);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        setXfermode(xfermode);
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        setXfermode(xfermode);
    }

    public AlphaPaint(int paintColor) {
        super(paintColor);
    }
}
