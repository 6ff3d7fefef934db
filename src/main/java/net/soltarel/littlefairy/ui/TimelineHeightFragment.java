/*
 * Edits one height event for the current child through a form with date, height and note fields.
 * newInstance stores the event id in the arguments, and onCreateView reads it back to build an
 * EventEditViewModel, passing the id through ViewModelFactory when it is non-zero. An observer
 * fills the fields from the event. The date field opens a date picker that writes the chosen date
 * back through the ViewModel, and Save passes the height and note texts to the ViewModel. The host
 * activity must implement OnTimelineHeightFragmentListener, which is told when the event is saved
 * and when the screen should close.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;
import net.soltarel.littlefairy.ui.custom.ViewModelFactory;

import app.ui.BaseFragment;
import app.managers.UIManager;
import app.util.AppLogger;
import app.util.AppUtils;
import app.viewmodel.EventEditViewModel;

/**
 * Only the date field registers this fragment as its clear listener.
 */
public class TimelineHeightFragment extends BaseFragment implements ClearableEditText.OnClearListener {
    private static final String ARG_EVENT_ID = "eventId";
    private EventEditViewModel viewModel;
    /**
     * Stays 0 when no id was given, which selects the ViewModel without a factory.
     */
    private long eventId = 0;
    /**
     * Pattern from the date_format string, used to display the event date.
     */
    private String dateFormat = null;
    private LinearLayout boxNote = null;
    private ClearableEditText dateInput = null;
    private ClearableEditText heightInput = null;
    private EditText noteInput = null;
    /**
     * Host activity, checked in onAttach and set back to null in onDetach.
     */
    private OnTimelineHeightFragmentListener listener;

    /**
     * Current child read in onCreateView; it may be null, and the title and the height fallback
     * both handle that.
     */
    private Child child = null;

    public static TimelineHeightFragment newInstance(long eventId) {
        Bundle args = new Bundle();
        // Kept in the arguments so the id survives when the system recreates the fragment.
        args.putLong(ARG_EVENT_ID, eventId);
        TimelineHeightFragment frag = new TimelineHeightFragment();
        frag.setArguments(args);
        return frag;
    }

    // Return the fragment string identifier
    @Override
    public String getScreenName() {
        return "TimelineHeightFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an activity fails with RuntimeException; an activity without the
        // interface fails with ClassCastException.
        if (context instanceof Activity) {
            try {
                listener = (OnTimelineHeightFragmentListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement OnTimelineHeightFragmentListener");
            }
        } else throw new RuntimeException(context + " must implement OnTimelineHeightFragmentListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu m) {
        // Hides eight activity-wide actions; unlike the timeline screen, this one leaves the
        // capture-screen action untouched.
        super.onPrepareOptionsMenu(m);
        MenuItem menuItem;
        menuItem = m.findItem(R.id.action_person);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_animations);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_timeline);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_list_dentists);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_account);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_add_person);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_privacy_policy);
        menuItem.setVisible(false);
        menuItem = m.findItem(R.id.action_settings);
        menuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("TimelineHeightFragment", this + " onCreateView [" + this.getScreenName() + "]");

        Bundle savedData = getArguments();
        if (savedData != null) {
            // getLong returns 0 when the key is missing, which keeps the no-id path.
            eventId = savedData.getLong(ARG_EVENT_ID);
        }

        child = UIManager.getInstance().getCurrentChild();

        Context context = getActivity();
        Resources resources = context.getResources();

        dateFormat = context.getString(R.string.date_format);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timeline_height, container, false);
        setMainBackground(view);
        String name = resources.getString(R.string.app_name);
        // The title falls back to the app name when there is no child or the child's name is null
        // or empty.
        if (child != null)
            if (null != child.name && !child.name.equals("")) name = child.name;
        setSubtitleResWithTitle(name, R.string.height_note);

        // A non-zero id goes to ViewModelFactory as a string, so the ViewModel is built for that
        // event; an id of 0 uses the default factory.
        if (eventId != 0) {
            viewModel = new ViewModelProvider(this,
                    new ViewModelFactory(getActivity().getApplication(), String.valueOf(eventId))).get(EventEditViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(EventEditViewModel.class);
        }

        // create the observer which updates the UI
        final Observer<Event> eventObserver = new Observer<Event>() {
            @Override
            public void onChanged(@Nullable Event event) {
                updateEvent(event);
            }

            public void updateEvent(@Nullable Event event) {
                // An error event closes the screen through onHeightClosed and nothing is filled
                // in. A null event would throw here.
                if (event.isError()) listener.onHeightClosed();
                else {
                    // The stored date is reformatted with the date_format pattern for display.
                    setDateText(AppUtils.formatDate(event.date, dateFormat));
                    // An empty or missing event text falls back to the child's stored height, or
                    // to an empty field with no current child.
                    String text = event.text != null && !event.text.isEmpty() ? event.text : child != null ? String.valueOf(child.height) : "";
                    setHeightText(text);
                    setNoteText(event.extra1);
                }
            }
        };

        // Observe the LiveData
        viewModel.getEvent().observe(getViewLifecycleOwner(), eventObserver);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView and before the view lifecycle reaches STARTED, so the inputs are
        // bound before the observer can deliver its first event.
        boxNote = view.findViewById(R.id.boxNote);
        dateInput = view.findViewById(R.id.et_event_date);
        dateInput.setListener(this);
        heightInput = view.findViewById(R.id.et_event_height);
        noteInput = view.findViewById(R.id.et_event_text);

        // Applies the child-specific background under the "box_readonly" key to the note box.
        setChildBackgroundRes(boxNote, child, "box_readonly");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view == null) return;

        MaterialButton btnEventSave = view.findViewById(R.id.btn_event_submit);
        btnEventSave.setOnClickListener(v -> {
            // Only the height and note texts go to saveEvent; the date is set on the ViewModel
            // separately, by the picker.
            viewModel.saveEvent(heightInput.getText().toString(), noteInput.getText().toString(),
                    status -> {
                        // The status is not checked: saved is reported first, then close.
                        listener.onHeightSaved();
                        listener.onHeightClosed();
                    });
        });

        MaterialButton btnEventCancel = view.findViewById(R.id.btn_event_cancel);
        btnEventCancel.setOnClickListener(v -> {
            // Closes without calling saveEvent.
            listener.onHeightClosed();
        });

        dateInput.setOnClickListener(view1 -> {
                    Event event = viewModel.getEvent().getValue();
                    // Reads the ViewModel's current event. A tap before it has loaded finds no
                    // event and does nothing.
                    if (event == null) return;
                    // MaterialDatePicker works in UTC milliseconds, so the stored date is put into
                    // a UTC calendar before it is preselected.
                    Calendar cal = AppUtils.getUtcCalendar(AppUtils.parseDate(event.date));

                    MaterialDatePicker<Long> datePicker =
                            MaterialDatePicker.Builder.datePicker()
                                    .setSelection(cal.getTimeInMillis())
                                    .setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
                                    .build();
                    datePicker.show(getParentFragmentManager(), "DATE_PICKER");
                    // The chosen UTC milliseconds are turned back into a local date and set on the
                    // ViewModel, not on the field directly.
                    datePicker.addOnPositiveButtonClickListener(selection -> {
                        viewModel.setDate(AppUtils.toLocalDate(selection));
                    });
                    // focus on note edit text
                    if (noteInput != null && noteInput.getText().toString().isEmpty()) {
                        noteInput.requestFocus();
                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are released along with the fragment's view; setDateText and setNoteText check
        // for null, so a late update is skipped.
        boxNote = null;
        dateInput = null;
        heightInput = null;
        noteInput = null;
    }

    @Override
    public void onClear(ClearableEditText editText) {

    }

    private void setDateText(String text) {
        if (dateInput == null) return;
        Resources resources = getResources();
        dateInput.setText(text);
        dateInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(resources, child));
        // The child's gender icon takes the place of the clear icon and shows only when the field
        // has text.
        dateInput.setClearVisible(!text.isEmpty());
    }

    private void setHeightText(String text) {
        // A null text leaves the height field unchanged.
        if (text == null) return;
        Resources resources = getResources();
        heightInput.setText(text);
        heightInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(resources, child));
        heightInput.setClearVisible(!text.isEmpty());
    }

    private void setNoteText(String text) {
        if (noteInput == null) return;
        noteInput.setText(text);
    }

    /**
     * onHeightSaved comes only from Save and is always followed by onHeightClosed; Cancel and an
     * error event send only onHeightClosed.
     */
    public interface OnTimelineHeightFragmentListener {
        void onHeightSaved();

        void onHeightClosed();
    }
}
