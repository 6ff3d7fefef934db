// Stand-in for es.claucookie:miniequalizerlibrary's EqualizerView, which the registry does not
// serve: a row of bars that rise and fall while animateBars() runs and rest after stopBars().
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    private static final int BARS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library reads color and duration from XML attributes; this stub ignores attrs and
        // fixes both.
        paint.setColor(Color.DKGRAY);
    }

    public void animateBars() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            float level = animator == null ? 0.3f : 0.55f + 0.45f * (float) Math.sin(phase + i * 2.1);
            float left = i * 2 * width;
            canvas.drawRect(left, getHeight() * (1 - level), left + width, getHeight(), paint);
        }
    }
}
