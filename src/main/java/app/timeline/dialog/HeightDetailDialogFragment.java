/*
 * Shows a bottom sheet with the details of a height event, with edit and delete buttons that hand
 * the event back to the caller. show() stores the event in the fragment arguments and the listener
 * as a weak reference. onCreateView inflates the layout, reads the event back and applies the
 * current child's gender background, and onViewCreated wires the buttons. Both buttons are enabled
 * only when a current child exists and isMine() is true. Nothing here closes the sheet after a
 * tap, so the caller can use dismissExisting.
 */
package app.timeline.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import app.managers.UIManager;
import app.ui.GenderViewUtils;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

public class HeightDetailDialogFragment extends BottomSheetDialogFragment {

    /**
     * Weak so the dialog never keeps the caller alive; it is set only in show(), so an instance
     * recreated by the system has no listener and closes.
     */
    private WeakReference listenerRef;
    private Event event = null;

    /**
     * Finds the sheet by the tag show() uses and dismisses it only if it is added; a context that
     * is not an AppCompatActivity is ignored.
     */
    public static void dismissExisting(Context context) {
        if (context instanceof AppCompatActivity) {
            HeightDetailDialogFragment fragment = (HeightDetailDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("TimelineHightDetailDialogFragment");
            if (fragment != null && fragment.isAdded()) {
                fragment.dismiss();
            }
        }
    }

    public static HeightDetailDialogFragment newInstance(Event event) {
        Bundle args = new Bundle();
        // Kept in the arguments so a recreated fragment can still read it in onCreateView.
        args.putSerializable("event", event);
        HeightDetailDialogFragment fragment = new HeightDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(Context context, Event event, HeightListener listener) {
        if (context instanceof AppCompatActivity) {
            HeightDetailDialogFragment fragment = newInstance(event);
            // Set before showing, so onViewCreated sees a listener for this instance.
            fragment.listenerRef = new WeakReference(listener);
            fragment.setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
            // The same tag that dismissExisting searches for.
            fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "TimelineHightDetailDialogFragment");
        }
    }

    public interface HeightListener {
        void onEdit(Event event);
        void onDelete(Event event);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_weight_item_detail, container, false);
        event = (Event) getArguments().getSerializable("event");
        GenderViewUtils.applyGenderBackground(getContext(), view, UIManager.getInstance().getCurrentChild());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made again by the system, it has no listener (the main screen made again has closed the
        // timeline), so it closes too.
        if (listenerRef == null) {
            dismiss();
            return;
        }
        Child child = UIManager.getInstance().getCurrentChild();
        // A missing current child counts as not mine, which disables both buttons below.
        boolean isMine = (child != null && child.isMine());
        ImageButton btn = view.findViewById(R.id.edit);
        HeightDetailDialogFragment fragment = this;
        btn.setOnClickListener((callView) -> {
            // The weak reference is read on each tap; if the caller has been collected, the tap
            // does nothing.
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((HeightListener) listener).onEdit(event);
        });
        btn.setEnabled(isMine);
        btn = view.findViewById(R.id.delete);
        btn.setOnClickListener((callView) -> {
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((HeightListener) listener).onDelete(event);
        });
        btn.setEnabled(isMine);
    }
}
