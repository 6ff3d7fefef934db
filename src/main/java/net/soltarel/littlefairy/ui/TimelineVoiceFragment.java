/*
 * Records, plays back and saves a voice note event for the current child, and offers a rewarded ad
 * when no free notes are left. For a new note (event id 0) it first observes the view model's
 * count of available notes and only attaches the event observer while that count is positive; for
 * an existing event it observes the event at once. Each event sets the date, title and timer and
 * switches the buttons into one of four states from the event's audio status. The record, stop,
 * play, submit, cancel and ad buttons call into the view model or the host listener. Views are
 * bound in onViewCreated, wired in onActivityCreated and released in onDestroyView, which also
 * cancels recording.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;
import app.viewmodel.VoiceNoteViewModel;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;
import net.soltarel.littlefairy.ui.custom.ViewModelFactory;

/**
 * Button visibility is driven only by the status in each event, through the four show*State
 * methods, rather than by the click handlers themselves.
 */
public class TimelineVoiceFragment extends BaseFragment implements ClearableEditText.OnClearListener {

    private OnTimelineVoiceFragmentListener listener;
    private VoiceNoteViewModel viewModel;

    private Child child = null;
    private long eventId = 0;
    private String dateFormat = null;

    private LinearLayout voiceNoteBox = null;
    private ClearableEditText dateField;
    private TextView titleView;
    private TextView timerView;
    private TextView messageView;
    private TextView voiceNoteNumberView;
    private MaterialButton recordStartButton;
    private MaterialButton recordStopButton;
    private MaterialButton recordPlayButton;
    private ImageView recAnimationView;
    private MaterialButton submitButton;
    private MaterialButton cancelButton;
    private MaterialButton rewardedAdsButton;

    private Animation recAnimation = null;
    private EqualizerView equalizerView;

    /**
     * The new fragment carries no arguments, so eventId stays 0 and the count-of-notes path in
     * onCreateView is taken unless arguments are set later.
     */
    public static TimelineVoiceFragment newInstance() {
        return new TimelineVoiceFragment();
    }


    /**
     * The host handles save and close, and onShowAd is called when the user taps the rewarded ad
     * button outside of a capture.
     */
    public interface OnTimelineVoiceFragmentListener {
        void onVoiceNoteSaved();

        void onShowAd();

        void onVoiceNoteClosed();
    }

    /**
     * Clearing the date field triggers no action in this fragment.
     */
    @Override
    public void onClear(ClearableEditText editView) {
    }

    @Override
    public String getScreenName() {
        return "TimelineVoiceFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu below to run and hide the host's items.
        setHasOptionsMenu(true); //this activity has options menu
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("TimelineVoiceFragment", this + " onCreateView [" + getScreenName() + "]");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, which selects the new-note path with the count observer.
            this.eventId = bundle.getLong("eventId");
        }

        Context context = getActivity();
        Resources resources = context.getResources();

        this.child = UIManager.getInstance().getCurrentChild();
        this.dateFormat = context.getString(R.string.date_format);

        View rootView = inflater.inflate(R.layout.fragment_timeline_voice, container, false);

        // Child name in Title
        String title = resources.getString(R.string.app_name);
        // Falls back to the app name when there is no child or its name is null or empty.
        if (this.child != null) {
            if (this.child.name != null && !this.child.name.equals("")) {
                title = this.child.name;
            }
        }
        setSubtitleResWithTitle(title, R.string.audio_note);

        // ViewModel init
        if (this.eventId != 0) {
            // The factory receives the id as a string; both branches scope the view model to this
            // fragment.
            this.viewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication(), String.valueOf(this.eventId))).get(VoiceNoteViewModel.class);
        } else {
            this.viewModel = new ViewModelProvider(this).get(VoiceNoteViewModel.class);
        }

        // Observers
        final Observer<Event> objObserver = evt -> {
            // validate
            if (evt.isError()) {
                // An error event closes the screen through the host.
                this.listener.onVoiceNoteClosed();
                return;
            }

            View view = this.getView();
            if (view != null) {
                // When editing an existing event the available-notes counter is hidden, and the
                // get-new-note box is hidden for every valid event.
                if (this.eventId != 0) {
                    LinearLayout voiceNoteNumber = view.findViewById(R.id.voiceNoteNumberBox);
                    voiceNoteNumber.setVisibility(View.GONE);
                }
                LinearLayout getVoiceNote = view.findViewById(R.id.getNewVoiceNote);
                getVoiceNote.setVisibility(View.GONE);

                showDate(AppUtils.formatDate(evt.date, this.dateFormat));
                showTitle(evt.text);
                showDuration(evt._duration);
                // Only these four status values change the controls; any other status leaves the
                // buttons as the previous event set them.
                if (evt._status == Event.AUDIO_STATUS_NONE) showIdleState();
                else if (evt._status == Event.AUDIO_STATUS_RECORDING) showRecordingState();
                else if (evt._status == Event.AUDIO_STATUS_RECORDED) showPlaybackState();
                else if (evt._status == Event.AUDIO_STATUS_LISTNENING) showListeningState();
            }
        };

        // Observers
        if (this.eventId == 0) {
            // Example: a count of 3 shows the voice box and buttons, writes "3" into the counter
            // and attaches the event observer; a count of 0 hides both and shows the get-new-note
            // box instead.
            final Observer<Integer> obsCountFree = amp -> {
                AppLogger.debug("TimelineVoiceFragment", "note vocali disponibili: " + amp);
                View view = this.getView();
                if (view != null) {
                    LinearLayout voiceNote = view.findViewById(R.id.voiceNote);
                    voiceNote.setVisibility(amp > 0 ? View.VISIBLE : View.GONE);
                    LinearLayout buttonWrapper = view.findViewById(R.id.buttonWrapper);
                    buttonWrapper.setVisibility(amp > 0 ? View.VISIBLE : View.GONE);
                    // LiveData ignores adding the same observer again with the same owner, so
                    // repeated positive counts keep a single event observer.
                    if (amp > 0)
                        this.viewModel.getEvent().observe(getViewLifecycleOwner(), objObserver);
                    else {
                        LinearLayout getNewVoiceNote = view.findViewById(R.id.getNewVoiceNote);
                        getNewVoiceNote.setVisibility(View.VISIBLE);
                    }
                    if (this.voiceNoteNumberView != null)
                        this.voiceNoteNumberView.setText(String.valueOf(amp));
                }
            };
            // The count comes from the view model's getAmplitude LiveData and is tied to the view
            // lifecycle like the event observer.
            this.viewModel.getAmplitude().observe(getViewLifecycleOwner(), obsCountFree);
        } else {
            this.viewModel.getEvent().observe(getViewLifecycleOwner(), objObserver);
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.dateField = rootView.findViewById(R.id.et_event_date);
        this.dateField.setListener(this);

        this.titleView = rootView.findViewById(R.id.et_event_title);
        this.timerView = rootView.findViewById(R.id.timer);
        this.messageView = rootView.findViewById(R.id.message);

        this.voiceNoteBox = rootView.findViewById(R.id.voiceNote);
        this.voiceNoteNumberView = rootView.findViewById(R.id.voiceNoteNumber);

        this.recordStartButton = rootView.findViewById(R.id.recordStart);
        this.recordStopButton = rootView.findViewById(R.id.recordStop);
        this.recordPlayButton = rootView.findViewById(R.id.recordPlay);
        this.recAnimationView = rootView.findViewById(R.id.recAnimation);
        this.equalizerView = rootView.findViewById(R.id.equalizer_view);

        setChildBackgroundRes(this.voiceNoteBox, this.child, "box_readonly");
    }


    /**
     * Method that will be called when the fragment is fully created
     * and its view hierarchy instantiated. Any created Fragment should
     * implement this method to do a final initialization while the
     * activity is being created. The default implementation of this
     * method handles restoring state for any child fragments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // A fixed reference to this fragment that every click lambda below goes through.
        final TimelineVoiceFragment t = this;

        // Submit e Annulla
        this.submitButton = rootView.findViewById(R.id.btn_event_submit);
        // Sends the title text to saveNote; the host hears saved and then closed only when the
        // view model calls back.
        this.submitButton.setOnClickListener(view -> t.viewModel.saveNote(t.titleView.getText().toString(), (res) -> {
            t.listener.onVoiceNoteSaved();
            t.listener.onVoiceNoteClosed();
        }));

        this.cancelButton = rootView.findViewById(R.id.btn_event_cancel);
        this.cancelButton.setOnClickListener(view -> t.listener.onVoiceNoteClosed());

        // Gestion date
        this.dateField.setOnClickListener(view -> {

            // getValue() is null until an event has been emitted, and a tap then does nothing.
            Event evt = t.viewModel.getEvent().getValue();
            if (evt == null) return;
            Date evtDate = AppUtils.parseDate(evt.date);
            Calendar calInst = AppUtils.getUtcCalendar(evtDate);

            // Preselects the event date as UTC milliseconds, which is what the Material date
            // picker expects.
            MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                    .setSelection(calInst.getTimeInMillis())
                    .setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
                    .build();
            picker.show(t.getParentFragmentManager(), "DATE_PICKER");

            picker.addOnPositiveButtonClickListener(selection -> {
                // The confirmed UTC selection is turned into a local date before it reaches the
                // view model.
                t.viewModel.setDate(AppUtils.toLocalDate(selection));
            });
        });

        // Record
        this.recordStartButton.setOnClickListener(view -> t.startRecording());
        // Stopping only asks the view model; the rec animation is cleared later by
        // showPlaybackState when a recorded status arrives.
        this.recordStopButton.setOnClickListener(view -> t.viewModel.stopRecording());
        this.recordPlayButton.setOnClickListener(view -> {
            // The equalizer bars start before playback is requested; showPlaybackState stops them
            // again.
            t.equalizerView.animateBars();
            t.viewModel.play();
        });

        // Rewarded
        this.rewardedAdsButton = rootView.findViewById(R.id.btn_rewarded_ads);
        this.rewardedAdsButton.setOnClickListener(view -> {
            UIManager ui = UIManager.getInstance();
            // While the UI manager reports a capture, the tap only shows a short wait message and
            // the host is not asked for an ad.
            if (ui.isCapturing()) {
                Toast.makeText(t.getContext(), t.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                return;
            }

            t.listener.onShowAd();
        });
    }

    /**
     * The cast fails when the activity does not implement the listener, and the exception is
     * rethrown with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnTimelineVoiceFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTimelineVoiceFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference means later callbacks have no listener to reach.
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases every view bound in onViewCreated; submitButton, cancelButton and
        // rewardedAdsButton, bound in onActivityCreated, are kept.
        this.dateField = null;
        this.titleView = null;
        this.timerView = null;
        this.messageView = null;
        this.voiceNoteBox = null;
        this.voiceNoteNumberView = null;
        this.recordStartButton = null;
        this.recordStopButton = null;
        this.recordPlayButton = null;
        this.recAnimationView = null;
        this.equalizerView = null;

        // The view model outlives the view, so its recording is cancelled here, when the controls
        // that show and stop it are gone.
        if (this.viewModel != null) {
            this.viewModel.cancelRecording();
        }
    }


    //#########################################################
    // Menu
    //#########################################################

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides eight host menu items while this screen is shown.
        menu.findItem(R.id.action_person).setVisible(false);
        menu.findItem(R.id.action_animations).setVisible(false);
        menu.findItem(R.id.action_timeline).setVisible(false);
        menu.findItem(R.id.action_list_dentists).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_add_person).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // no menu of its own is inflated here
    }


    //#########################################################
    // UI
    //#########################################################

    private void showDate(String date) {
        // The clear icon comes from the current child and is visible only when the date text is
        // non-empty.
        if (this.dateField == null) {
            return;
        }
        Resources resources = getResources();

        this.dateField.setText(date);
        this.dateField.setClearIconDrawable(DialogUtils.getChildGenderIcon(resources, this.child));
        this.dateField.setClearVisible(!date.isEmpty());
    }

    private void showTitle(String text) {
        // The title is written only while the field is empty, so later events do not overwrite
        // what the user has typed.
        if (this.titleView != null && this.titleView.getText().toString().isEmpty()) {
            this.titleView.setText(text);
        }
    }

    private void showDuration(int duration) {
        if (this.timerView != null) {
            // Pads the duration to at least two digits, e.g. 7 becomes "07" and 125 stays "125".
            this.timerView.setText(String.format(Locale.getDefault(), "%02d", duration));
        }
    }

    /**
     * Idle: only the start button is visible and submit is hidden until there is a recording.
     */
    private void showIdleState() {
        this.messageView.setText(R.string.audio_note_record_start);
        this.recordStartButton.setVisibility(View.VISIBLE);
        this.recordStopButton.setVisibility(View.INVISIBLE);
        this.recordPlayButton.setVisibility(View.INVISIBLE);
        this.submitButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Recording: start is swapped for stop, and the rec animation view and timer are shown.
     */
    private void showRecordingState() {
        this.messageView.setText(R.string.audio_note_record_stop);
        this.recordStartButton.setVisibility(View.INVISIBLE);
        this.recordStopButton.setVisibility(View.VISIBLE);

        this.recAnimationView.setVisibility(View.VISIBLE);

        this.recordPlayButton.setVisibility(View.INVISIBLE);
        this.timerView.setVisibility(View.VISIBLE);
    }

    /**
     * Recorded: the rec animation and equalizer are stopped and hidden, and play and submit become
     * visible.
     */
    private void showPlaybackState() {
        this.recAnimationView.clearAnimation();
        this.recAnimationView.setVisibility(View.INVISIBLE);

        this.equalizerView.stopBars();
        this.equalizerView.setVisibility(View.INVISIBLE);

        this.messageView.setText(R.string.audio_note_record_play);
        this.recordStartButton.setVisibility(View.INVISIBLE);
        this.recordStopButton.setVisibility(View.INVISIBLE);
        this.recordPlayButton.setVisibility(View.VISIBLE);
        this.submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Listening: all three record buttons and the timer are hidden and the equalizer bars are
     * shown.
     */
    private void showListeningState() {
        this.messageView.setText(R.string.audio_note_record_listen);
        this.recordStartButton.setVisibility(View.INVISIBLE);
        this.recordStopButton.setVisibility(View.INVISIBLE);
        this.recordPlayButton.setVisibility(View.INVISIBLE);
        this.timerView.setVisibility(View.INVISIBLE);
        this.equalizerView.setVisibility(View.VISIBLE);
    }


    /**
     * Before onCreateView has built the view model the position is dropped; afterwards it is
     * passed to grantRewards.
     */
    public void setPosition(int position) {
        if (this.viewModel != null) {
            this.viewModel.grantRewards(position);
        }
    }

    public void startRecording() {
        // Verifica permessi
        boolean hasAudioPermissions = this.hasPermission(6);
        // Without the permission the method returns before starting the animation or the view
        // model, so nothing changes on screen.
        if (!hasAudioPermissions) {
            return;
        }

        // Animazione
        this.recAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rec_anim);
        this.recAnimationView.startAnimation(recAnimation);

        // Record
        this.viewModel.startRecording();
    }
}
