/*
 * Shows a bottom sheet for a voice note event, where the user can play the note and, for their own
 * child, edit or delete it. show() stores the event in the arguments and the listener weakly, and
 * onCreateView restores the event and applies the gender background. onViewCreated wires a play
 * button that hands the event to VoiceNotesManager, and swaps the button for an animated equalizer
 * until playback completes. The edit and delete buttons pass the event to VoiceListener, and they
 * are enabled only when a current child exists and isMine() is true.
 */
package app.timeline.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.lang.ref.WeakReference;

import app.managers.UIManager;
import app.managers.VoiceNotesManager;
import app.ui.GenderViewUtils;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

public class VoiceDetailDialogFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_voice_item_detail, container, false);
        // Restores the event from the arguments; the play handler and the listener calls all use
        // this field.
        event = (Event) getArguments().getSerializable("event");
        GenderViewUtils.applyGenderBackground(getContext(), view, UIManager.getInstance().getCurrentChild());
        return view;
    }

    /**
     * Weak so the dialog never keeps the caller alive; it is set only in show(), so an instance
     * recreated by the system has no listener and closes.
     */
    private WeakReference listenerRef;
    private Event event = null;
    /**
     * Set in onViewCreated before the play handler can run, and shown only while a note is
     * playing.
     */
    private EqualizerView equalizerView = null;

    /**
     * Closes the sheet added under the tag that show() uses; it has no effect for other context
     * types or when no such fragment is added.
     */
    public static void dismissExisting(Context context) {
        if (context instanceof AppCompatActivity) {
            VoiceDetailDialogFragment fragment = (VoiceDetailDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("TimelineVoiceDetailDialogFragment");
            if (fragment != null && fragment.isAdded()) {
                fragment.dismiss();
            }
        }
    }

    public static VoiceDetailDialogFragment newInstance(Event event) {
        Bundle args = new Bundle();
        // The event is stored in the arguments so a recreated fragment can read it again.
        args.putSerializable("event", event);
        VoiceDetailDialogFragment fragment = new VoiceDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(Context context, Event event, VoiceListener listener) {
        if (context instanceof AppCompatActivity) {
            VoiceDetailDialogFragment fragment = newInstance(event);
            // Set before show() so onViewCreated does not dismiss this instance.
            fragment.listenerRef = new WeakReference(listener);
            fragment.setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
            fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "TimelineVoiceDetailDialogFragment");
        }
    }

    public interface VoiceListener {
        void onEditVoice(Event event);
        void onDeleteVoice(Event event);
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
        // Gates only edit and delete; playing is open to everyone.
        boolean isMine = (child != null && child.isMine());
        this.equalizerView = view.findViewById(R.id.equalizer_view);
        ImageButton btn = view.findViewById(R.id.play);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View callView) {
                // Starts playback for this event. The completion callback reverses the swap below:
                // it stops and hides the equalizer, shows the play button again and restores the
                // listen label.
                VoiceNotesManager.getInstance().playVoiceNote(VoiceDetailDialogFragment.this.event, new VoiceNotesManager.OnPlaybackCompleteListener() {
                    @Override
                    public void onPlaybackComplete() {
                        VoiceDetailDialogFragment.this.equalizerView.stopBars();
                        VoiceDetailDialogFragment.this.equalizerView.setVisibility(View.GONE);
                        // The play button is looked up again from the captured view rather than
                        // reused.
                        ImageButton btn = view.findViewById(R.id.play);
                        btn.setVisibility(View.VISIBLE);

                        TextView txt = view.findViewById(R.id.playText);
                        txt.setText( R.string.listen);
                    }
                });
                // During playback the play button is hidden and the animated equalizer takes its
                // place, so the note cannot be started again until it ends.
                ImageButton btn0 = view.findViewById(R.id.play);
                btn0.setVisibility(View.GONE);
                VoiceDetailDialogFragment.this.equalizerView.setVisibility(View.VISIBLE);
                VoiceDetailDialogFragment.this.equalizerView.animateBars();

                TextView txt = view.findViewById(R.id.playText);
                // The label switches to the playing text; completion sets it back to the listen
                // text.
                txt.setText( R.string.audio_note_record_listen);

            }
        });
        // All three buttons get the same background through GenderViewUtils.
        GenderViewUtils.setBackgroundResource(btn, R.drawable.button_timeline_none);
        btn = view.findViewById(R.id.edit);
        VoiceDetailDialogFragment fragment = this;
        btn.setOnClickListener((callView) -> {
            // The weak reference is read at click time; if the caller is gone, nothing happens.
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((VoiceListener) listener).onEditVoice(event);
        });
        GenderViewUtils.setBackgroundResource(btn, R.drawable.button_timeline_none);
        // Edit is disabled when the current child is missing or not mine.
        btn.setEnabled(isMine);
        btn = view.findViewById(R.id.delete);
        btn.setOnClickListener((callView) -> {
            Object listener = fragment.listenerRef.get();
            if (listener == null) return;
            ((VoiceListener) listener).onDeleteVoice(event);
        });
        GenderViewUtils.setBackgroundResource(btn, R.drawable.button_timeline_none);
        btn.setEnabled(isMine);
    }
}
