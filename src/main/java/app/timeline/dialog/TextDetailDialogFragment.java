/*
 * Shows a bottom sheet for a text event, offering edit and delete actions that are passed back to
 * the caller through TextListener. show() puts the event into the fragment arguments and keeps the
 * listener weakly. onCreateView restores the event and applies the current child's gender
 * background, and onViewCreated connects the two buttons. The buttons work only for a current
 * child whose isMine() is true. The sheet stays open after a tap unless the caller closes it, for
 * instance with dismissExisting.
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

public class TextDetailDialogFragment extends BottomSheetDialogFragment {

    /**
     * Weak so the dialog never keeps the caller alive; it is set only in show(), so an instance
     * recreated by the system has no listener and closes.
     */
    private WeakReference listenerRef;
    private Event event = null;

    /**
     * Dismisses the sheet registered under the tag used in show(), if it is added; other context
     * types and a missing fragment are ignored.
     */
    public static void dismissExisting(Context context) {
        if (context instanceof AppCompatActivity) {
            TextDetailDialogFragment fragment = (TextDetailDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("TimelineTextDetailDialogFragment");
            if (fragment != null && fragment.isAdded()) {
                fragment.dismiss();
            }
        }
    }

    public static TextDetailDialogFragment newInstance(Event event) {
        Bundle args = new Bundle();
        // The event travels in the arguments, so it is available again after the system recreates
        // the fragment.
        args.putSerializable("event", event);
        TextDetailDialogFragment fragment = new TextDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(Context context, Event event, TextListener listener) {
        if (context instanceof AppCompatActivity) {
            TextDetailDialogFragment fragment = newInstance(event);
            // Assigned before show() so the listener check in onViewCreated passes for this
            // instance.
            fragment.listenerRef = new WeakReference(listener);
            fragment.setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
            fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "TimelineTextDetailDialogFragment");
        }
    }

    public interface TextListener {
        void onEditText(Event event);
        void onDeleteText(Event event);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_item_detail, container, false);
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
        // No current child means no editing: both buttons end up disabled.
        boolean isMine = (child != null && child.isMine());
        ImageButton btn = view.findViewById(R.id.edit);
        TextDetailDialogFragment fragment = this;
        btn.setOnClickListener((callView) -> {
            // Read anew on each click; a caller that has been collected gets no call.
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((TextListener) listener).onEditText(event);
        });
        btn.setEnabled(isMine);
        btn = view.findViewById(R.id.delete);
        btn.setOnClickListener((callView) -> {
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((TextListener) listener).onDeleteText(event);
        });
        btn.setEnabled(isMine);
    }

}
