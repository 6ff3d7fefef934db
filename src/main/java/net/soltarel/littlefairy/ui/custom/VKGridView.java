/*
 * A GridView that, when its height is wrap_content, measures to the full height of its content
 * instead of a height limited by its parent.
 */
package net.soltarel.littlefairy.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class VKGridView extends GridView {
	public VKGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec;

		// Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
		// MeasureSpec.
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// Let the grid grow to show all of its rows.
			heightSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		} else {
			heightSpec = heightMeasureSpec;
		}

		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
