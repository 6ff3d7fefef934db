/*
 * A Material text field that shows a clear icon as its right compound drawable while it holds
 * text, and empties itself when a touch lands on that icon. Text changes and focus changes both
 * decide visibility through setClearVisible. That method also records the clearVisible flag that
 * isClearTouch reads, so the icon and its touch area change together. The flag survives recreation
 * through SavedState, and an optional OnClearListener is told after each clear.
 */
package net.soltarel.littlefairy.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import net.soltarel.littlefairy.R;

public class ClearableEditText extends TextInputEditText implements TextWatcher {
    /**
     * Mirrors whether the clear drawable is currently set; isClearTouch and onSaveInstanceState
     * depend on it.
     */
    private boolean           clearVisible       = false;
    /**
     * When true, the icon is shown only while the field has focus; read from the clearFocusOnly
     * attribute.
     */
    private boolean           clearOnFocusOnly   = true;
    private OnClearListener   clearListener      = null;
    /**
     * Custom icon from the clearIcon attribute; while null, the ic_clear_24dp resource is used
     * instead.
     */
    private Drawable          clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        // Passes editTextStyle as the default style attribute so the field keeps normal EditText
        // styling when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // The TypedArray must be recycled once read, which happens at the end of this method.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyleAttr, 0);

        if (arr.hasValue(R.styleable.ClearableEditText_clearIcon)) {
            clearIcon = arr.getDrawable(R.styleable.ClearableEditText_clearIcon);
            if (clearIcon != null) {
                // Registering the view as callback lets the drawable ask this view to redraw, for
                // example when its state changes.
                clearIcon.setCallback(this);
            }
        }

        // Defaults to true when the attribute is absent.
        clearOnFocusOnly = arr.getBoolean(R.styleable.ClearableEditText_clearFocusOnly, true);
        arr.recycle();
    }

    // True when the touch lands on the clear icon at the right edge
    private boolean isClearTouch(MotionEvent event) {
        if (!clearVisible)
            return false;

        // getCompoundPaddingRight covers the drawable width plus the right padding, so with a
        // width of 400 and a compound padding of 72, touches at x 328 or more count as a clear.
        return (int) event.getX() >= getWidth() - getCompoundPaddingRight();
    }

    public void setClearVisible(boolean visible) {
        if (visible) {
            if (clearIcon != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_24dp, 0);
            }
        } else {
            // Hiding removes all four compound drawables, not only the right one.
            setCompoundDrawables(null, null, null, null);
        }

        clearVisible = visible;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        boolean tCondition = true;
        if (clearOnFocusOnly) {
            tCondition = focused;
        }
        // If clearOnFocusOnly is true, the icon follows focus: gaining focus with text "abc" shows
        // it, and losing focus hides it. If false, any focus change shows it exactly when the text
        // is non-empty.
        setClearVisible(tCondition && !TextUtils.isEmpty(getText().toString()));
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            // The superclass restores the text first, then the icon is set from the saved flag
            // rather than from the text.
            super.onRestoreInstanceState(savedState.getSuperState());
            clearVisible = savedState.getClearVisible();
            setClearVisible(clearVisible);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // SavedState wraps the super state only when the icon is showing; otherwise the plain
        // state is returned, and onRestoreInstanceState hands that straight to the superclass.
        if (clearVisible) {
            superState = new SavedState(superState, true);
        }
        return superState;
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * This has the same signature as TextView's own onTextChanged hook, which TextView calls on
     * each text change, so it runs without a registered watcher. Only a focused field updates the
     * icon.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus()) {
            setClearVisible(!TextUtils.isEmpty(s));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearTouch(event)) {
            // Clearing runs on whichever event of a gesture first lands in the icon area, usually
            // ACTION_DOWN. The event is rewritten to ACTION_CANCEL and returned unconsumed; a
            // false result on ACTION_DOWN means the rest of that gesture is not delivered to this
            // view.
            setText(null);
            event.setAction(MotionEvent.ACTION_CANCEL);
            setClearVisible(false);
            if (clearListener != null) {
                clearListener.onClear(this);
            }
            return false;
        }

        return super.onTouchEvent(event);
    }

    public void setClearIconDrawable(Drawable drawable) {
        // Only stores the drawable; it takes effect at the next setClearVisible(true).
        this.clearIcon = drawable;
    }

    public void setListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    public interface OnClearListener {
        void onClear(ClearableEditText et);
    }

    /**
     * Parcelable state that holds the clearVisible flag as one byte after the superclass state.
     */
    protected static class SavedState extends View.BaseSavedState {
        /**
         * The framework uses this creator to rebuild a SavedState from a Parcel when state is
         * restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public ClearableEditText.SavedState createFromParcel(Parcel in) {
                return new ClearableEditText.SavedState(in);
            }

            @Override
            public ClearableEditText.SavedState[] newArray(int size) {
                return new ClearableEditText.SavedState[size];
            }
        };
        private final boolean clearVisible;

        boolean getClearVisible() {
            return this.clearVisible;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (this.clearVisible ? 1 : 0));
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the byte in the same order writeToParcel wrote it, right after the superclass
            // fields.
            this.clearVisible = in.readByte() != 0;
        }

        SavedState(Parcelable superState, boolean clearVisible) {
            super(superState);
            this.clearVisible = clearVisible;
        }
    }
}
