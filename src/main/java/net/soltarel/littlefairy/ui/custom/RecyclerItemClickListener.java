/*
 * Reports single taps on RecyclerView items. Every intercepted touch is fed to a GestureDetector,
 * and on a tap the listener gets the child under the touch and its adapter position. The listener
 * never takes over the touch stream.
 */
package net.soltarel.littlefairy.ui.custom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private GestureDetector gestureDetector;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes gestureDetector.onTouchEvent return true for the up event
				// that completes a single tap, which is the moment a click is reported.
				return true;
			}
		});
	}

	@Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View childView = rv.findChildViewUnder(e.getX(), e.getY());
		if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
		}

		// Returning false lets the RecyclerView and its children go on handling every event
		// themselves.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}
}
